/*
 * Lets a user search products by name, page through the results, pick a quantity for one product
 * and hand it back to the screen that opened this one. submit reads the name and the stored user
 * id, then runs fetchFirstPage on a new thread; pulling up at the list end advances page and runs
 * fetchNextPage. Both runnables parse the server reply into string maps and post a coded Message
 * to messageHandler, which on the main thread appends rows to mList, the same list PublicAdapter
 * shows. The adapter keeps a quantity per row in counts, and a row's button returns id, price,
 * quantity and name through setResult before closing.
 */
package com.talrero.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.user.LoginActivity;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchProductActivity extends Activity {
    EditText productNameET;
    String productName;
    PublicAdapter adapter;
    /**
     * Rows on screen; the adapter holds this same list object, so appending here and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
    private PullToRefreshListView mPullRefreshListView;
    ListView list;
    SharedPreferences sp;
    String userid;
    /**
     * Buffer that fetchNextPage fills on its worker thread; messageHandler copies it into mList,
     * and onPullUpToRefresh clears it before each new pull.
     */
    List<Map<String, String>> mList2 = new ArrayList<Map<String, String>>();
    boolean first = true;
    /**
     * 1-based page sent to the server: set to 1 by submit, raised by one before each pull-up, and
     * lowered by one when a load fails.
     */
    int page = 1;

    /**
     * Builds its rows in a local list and passes that list in msg.obj, so mList itself is only
     * changed on the main thread inside messageHandler.
     */
    Runnable fetchFirstPage = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userid);
            map.put("productName", productName);
            map.put("page", "" + page);
            map.put("pageSize", "10");
            try {
                // uploadSubmit returns the reply body as a string before parsing goes on, so the
                // whole request and parse happen on the thread that runs this runnable.
                String result = CommantUtil.uploadSubmit(BuyRequestPath.getNearShopProduct, map,
                        new ArrayList<>());

                JSONTokener commentsParser = new JSONTokener(result);
                // A reply that is not a JSON object fails this cast, and the catch below turns
                // that into code 5.
                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                String success = jsonObject.getString("success");
                // getString turns a JSON boolean true into the text "true" as well, so both a
                // string and a boolean success pass this check.
                if ("true".equals(success)) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            // Each array element is written back to text and parsed again to get a
                            // JSONObject for it.
                            JSONTokener commentsP = new JSONTokener(data.get(i).toString());
                            JSONObject json = (JSONObject) commentsP.nextValue();
                            // getString throws if a key is absent; the catch then drops the whole
                            // page and reports a failure.
                            String id = json.getString("id");
                            String name = json.getString("name");
                            String productImage = json.getString("productImage");
                            String productImage2 = json.getString("productImage2");
                            String productImage3 = json.getString("productImage3");
                            String price = json.getString("price");
                            Map<String, String> maps = new HashMap<String, String>();
                            maps.put("id", id);
                            // The server's "name" is stored under "productName", the key the
                            // adapter and the result Intent read.
                            maps.put("productName", name);
                            maps.put("productImage", productImage);
                            maps.put("productImage2", productImage2);
                            maps.put("productImage3", productImage3);
                            maps.put("price", price);
                            rows.add(maps);
                        }
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.obj = rows;
                        messageHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.arg1 = 4;
                        messageHandler.sendMessage(msg);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 5;
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Same request as fetchFirstPage, but it fills mList2 and reports with codes 2, 3 and 5.
     */
    Runnable fetchNextPage = new Runnable() {

        @Override
        public void run() {
            // Reads page after onPullUpToRefresh has already raised it, so the first pull after a
            // search asks for page 2.
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userid);
            map.put("productName", productName);
            map.put("page", "" + page);
            map.put("pageSize", "10");
            try {
                String result = CommantUtil.uploadSubmit(BuyRequestPath.getNearShopProduct, map,
                        new ArrayList<>());

                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                String success = jsonObject.getString("success");
                if ("true".equals(success)) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONTokener commentsP = new JSONTokener(data.get(i).toString());
                            JSONObject json = (JSONObject) commentsP.nextValue();
                            String id = json.getString("id");
                            String name = json.getString("name");
                            String productImage = json.getString("productImage");
                            String productImage2 = json.getString("productImage2");
                            String productImage3 = json.getString("productImage3");
                            String price = json.getString("price");
                            Map<String, String> maps = new HashMap<String, String>();
                            maps.put("id", id);
                            maps.put("productName", name);
                            maps.put("productImage", productImage);
                            maps.put("productImage2", productImage2);
                            maps.put("productImage3", productImage3);
                            maps.put("price", price);
                            // Rows go straight into the shared buffer rather than a local list,
                            // and code 2 carries no payload.
                            mList2.add(maps);
                        }
                        Message msg = new Message();
                        msg.arg1 = 2;
                        messageHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.arg1 = 3;
                        messageHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.arg1 = 5;
                    messageHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 5;
                messageHandler.sendMessage(msg);
            }
        }
    };

    // arg1: 1 = first page loaded, 2 = next page loaded, 3 = no more pages, 4 = nothing found,
    // 5 = load failed
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                // submit cleared mList before starting the search, so these rows replace the
                // previous results rather than adding to them.
                mList.addAll((List<Map<String, String>>) msg.obj);
                adapter.notifyDataSetChanged();
            } else if (msg.arg1 == 2) {
                mList.addAll(mList2);
                adapter.notifyDataSetChanged();
                // Ends the pull-up indicator that onPullUpToRefresh started; codes 3 and 5 do the
                // same.
                mPullRefreshListView.onRefreshComplete();
            } else if (msg.arg1 == 3) {
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(SearchProductActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 4) {
                // Shows a dialog instead of a toast; no refresh is running at this point because
                // only a search leads here.
                new AlertDialog.Builder(SearchProductActivity.this).setMessage("抱歉，未搜索到该商品！")
                        .setPositiveButton("确定", null).show();
            } else if (msg.arg1 == 5) {
                // Undoes the page step from the failed pull: page 3 goes back to 2, so the next
                // pull asks for 3 again; a failed first page stays at 1.
                if (page > 1) {
                    page--;
                }
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(SearchProductActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buy_search_main);
        productNameET = (EditText) findViewById(R.id.nameET);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
        // The adapter is given mList itself, not a copy, which is how messageHandler's updates
        // reach the list view.
        adapter = new PublicAdapter(SearchProductActivity.this, mList);
        list = mPullRefreshListView.getRefreshableView();
        list.setAdapter(adapter);
        // Only pulling up from the end of the list starts a load; pull-down only sets labels.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // getLoadingLayoutProxy(false, true) addresses only the loading layout at the list
                // end.
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
                // The buffer is emptied and page raised before the thread starts, so the runnable
                // sees the new page and the handler copies only this page's rows.
                mList2.clear();
                page++;
                new Thread(fetchNextPage).start();
            }
        });
        
    }

    /**
     * Binds result rows and keeps each row's chosen quantity; rows are read from the list by
     * position, not through getItem.
     */
    class PublicAdapter extends BaseAdapter {
        boolean isShow = false;
        private Context mContext;
        private List<Map<String, String>> mList;
        /**
         * Default quantity for any row the user has not changed.
         */
        int count = 1;
        /**
         * Quantity per row position; submit clears it because positions then refer to a new result
         * list.
         */
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

        /**
         * Returns the stored quantity or the default: an untouched row gives 1, and after one tap
         * on minus the map holds 0 for it.
         */
        private int countAt(int position) {
            Integer c = counts.get(position);
            return c == null ? count : c;
        }

        public PublicAdapter(Context context, List<Map<String, String>> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns null and 0 here; the click handlers fetch row data from mList by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are reused as the list scrolls, so the found child views are kept in a
            // ViewHolder on the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.buy_search_main_item, parent, false);
                holder.productName = (TextView) convertView.findViewById(R.id.productName);
                holder.visaLayout = (LinearLayout) convertView.findViewById(R.id.visaLayout);
                holder.clickLayout = (LinearLayout) convertView.findViewById(R.id.clickLayout);
                holder.editTV = (TextView) convertView.findViewById(R.id.editText1);

                holder.productImg01 = (ImageView) convertView.findViewById(R.id.productImg01);
                holder.productImg02 = (ImageView) convertView.findViewById(R.id.productImg02);
                holder.productImg03 = (ImageView) convertView.findViewById(R.id.productImg03);
                holder.munis = (ImageView) convertView.findViewById(R.id.munis);
                holder.add = (ImageView) convertView.findViewById(R.id.add);
                holder.btn = (Button) convertView.findViewById(R.id.button1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map = mList.get(position);
            holder.productName.setText(map.get("productName"));
            // Each bind hides the detail panel so a reused view does not show an open panel from
            // another row.
            holder.visaLayout.setVisibility(View.GONE);
            // The quantity is taken from counts, not from the reused view, so each row shows its
            // own value.
            holder.editTV.setText("" + countAt(position));
            // Listeners are set again on every bind so they use this row's position and holder,
            // not those of an earlier row the view showed.
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Map<String, String> map = mList.get(position);
                    // Toggles the detail panel; images are loaded only when it opens.
                    if (holder.visaLayout.getVisibility() == View.VISIBLE) {
                        isShow = false;
                        holder.visaLayout.setVisibility(View.GONE);
                    } else {
                        isShow = true;
                        holder.visaLayout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(map.get("productImage"), holder.productImg01);
                        // An empty URL hides that image slot with INVISIBLE, which keeps its space
                        // in the layout.
                        if ("".equals(map.get("productImage2"))) {
                            holder.productImg02.setVisibility(View.INVISIBLE);
                        } else {
                            holder.productImg02.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(map.get("productImage2"), holder.productImg02);
                        }
                        if ("".equals(map.get("productImage3"))) {
                            holder.productImg03.setVisibility(View.INVISIBLE);
                        } else {
                            holder.productImg03.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(map.get("productImage3"), holder.productImg03);
                        }
                    }

                }
            });
            holder.munis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int c = countAt(position);
                    // Quantity stops at 0: from 1 one tap gives 0, and further taps change
                    // nothing.
                    if (c > 0) {
                        c--;
                        counts.put(position, c);
                        holder.editTV.setText("" + c);
                    }
                }
            });
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increase has no upper limit: from the default 1 a tap stores 2.
                    int c = countAt(position) + 1;
                    counts.put(position, c);
                    holder.editTV.setText("" + c);
                }
            });
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   Map<String, String> map = mList.get(position);
                   String price = map.get("price");
                   String productName = map.get("productName");
                   String id = map.get("id");
                   Intent intent = new Intent();
                   intent.putExtra("id", id);
                   intent.putExtra("price", price);
                   // Sends the row's current quantity as an int extra, 1 if the user never changed
                   // it.
                   intent.putExtra("count", countAt(position));
                   intent.putExtra("productName", productName);
                   // Result code 2 with the product's id, price, quantity and name, then the
                   // activity closes.
                   setResult(2, intent);
                   finish();
                }
            });
            return convertView;
        }

        /**
         * Holds the child views found once for a row layout so rebinding does not look them up
         * again.
         */
        public class ViewHolder {
            TextView productName;
            LinearLayout visaLayout;
            LinearLayout clickLayout;
            TextView editTV;
            ImageView productImg01;
            ImageView productImg02;
            ImageView productImg03;
            ImageView munis;
            ImageView add;
            Button btn;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here are paired with page end and pause in onPause for the
        // analytics page.
        MobclickAgent.onPageStart("搜索商品页面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("搜索商品页面");
        MobclickAgent.onPause(this);
    }
    
    /**
     * Closes without calling setResult, so no product is passed back.
     */
    public void back(View v) {
        finish();
    }

    public void submit(View v) {
        productName = productNameET.getText().toString();
        // Empty input only shows a prompt; the current results stay as they are.
        if ("".equals(productName)) {
            new AlertDialog.Builder(this).setMessage("请输入产品！").setPositiveButton("确定", null).show();
            return;
        } else {
            // Old results and their quantities are cleared before the login check, so the list is
            // empty even when no search is sent.
            mList.clear();
            adapter.counts.clear();
            adapter.notifyDataSetChanged();
            sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
            // The user id comes from the "isLogin" preferences; when it is empty the login screen
            // opens and no request is made.
            userid = sp.getString("userid", "");
            if ("".equals(userid)) {
                Intent intent = new Intent(SearchProductActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                // a new search starts again at page 1
                page = 1;
                new Thread(fetchFirstPage).start();
            }

        }
    }
}
