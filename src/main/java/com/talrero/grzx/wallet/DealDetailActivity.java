/*
 * Shows one month of wallet transactions in a list that loads more when pulled up, fetching ten
 * records at a time from the server along with a total for the month. onCreate picks the current
 * month and starts loadRecordsTask for page 1. Pulling up from the end runs loadNextPageTask for
 * the next page, and chooseTime switches the month and starts over. Both tasks run on their own
 * threads, parse the JSON reply into string maps and report through resultHandler, which is the
 * only code that changes parentList, the adapter and the views. A code 1 message also starts the
 * total request, whose answer comes back as code 4, and PublicAdapter draws each map as a row
 * whose tap opens a screen chosen by the record's type and redpacketType.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.redpacket.GroupPacketsShow;
import com.talrero.redpacket.GroupPacketsShowNew;
import com.talrero.redpacket.PersonalPacketShow;
import com.talrero.utils.DealTimePickDialog;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DealDetailActivity extends Activity {
    /**
     * Pull-to-refresh wrapper around the list; resultHandler takes the ListView inside it to
     * attach the adapter.
     */
    private PullToRefreshListView mPullRefreshListView;
    PublicAdapter adapter;
    ListView list;
    TextView timeTV, total;
    /**
     * Rows on screen. The adapter holds this same list object, so adding to it and notifying the
     * adapter is enough to show new rows.
     */
    List<Map<String, String>> parentList = new ArrayList<Map<String, String>>();
    /**
     * Holding list for one further page: the pull-up handler empties it, loadNextPageTask fills it
     * on its worker thread, and code 2 copies it onto the end of parentList.
     */
    List<Map<String, String>> parentList2 = new ArrayList<Map<String, String>>();
    /**
     * Both are kept as text and are read by each request when its thread runs, not when it is
     * started.
     */
    String month, year;//查询哪个月份的
    //交易记录
    int page = 1;
    /**
     * Scratch fields for the record being parsed. Both tasks overwrite them for each JSON entry
     * before copying them into a new map, so afterwards they hold only the last record read.
     */
    String userId;
    String payType;
    String sourceId;
    String type;
    String totalFee;
    String addTime;
    String status;
    String redpacketType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, because Android only accepts window
        // features requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grzx_mywallet_deal_detail);
        Calendar cal = Calendar.getInstance();
        // Calendar months count from 0, so one is added: when MONTH is 2 the request asks for
        // month 3.
        month = cal.get(Calendar.MONTH) + 1 + "";
        year = cal.get(Calendar.YEAR) + "";
        //获取流水记录
        new Thread(loadRecordsTask).start();
        timeTV = (TextView) findViewById(R.id.textView2);
        total = (TextView) findViewById(R.id.textView3);
        timeTV.setText(year + "年" + month + "月");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
        // Only pulling from the end of the list is enabled, so paging happens by pulling up past
        // the last row.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only relabels the loading view and starts no request.
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                        "下拉加载更多");
                mPullRefreshListView.getLoadingLayoutProxy(false, true)
                        .setRefreshingLabel("正在加载");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                        "释放开始加载");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                        "上拉加载更多");
                mPullRefreshListView.getLoadingLayoutProxy(false, true)
                        .setRefreshingLabel("正在加载");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                        "释放开始加载");
                //执行操作
                parentList2.clear();
                // page now names the page to fetch, and parentList2 was emptied just above so that
                // code 2 appends only this page. If the request fails, code 5 steps page back so a
                // retry asks for the same page.
                page++;
                //去后台获取下一页的数据parentList2
                new Thread(loadNextPageTask).start();
            }
        });

    }

    /**
     * Takes a View so it can serve as a click handler. finish() closes the screen, and onDestroy
     * then drops the lists.
     */
    public void back(View v) {
        finish();
    }

    /**
     * Opens the month picker with today's date, and once a choice is made reloads page 1 for that
     * month.
     */
    public void chooseTime(View v) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // The dialog gets today's date, formatted with the pattern above, as its starting text.
        DealTimePickDialog dateTimePicKDialog = new DealTimePickDialog(this, sdf.format(new Date()));
        dateTimePicKDialog.dateTimePicKDialog();
        dateTimePicKDialog.setOnDateTimeSetListener(new DealTimePickDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(DealTimePickDialog dialog, String dateTime) {
                timeTV.setText(dateTime);
                // The text is expected in the year 年 month 月 form that timeTV starts with. The
                // year is the first four characters, and the month runs from index 5 up to but not
                // including the last character, so both one- and two-digit months come out: an
                // eight-character text with month 11 gives indices 5 and 6.
                year = dateTime.substring(0, 4);
                month = dateTime.substring(5, dateTime.length() - 1);
                // The list and page are reset together because loadRecordsTask always asks for
                // page 1. Clearing first keeps records from two months apart, and the adapter is told
                // so the list shows no rows that are gone.
                parentList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                new Thread(loadRecordsTask).start();
            }
        });
    }

    /**
     * 获取交易记录
     */
    Runnable loadRecordsTask = new Runnable() {
        // Always asks for page 1 of ten rows for the current year and month and hands the rows
        // over as code 1. Any exception, from the request or from the JSON, becomes code 1 with
        // arg2 set to 1 instead.
        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", MainActivity.userid);
            map.put("year", "" + year);
            map.put("month", "" + month);
            map.put("page", "1");
            map.put("pageSize", "10");
            try {
                // The address is RequestPath.url plus the path that JiaMiUtils resolves for the
                // getTradeRecordPath key. The call returns the reply text directly, so it waits
                // for the server on this worker thread.
                String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(DealDetailActivity.this).initPathDatas("getTradeRecordPath"), map, new ArrayList<>());
                JSONTokener commentsParser = new JSONTokener(result);
                // The reply must be a JSON object holding a data array. Any other shape throws and
                // goes to the catch.
                JSONObject person = (JSONObject) commentsParser.nextValue();
                JSONArray commentsArray = person.getJSONArray("data");
                // The rows are collected in a new list rather than in parentList, which only
                // resultHandler changes.
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (int i = 0; i < commentsArray.length(); i++) {
                    // Each entry is turned back into text and parsed again as its own object.
                    // Every field is read with getString, so one missing key throws and fails the
                    // whole page.
                    JSONTokener commentsP = new JSONTokener(commentsArray.get(i).toString());
                    JSONObject jo = (JSONObject) commentsP.nextValue();
                    userId = jo.getString("userId");
                    payType = jo.getString("payType");
                    sourceId = jo.getString("sourceId");
                    type = jo.getString("type");//1 充值，2 提现，3发红包，4收红包
                    totalFee = jo.getString("totalFee");
                    addTime = jo.getString("addTime");
                    status = jo.getString("status");
                    redpacketType = jo.getString("redpacketType");
                    // The map keys match the JSON names, and PublicAdapter reads the rows by these
                    // same names.
                    Map<String, String> maps = new HashMap<String, String>();
                    maps.put("userId", userId);
                    maps.put("payType", payType);
                    maps.put("sourceId", sourceId);
                    maps.put("type", type);
                    maps.put("totalFee", totalFee);
                    maps.put("addTime", addTime);
                    maps.put("status", status);
                    maps.put("redpacketType", redpacketType);
                    rows.add(maps);
                }
                // The rows go to resultHandler in obj, so the adapter's list is changed on the thread
                // that created the handler, not on this worker thread.
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = rows;
                resultHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 1;
                // arg2 marks the failure while arg1 stays 1, so the handler still starts the total
                // request and attaches an adapter to the emptied list.
                msg.arg2 = 1;
                resultHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 加载下一页
     */
    Runnable loadNextPageTask = new Runnable() {
        // Fetches the page named by the page field into parentList2. A non-empty page is sent as
        // code 2, an empty data array as code 3, and any exception as code 5.
        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", MainActivity.userid);
            map.put("year", "" + year);
            map.put("month", "" + month);
            // page is turned into text when this line runs, after the pull-up handler has raised
            // it.
            map.put("page", page + "");
            map.put("pageSize", "10");
            try {
                String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(DealDetailActivity.this).initPathDatas("getTradeRecordPath"), map, new ArrayList<>());
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject person = (JSONObject) commentsParser.nextValue();
                JSONArray commentsArray = person.getJSONArray("data");
                // An empty array means there are no rows beyond those already shown. page keeps
                // its raised value in that case.
                if (commentsArray.length() > 0) {
                    for (int i = 0; i < commentsArray.length(); i++) {
                        JSONTokener commentsP = new JSONTokener(commentsArray.get(i).toString());
                        JSONObject jo = (JSONObject) commentsP.nextValue();
                        userId = jo.getString("userId");
                        payType = jo.getString("payType");
                        sourceId = jo.getString("sourceId");
                        type = jo.getString("type");//1 充值，2 提现，3发红包，4收红包
                        totalFee = jo.getString("totalFee");
                        addTime = jo.getString("addTime");
                        status = jo.getString("status");
                        redpacketType = jo.getString("redpacketType");
                        Map<String, String> maps = new HashMap<String, String>();
                        maps.put("userId", userId);
                        maps.put("payType", payType);
                        maps.put("sourceId", sourceId);
                        maps.put("type", type);
                        maps.put("totalFee", totalFee);
                        maps.put("addTime", addTime);
                        maps.put("status", status);
                        maps.put("redpacketType", redpacketType);
                        // Rows go straight into the shared holding list. The handler copies them
                        // only after code 2 arrives, and that message is sent after this loop
                        // ends.
                        parentList2.add(maps);
                    }
                    Message msg = new Message();
                    msg.arg1 = 2;
                    resultHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 3;
                    resultHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 5;
                resultHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 更新ui的handler
     */
    private Handler resultHandler = new Handler() {
        // Message codes: 1 means obj holds the first page; 2 means a further page is in
        // parentList2; 3 means no further records; 4 means obj holds the total text; 5 means a
        // further page failed. Code 1 with arg2 1 means the first page failed.
        public void handleMessage(Message msg) {
            // onDestroy drops the lists; an answer that comes back after that is ignored.
            if (parentList == null) {
                return;
            }
            if (msg.arg1 == 1) {
                //更新总计
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The total is requested by user, year and month only, so it covers the
                        // whole month and not just the rows loaded. Its answer comes back as code
                        // 4, and if it fails only the stack trace is printed and the shown total
                        // stays as it was.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("userId", MainActivity.userid);
                        map.put("year", "" + year);
                        map.put("month", "" + month);
                        try {
                            // Same request helper as the record tasks, but with the path resolved
                            // for the getTradeTotalPath key.
                            String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(DealDetailActivity.this).initPathDatas("getTradeTotalPath"), map, new ArrayList<>());
                            JSONTokener commentsParser = new JSONTokener(result);
                            JSONObject person = (JSONObject) commentsParser.nextValue();
                            String data = person.getString("data");
                            Message msg = new Message();
                            msg.arg1 = 4;
                            msg.obj = data;
                            resultHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                if (msg.arg2 == 1) {
                    // The list is left empty, and the next pull-up asks for page 1 again.
                    parentList.clear();
                    page = 0;
                    Toast.makeText(DealDetailActivity.this, "加载失败，请上拉重试", Toast.LENGTH_SHORT).show();
                } else {
                    // A page pulled up before this one came back is already in the list, so these
                    // rows go in front of it.
                    parentList.addAll(0, (List<Map<String, String>>) msg.obj);
                }
                //更新界面
                adapter = new PublicAdapter(DealDetailActivity.this, parentList);
                // getRefreshableView gives the ListView inside the pull-to-refresh wrapper.
                list = mPullRefreshListView.getRefreshableView();
                list.setAdapter(adapter);
            } else if (msg.arg1 == 2) {
                //更新界面
                parentList.addAll(parentList2);
                // adapter is still null when the pull-up came back before the first page.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // onRefreshComplete hides the loading footer so that another pull-up can start.
                mPullRefreshListView.onRefreshComplete();
            } else if (msg.arg1 == 3) {
                mPullRefreshListView.onRefreshComplete();
                // Tells the user there is no more content.
                Toast.makeText(DealDetailActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 4) {
                //显示总计
                String data = msg.obj.toString();
                // The total is shown after a yuan sign exactly as the server sent it, with no
                // rounding, unlike the row amounts.
                total.setText("总计：¥ " + data);
            } else if (msg.arg1 == 5) {
                // Example: a pull-up raised page from 2 to 3. If page 3 fails, page returns to 2,
                // and the next pull-up asks for 3 again.
                page--;
                mPullRefreshListView.onRefreshComplete();
            }
        }

        ;
    };

    /**
     * Draws each map in mList as one row and wires its tap. It stores the list it is given, so
     * changes made by resultHandler appear after notifyDataSetChanged or a new setAdapter.
     */
    class PublicAdapter extends BaseAdapter {
        private Context mContext; // 上下文
        private List<Map<String, String>> mList; // 数据集

        // 构造方法
        public PublicAdapter(Context context, List<Map<String, String>> list) {
            this.mContext = context;
            this.mList = list;
        }

        // 返回数据集的长度
        @Override
        public int getCount() {
            return mList.size();
        }

        // 返回数据集某个位置的内容
        @Override
        public Object getItem(int position) {
            // Returns null for every position; getView and the click handlers read mList directly.
            return null;
        }

        // 返回某个位置的ID
        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        // 获得返回的View, 用ViewHodler方法
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is offered for reuse, and its child views are
            // cached in a ViewHolder stored as the tag. The steps below then set texts and a
            // listener from the current map.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.grzx_mywallet_deal_detail_item, parent, false);
                holder.kindTV = (TextView) convertView.findViewById(R.id.kindTV);
                holder.statusTV = (TextView) convertView.findViewById(R.id.statusTV);
                holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
                holder.moneyTV = (TextView) convertView.findViewById(R.id.moneyTV);
                holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
                convertView.setTag(holder);
            } else {
                // 先判断这个view的tag有没有，如果有直接用如果没有再设置
                holder = (ViewHolder) convertView.getTag();
            }
            // 复用的view可能还带着上一条记录的点击事件
            holder.mainLayout.setOnClickListener(null);
            // The map is read by position from the adapter's list.
            Map<String, String> redInfo = mList.get(position);
            //设置类型和点击事件
            String type = redInfo.get("type");
            String status = redInfo.get("status");// 交易状态 TRADE_SUCCESS 支付成功 WAIT_BUYER_PAY 交易创建，等待买家付款 TRADE_CLOSED 交易关闭 TRADE_FINISHED 交易完成
            // type picks the row kind (1 top-up, 2 withdrawal, 3 sent red packet, 4 received red
            // packet) and passes through NullFomat.nullSafeString2 before it is compared. status
            // and redpacketType are compared as they are, with the constant first, so a null value
            // never throws.
            if ("1".equals(NullFomat.nullSafeString2(type))) {
                holder.kindTV.setText("充值");
                // A top-up's status holds a payment trade state, with ING shown as still
                // processing.
                if ("TRADE_SUCCESS".equals(status)) {
                    holder.statusTV.setText("充值已到账");
                } else if ("WAIT_BUYER_PAY".equals(status)) {
                    holder.statusTV.setText("等待付款");
                } else if ("TRADE_CLOSED".equals(status)) {
                    holder.statusTV.setText("交易关闭");
                } else if ("TRADE_FINISHED".equals(status)) {
                    holder.statusTV.setText("交易完成");
                } else if ("ING".equals(status)) {
                    holder.statusTV.setText("交易处理中");
                }
                // The click reads mList again at the moment of the tap. It opens
                // DealDetailShowActivity for whichever row holds this position then, passing kind
                // chong and the record's sourceId.
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, String> redInfo = mList.get(position);
                        Intent intent = new Intent(DealDetailActivity.this, DealDetailShowActivity.class);
                        intent.putExtra("kind", "chong");
                        intent.putExtra("id", redInfo.get("sourceId"));
                        startActivity(intent);
                    }
                });
                //付款的交易
            } else if ("2".equals(NullFomat.nullSafeString2(type))) {
                holder.kindTV.setText("提现");
                // A withdrawal's status is a numeric code: 1 under review, 2 approved, 3 rejected,
                // 4 disputed.
                if ("1".equals(status)) {
                    holder.statusTV.setText("审核中");
                } else if ("2".equals(status)) {
                    holder.statusTV.setText("提现已通过");
                } else if ("3".equals(status)) {
                    holder.statusTV.setText("提现已拒绝");
                } else if ("4".equals(status)) {
                    holder.statusTV.setText("有争议");
                }
                // Opens the same detail screen as a top-up, but with kind sub.
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, String> redInfo = mList.get(position);
                        Intent intent = new Intent(DealDetailActivity.this, DealDetailShowActivity.class);
                        intent.putExtra("kind", "sub");
                        intent.putExtra("id", redInfo.get("sourceId"));
                        startActivity(intent);
                    }
                });
            } else if ("3".equals(NullFomat.nullSafeString2(type))) {
                holder.kindTV.setText("发红包");
                // A red packet's status: 0 in progress, 1 credited.
                if ("0".equals(status)) {
                    holder.statusTV.setText("进行中");
                } else if ("1".equals(status)) {
                    holder.statusTV.setText("红包已到账");
                }
                // redpacketType picks what a tap does. Value 1 only shows a toast saying
                // private-message packets can't be viewed and the money is already in the balance.
                // Value 2 opens GroupPacketsShowNew, 3 opens PersonalPacketShow and 4 opens
                // GroupPacketsShow, each given sourceId as data. Any other value sets no listener.
                if ("1".equals(redInfo.get("redpacketType"))) {
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(DealDetailActivity.this, "私信红包不能查看，已存进余额", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if ("2".equals(redInfo.get("redpacketType"))) {
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String, String> redInfo = mList.get(position);
                            Intent intent = new Intent(DealDetailActivity.this, GroupPacketsShowNew.class);
                            intent.putExtra("data", redInfo.get("sourceId"));
                            startActivity(intent);
                        }
                    });
                } else if ("3".equals(redInfo.get("redpacketType"))) {
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String, String> redInfo = mList.get(position);
                            Intent intent = new Intent(DealDetailActivity.this, PersonalPacketShow.class);
                            intent.putExtra("data", redInfo.get("sourceId"));
                            // own is sent as true only from sent packets; the received branch
                            // opens the same screen without it.
                            intent.putExtra("own", "true");
                            startActivity(intent);
                        }
                    });
                } else if ("4".equals(redInfo.get("redpacketType"))) {
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String, String> redInfo = mList.get(position);
                            Intent intent = new Intent(DealDetailActivity.this, GroupPacketsShow.class);
                            intent.putExtra("data", redInfo.get("sourceId"));
                            startActivity(intent);
                        }
                    });
                }
                //向我付款的交易
            } else if ("4".equals(NullFomat.nullSafeString2(type))) {
                holder.kindTV.setText("收红包");
                if ("0".equals(status)) {
                    holder.statusTV.setText("进行中");
                } else if ("1".equals(status)) {
                    holder.statusTV.setText("红包已到账");
                }
                // Received packets follow the same redpacketType table, plus value 6, which also
                // opens GroupPacketsShowNew. Value 5 sets no listener, so after the reset above,
                // tapping such a row does nothing.
                if ("1".equals(redInfo.get("redpacketType"))) {
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(DealDetailActivity.this, "私信红包不能查看，已存进余额", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if ("2".equals(redInfo.get("redpacketType"))) {
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String, String> redInfo = mList.get(position);
                            Intent intent = new Intent(DealDetailActivity.this, GroupPacketsShowNew.class);
                            intent.putExtra("data", redInfo.get("sourceId"));
                            startActivity(intent);
                        }
                    });
                } else if ("3".equals(redInfo.get("redpacketType"))) {
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String, String> redInfo = mList.get(position);
                            Intent intent = new Intent(DealDetailActivity.this, PersonalPacketShow.class);
                            intent.putExtra("data", redInfo.get("sourceId"));
                            startActivity(intent);
                        }
                    });
                } else if ("4".equals(redInfo.get("redpacketType"))) {
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String, String> redInfo = mList.get(position);
                            Intent intent = new Intent(DealDetailActivity.this, GroupPacketsShow.class);
                            intent.putExtra("data", redInfo.get("sourceId"));
                            startActivity(intent);
                        }
                    });
                } else if ("5".equals(redInfo.get("redpacketType"))) {

                } else if ("6".equals(redInfo.get("redpacketType"))) {
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String, String> redInfo = mList.get(position);
                            Intent intent = new Intent(DealDetailActivity.this, GroupPacketsShowNew.class);
                            intent.putExtra("data", redInfo.get("sourceId"));
                            startActivity(intent);
                        }
                    });
                }
            }
            // 设置时间
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日  HH:mm");
            String date = sdf.format(new Date(Long.parseLong(redInfo.get("addTime"))));
            holder.timeTV.setText(date);
            //设置钱
            BigDecimal bd = new BigDecimal(redInfo.get("totalFee")).setScale(2, BigDecimal.ROUND_HALF_UP);
            holder.moneyTV.setText("¥" + bd.toString());
            return convertView;
        }

        // ViewHodler, 对手机资源占用较少，运行效率高
        public class ViewHolder {
            /**
             * Child views of one row, looked up once when the row is inflated.
             */
            TextView kindTV, statusTV, timeTV, moneyTV;
            RelativeLayout mainLayout;
        }
    }

    @Override
    protected void onDestroy() {
        // Setting the lists to null is what the null check in resultHandler reacts to, so replies
        // that arrive after this change nothing. System.gc only asks the runtime for a collection.
        super.onDestroy();
        parentList.clear();
        parentList2.clear();
        parentList = null;
        parentList2 = null;
        System.gc();
    }
}
