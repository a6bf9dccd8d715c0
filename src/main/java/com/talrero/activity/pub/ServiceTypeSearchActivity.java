/*
 * Shows one content category chosen by a numeric typeId extra: a header with that category's icon,
 * name and blurb, above a list of posts fetched from the server ten at a time. onCreate reads the
 * extra, starts a worker thread for page 1 and wires up the list. A pull-up raises page and starts
 * another worker. Workers parse the JSON reply into string maps and post coded messages to a
 * main-thread handler, which appends rows to mList and stops the refresh spinner. mList is shared
 * by the activity and the adapter, while mList2 holds each further page between the worker and the
 * handler.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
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

public class ServiceTypeSearchActivity extends Activity {
    TextView title;
    String typeId;
    ImageView typeImage;
    TextView typeName;
    TextView typeDesc;
    /**
     * The three arrays are parallel and indexed by position - 1, so a typeId of "1" picks the
     * first icon, name and description and "14" the last; any value outside 1..14 throws
     * ArrayIndexOutOfBoundsException in initView or getheadView.
     */
    int[] images = {R.drawable.service_mian_icon01, R.drawable.service_mian_icon02, R.drawable.service_mian_icon03,
            R.drawable.service_mian_icon04, R.drawable.service_mian_icon05,
            R.drawable.service_mian_icon06, R.drawable.service_mian_icon07,
            R.drawable.service_mian_icon08, R.drawable.service_mian_icon09,
            R.drawable.service_mian_icon11, R.drawable.service_mian_icon10,
            R.drawable.service_mian_icon13, R.drawable.service_mian_icon14,
            R.drawable.service_mian_icon12
    };
    String[] names = {"行业资讯", "市场营销", "情感社区", "煮酒论史", "同城活动", "娱乐段子",
            "哲人哲理", "美酒健康", "海外播报", "人物与品鉴", "其他", "时事资讯", "互联网动态", "酒业观察"};
     String[] desc = {"汇集酒水行业最全最及时的新闻、时事，最快的行业信息，全方位的内容播报",
             "行业营销大师、经典案例、实操手册，让你的工作如虎添翼，迅速走向市场",
             "酒，是情感的润滑剂，是情义的桥梁；因为酒，我们温情脉脉，我们豪情万丈",
             "一壶浊酒喜相逢，把酒言欢，畅叙情怀，在推杯换盏中谈古论今，实乃幸事",
             "这里汇集了有共同爱好的一群人，在同一个城市，大家可以相互帮助和支持",
             "冷笑话、好玩有趣的新闻、开心事等都可以在这里分享给大家，大家一起开心",
             "如果你有观点，这里是最好的思想交锋的擂台，如果你是一个观众，这里有最好的导师以及真知灼见",
             "酒不仅能增加情感的交互，还能促进血液循环。适量饮酒，对身体健康会有一定的帮助",
             "这里有国外最新最有意思的酒类产品，有独特的饮酒方式，不同的酒文化等",
             "想知道帕克是怎么评酒的吗？想知道王国春、季克良等白酒老前辈对酒水的看法吗？",
             "说不完的故事，聊不完的话题，选不出的主题，都可以在这个栏目里面与大家分享",
             "新闻时事，最新资讯，社会焦点话题，尽在时事资讯！",
             "最新最ing的互联网资讯，最有个性的互联网扒皮故事，最有趣最好玩的互联网信息，带给你全新的世界观！",
             "酒业观察是杯中汇推出一个关于酒水行业观点和信息的专栏，旨在传递酒水行业信息，发布酒水行业动态，传播行业大佬和意见领袖的犀利观点，表达广大酒友的心声。酒业观察，观察不一样的酒水行业！"};
    Map<String, String> maps;
    String infoId, accId, headImage, accName, signature;
    /**
     * Passed as the third argument to every uploadSubmit call; nothing in this class adds to it.
     */
    List<String> list = new ArrayList<>();
    ListView tuiList;
    PublicAdapter adapter;
    /**
     * Backs the adapter, which keeps this same list object, so rows added here appear after
     * notifyDataSetChanged. Only the handler adds to it, on the main thread.
     */
    List<Map<String, String>> mList = new ArrayList<>();
    /**
     * Holds one further page: the main thread clears it before the worker starts, the worker fills
     * it, and the handler copies it into mList on code 2.
     */
    List<Map<String, String>> mList2 = new ArrayList<>();
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Number of the last page requested; it starts at 1 to match the initial load.
     */
    int page = 1;
    /**
     * 1-based category number parsed from typeId in initView and read by getheadView, so initView
     * must run first.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_public_service_type);
        // Must come before the thread start and getheadView, because both need typeId and position
        // to be set.
        initView();
        // The handler's reply to this thread is queued on the main looper, so it cannot run until
        // onCreate returns, and by then adapter has been created below.
        new Thread(refreshRunnable).start();

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);

        /**
         * 设置刷新模式
         */
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // The mode set above enables only pulling from the end, so onPullDownToRefresh just sets
        // labels and never loads; every further page goes through onPullUpToRefresh.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPullRefreshListView.getLoadingLayoutProxy(false, true)
                        .setPullLabel("下拉加载更多");
                mPullRefreshListView.getLoadingLayoutProxy(false, true)
                        .setRefreshingLabel("正在加载");
                mPullRefreshListView.getLoadingLayoutProxy(false, true)
                        .setReleaseLabel("释放开始加载");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPullRefreshListView.getLoadingLayoutProxy(false, true)
                        .setPullLabel("上拉加载更多");
                mPullRefreshListView.getLoadingLayoutProxy(false, true)
                        .setRefreshingLabel("正在加载");
                mPullRefreshListView.getLoadingLayoutProxy(false, true)
                        .setReleaseLabel("释放开始加载");
                mList2.clear();
                // page is raised before the request, so the first pull-up asks for page 2, since
                // the initial load is page 1. It is lowered again only when the page fails to load,
                // so after an empty page the next pull-up asks for the following one.
                page++;
                // The worker reads page when it runs, so it sends the value already raised above.
                new Thread(loadMoreRunnable).start();
            }
        });
        adapter = new PublicAdapter(ServiceTypeSearchActivity.this, mList);
        tuiList = mPullRefreshListView.getRefreshableView();

        // On older Android releases addHeaderView throws if it is called after setAdapter, so this
        // order matters.
        tuiList.addHeaderView(getheadView());
        tuiList.setAdapter(adapter);
        tuiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳过头部视图等非数据行
                int index = position - 2;
                // The offset of 2 assumes two rows sit before the data: position 2 maps to
                // mList[0] and position 5 to mList[3]. Taps on the header or any footer fall
                // outside 0..size-1 and are ignored.
                if (index < 0 || index >= mList.size()) {
                    return;
                }
                String infoId = mList.get(index).get("infoId");
                Intent intent = new Intent(ServiceTypeSearchActivity.this, PersonalDetailActivity.class);
                intent.putExtra("accId", mList.get(index).get("accId"));
                intent.putExtra("infoId", infoId);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name so the analytics
        // library can pair them.
        MobclickAgent.onPageStart("自媒体分类查看");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("自媒体分类查看");
        MobclickAgent.onPause(this);
    }
    private View getheadView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_public_service_type_head, null);
        typeImage = (ImageView) view.findViewById(R.id.typeImage);
        typeName = (TextView) view.findViewById(R.id.typeName);
        typeDesc = (TextView) view.findViewById(R.id.typeDesc);
        // position - 1 turns the 1-based category number into an array index; position 4, for
        // example, shows the fourth entry of each array.
        typeImage.setImageResource(images[position-1]);
        typeName.setText(names[position-1]);
        typeDesc.setText(desc[position-1]);
        return view;
    }


    //刷新一次数据
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<>();
            map.put("typeId", typeId);
            // The initial load always asks for page 1 with 10 rows. Rows are collected on this
            // worker thread, and arg1 == 1 hands them to the handler, which appends them to mList.
            map.put("page","1");
            map.put("pageSize", "10");
            try {
                // The reply must be a JSON object with a "data" array. Any network error, parse
                // failure or missing key lands in the catch below.
                String result = CommantUtil.uploadSubmit(RequestPath.typeSearchPath, map, list);
                Log.i("TTT", "result:" + result);
                JSONTokener rootParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) rootParser.nextValue();
                JSONArray res = jsonObject.getJSONArray("data");
                List<Map<String, String>> rows = new ArrayList<>();
                for (int i = 0; i < res.length(); i++) {
                    JSONTokener tokener = new JSONTokener(res.get(i).toString());
                    JSONObject jsons = (JSONObject) tokener.nextValue();
                    // Each item must have all five keys, because getString throws on a missing
                    // one. The whole page is then dropped.
                    String infoId = jsons.getString("infoId");
                    String accId = jsons.getString("accountId");
                    String headImage = jsons.getString("headImage");
                    String accName = jsons.getString("accountName");
                    String signature = jsons.getString("title");
                    Map<String, String> maps = new HashMap<>();
                    maps.put("infoId", infoId);
                    maps.put("accName", accName);
                    maps.put("title", signature);
                    maps.put("headImage", headImage);
                    maps.put("accId", accId);
                    rows.add(maps);
                }
                // Rows travel in msg.obj rather than through mList2, so this load does not touch
                // the list a pull-up may be filling.
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = rows;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //加载更多数据
    Runnable loadMoreRunnable = new Runnable() {

        @Override
        public void run() {
            Map<String, String> map = new HashMap<>();
            map.put("typeId", typeId);
            map.put("page", page + "");
            map.put("pageSize", "10");
            try {
                String result = CommantUtil.uploadSubmit(RequestPath.typeSearchPath, map, list);
                Log.i("TTT", "result:" + result);
                JSONTokener rootParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) rootParser.nextValue();
                JSONArray res = jsonObject.getJSONArray("data");
                // An empty data array is reported as code 3 rather than 2, so the user sees a
                // toast and page keeps the number just tried.
                if (res.length() > 0) {
                    for (int i = 0; i < res.length(); i++) {
                        JSONTokener tokener = new JSONTokener(res.get(i).toString());
                        JSONObject jsons = (JSONObject) tokener.nextValue();
                        // Same five keys as the first load. If one item lacks a key it throws, and
                        // the rows already added to mList2 from this page are not shown; the next
                        // pull-up clears them, because the handler copies mList2 only on code 2.
                        String infoId = jsons.getString("infoId");
                        String accId = jsons.getString("accountId");
                        String headImage = jsons.getString("headImage");
                        String accName = jsons.getString("accountName");
                        String signature = jsons.getString("title");
                        Map<String, String> maps = new HashMap<>();
                        maps.put("infoId", infoId);
                        maps.put("accName", accName);
                        maps.put("title", signature);
                        maps.put("headImage", headImage);
                        maps.put("accId", accId);
                        mList2.add(maps);
                    }
                    Message msg = new Message();
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Code 4 makes the handler step page back, so the next pull-up retries the same
                // page number.
                Message msg = new Message();
                msg.arg1 = 4;
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Message codes: 1 means the first page is in msg.obj, 2 means a further page is waiting
     * in mList2, 3 means the page was empty, and 4 means a further page failed to load. This
     * handler is created with the activity on the
     * main thread, so its callbacks may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                // For code 1, refreshRunnable always puts a List of row maps in obj, which is what
                // this cast relies on.
                mList.addAll((List<Map<String, String>>) msg.obj);
                adapter.notifyDataSetChanged();
            } else if (msg.arg1 == 2) {
                mList.addAll(mList2);
                adapter.notifyDataSetChanged();
                // onRefreshComplete runs for codes 2, 3 and 4, so the pull-up spinner stops
                // whatever the result; code 1 skips it because the initial load never started one.
                mPullRefreshListView.onRefreshComplete();
            } else if (msg.arg1 == 3) {
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(ServiceTypeSearchActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 4) {
                // Undoes the page++ from onPullUpToRefresh: if page 3 fails, page returns to 2 and
                // the next pull-up asks for 3 again.
                page--;
                mPullRefreshListView.onRefreshComplete();
            }
        }
    };

    class PublicAdapter extends BaseAdapter {
        private List<Map<String, String>> mList;
        private Context mContext;


        /**
         * Keeps a reference to the caller's list rather than a copy, so getCount and getView
         * always see the activity's current rows.
         */
        public PublicAdapter(Context context, List<Map<String, String>> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * The item click listener reads mList directly, so this class never consults getItem or
         * getItemId.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means no recycled row is available. The new row stores its
            // ViewHolder as a tag so later reuse skips the findViewById lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_public_service_item, parent, false);
                viewHolder.pubName = (TextView) convertView.findViewById(R.id.pubName);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.profile_image);
                viewHolder.btn = (Button) convertView.findViewById(R.id.btn_query);
                viewHolder.btnClick = (RelativeLayout) convertView.findViewById(R.id.btnClick);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> maps = mList.get(position);
            final String accId = maps.get("accId");
            // Hidden on every bind, because a recycled row may come from any earlier position.
            viewHolder.btn.setVisibility(View.GONE);
            viewHolder.pubName.setText(maps.get("accName"));
            viewHolder.desc.setText(maps.get("title"));
            ImageLoader.getInstance().displayImage(maps.get("headImage"), viewHolder.image);
            // A fresh listener is set on every bind, so a recycled image opens the profile of the
            // row now shown, using the captured accId. Taps elsewhere in the row go to the list's
            // item listener, which opens PersonalDetailActivity instead.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ServiceTypeSearchActivity.this, PersonalDetailShowActivity.class);
                    intent.putExtra("accId", accId);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            TextView pubName;
            ImageView image;
            TextView desc;
            RelativeLayout btnClick;
            Button btn;
        }

    }

    public void initView() {
        title = (TextView) findViewById(R.id.title);
        Intent intent = getIntent();
        typeId = intent.getStringExtra("typeId");
        // typeId must be a decimal integer string; a missing extra or non-numeric text makes
        // parseInt throw, and the activity fails in onCreate.
        position = Integer.parseInt(typeId);
        title.setText(names[position-1]);
    }

    /**
     * Public and taking one View, which is the signature a layout's onClick attribute requires.
     */
    public void back(View view) {
        finish();
    }
}
