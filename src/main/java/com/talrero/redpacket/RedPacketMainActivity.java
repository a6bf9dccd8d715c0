/*
 * Shows a paged grid of red packets fetched from a server, and sends each tap to a login,
 * countdown, share or status screen. At creation firstPageLoader runs on a worker thread, fills
 * data1 and posts code 1 to messageHandler. The handler then binds PublicAdapter to data1 on the
 * main thread. Each pull-up clears data2, increments page and runs nextPageLoader, and the handler
 * appends its rows to data1. The handler rewinds the shared page field on failure, so the next
 * pull-up asks for the same page again. Taps on finished packets, and returns from the share
 * dialog, query the packet's status and pass it to openRedGroup, which picks the next screen.
 */
package com.talrero.redpacket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talrero.activity.MainActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RedPacketMainActivity extends Activity {

    /**
     * Pull-to-refresh wrapper whose refreshable view is the GridView that code 1 binds to the
     * adapter.
     */
    private PullToRefreshGridView mPullRefreshGridView ;
    PublicAdapter adapter;
    GridView	grid;
    /**
     * data1 is the list the adapter shows, and every loaded page ends up in it; data2 holds only
     * the most recent next page until the handler appends it.
     */
    List<Map<String,String>> data1=new ArrayList<Map<String,String>>();
    List<Map<String,String>> data2=new ArrayList<Map<String,String>>();
    /**
     * Index of the last page requested; 1 after the first load, raised before each next-page
     * request and lowered again by the handler on failure.
     */
    int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_redpacket);

        // Starting the load before the view lookup below works because messageHandler runs on this
        // main thread and cannot handle the result until onCreate has returned.
        new Thread(firstPageLoader).start();

        mPullRefreshGridView = (PullToRefreshGridView)findViewById(R.id.commentlist);
        // PULL_FROM_END means only a pull-up at the bottom loads data; the pull-down callback
        // below only sets labels.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                mPullRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
                mPullRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                mPullRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                mPullRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
                mPullRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                mPullRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
                // data2 is cleared so the handler's addAll appends only the new rows, and page is
                // raised before the thread starts so the runnable reads the new value, e.g. page 1
                // becomes 2 and page 2 is requested.
                data2.clear();
                page++;
                new Thread(nextPageLoader).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics, paired with the matching page-end call in onPause under the
        // same page name.
        MobclickAgent.onPageStart("首页红包");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页红包");
        MobclickAgent.onPause(this);
    }

    /**
     * Chooses the next screen from kind and getStatus. A getStatus of "true" always opens
     * SeparatePacketMainActivity with kind "1". Otherwise kind "0" opens MainRedPacketDialog, and
     * any other kind opens MainRedPacketNoMoreDialog. For example, a finished packet tapped with
     * getStatus "false" reaches the kind "1" branch and opens MainRedPacketNoMoreDialog.
     */
    private void openRedGroup(String kind,String getStatus,String redpacketId,String content){
        if ("0".equals(kind)){
            if("true".equals(getStatus)){
                Intent intent=new Intent(RedPacketMainActivity.this,SeparatePacketMainActivity.class);
                intent.putExtra("content",content);
                intent.putExtra("redpacketId",redpacketId);
                intent.putExtra("kind","1");
                startActivity(intent);
            }else {
                Intent intent = new Intent(RedPacketMainActivity.this, MainRedPacketDialog.class);
                intent.putExtra("redpacketId", redpacketId);
                intent.putExtra("content", content);
                startActivity(intent);
            }
        }else {
            if("true".equals(getStatus)){
                Intent intent=new Intent(RedPacketMainActivity.this,SeparatePacketMainActivity.class);
                intent.putExtra("content",content);
                intent.putExtra("redpacketId",redpacketId);
                intent.putExtra("kind","1");
                startActivity(intent);
            }else {
                Intent intent = new Intent(RedPacketMainActivity.this, MainRedPacketNoMoreDialog.class);
                intent.putExtra("content", content);
                intent.putExtra("redpacketId", redpacketId);
                startActivity(intent);
            }
        }

    }

    public void back(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both lists are emptied when the activity is destroyed; a loader still running afterwards
        // can still add rows to them.
        data1.clear();
        data2.clear();
        System.gc();
    }

    /**
     * Fetches page 1 with 10 rows per page. On any exception the stack trace is printed, partial
     * rows are dropped and code 1 is still sent with arg2 set to 1, so a pull-up retries page 1.
     */
    Runnable firstPageLoader=new Runnable() {
        @Override
        public void run() {
            // Request parameters are sent as form fields; this loader always asks for page 1,
            // whatever the page field holds.
            Map<String,String> map=new HashMap<String,String>();
            map.put("page","1");
            map.put("pageSize","10");
            try{
                // The endpoint path is looked up by key on every request and appended to the base
                // URL.
                String path = new JiaMiUtils(RedPacketMainActivity.this).initPathDatas("getHomeRedpacketPath");
                String myPath = RequestPath.url + path;
                String result=JiaMiCommantUtil.uploadSubmit(myPath, map, new ArrayList<>());
                Log.i("TTT", result);

                JSONTokener commentsParser=new JSONTokener(result);
                // A response that is not a JSON object fails this cast, and a missing "data" array
                // throws; both cases land in the catch below.
                JSONObject jsonObject=(JSONObject) commentsParser.nextValue();
                JSONArray data=jsonObject.getJSONArray("data");
                // Each element is parsed again from its string form; getString throws for any
                // missing key, so one bad row fails the whole page.
                for (int i=0;i<data.length();i++){
                    JSONTokener commentsP=new JSONTokener(data.get(i).toString());
                    JSONObject json=(JSONObject)commentsP.nextValue();
                    String redpacketId=json.getString("redpacketId");
                    String title=json.getString("title");
                    String content=json.getString("content");
                    String startTime=json.getString("startTime");
                    String status=json.getString("status");
                    String addTime=json.getString("addTime");
                    Map<String,String> maps=new HashMap<String, String>();
                    maps.put("redpacketId",redpacketId);
                    maps.put("title",title);
                    maps.put("status",status);
                    maps.put("content",content);
                    maps.put("startTime",startTime);
                    maps.put("addTime",addTime);
                    data1.add(maps);
                }
                // arg1 codes for messageHandler: 1 means the first page is in data1, 2 means the
                // next page is in data2, 3 means an empty page, and 4 means a failed next page.
                Message msg=new Message();
                msg.arg1=1;
                messageHandler.sendMessage(msg);
            }
            catch (Exception e){
                e.printStackTrace();
                // Rows added before the failure are dropped, so the grid is bound to an empty
                // list.
                data1.clear();
                Message msg=new Message();
                msg.arg1=1;
                msg.arg2=1;
                messageHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Reads page when it runs, so it requests the value the pull-up callback just raised; rows go
     * to data2, and code 2, 3 or 4 tells the handler what happened.
     */
    Runnable nextPageLoader=new Runnable() {
        @Override
        public void run() {
            Map<String,String> map=new HashMap<String,String>();
            map.put("page",page+"");
            map.put("pageSize","10");
            try{
                String path = new JiaMiUtils(RedPacketMainActivity.this).initPathDatas("getHomeRedpacketPath");
                String myPath = RequestPath.url + path;
                String result=JiaMiCommantUtil.uploadSubmit(myPath, map, new ArrayList<>());
                Log.i("TTT", result);

                JSONTokener commentsParser=new JSONTokener(result);
                JSONObject jsonObject=(JSONObject) commentsParser.nextValue();
                JSONArray data=jsonObject.getJSONArray("data");
                // An empty array sends code 3 without rewinding page, so the next pull-up asks for
                // the page after this one.
                if (data.length()>0){
                    for (int i=0;i<data.length();i++){
                        JSONTokener commentsP=new JSONTokener(data.get(i).toString());
                        JSONObject json=(JSONObject)commentsP.nextValue();
                        String redpacketId=json.getString("redpacketId");
                        String title=json.getString("title");
                        String content=json.getString("content");
                        String startTime=json.getString("startTime");
                        String status=json.getString("status");
                        String addTime=json.getString("addTime");
                        Map<String,String> maps=new HashMap<String, String>();
                        maps.put("redpacketId",redpacketId);
                        maps.put("title",title);
                        maps.put("content",content);
                        maps.put("startTime",startTime);
                        maps.put("status",status);
                        maps.put("addTime",addTime);
                        // Rows are collected in data2 here and reach the displayed list only when
                        // the handler appends them on the main thread.
                        data2.add(maps);
                    }
                    Message msg=new Message();
                    msg.arg1=2;
                    messageHandler.sendMessage(msg);
                }else {
                    Message msg=new Message();
                    msg.arg1=3;
                    messageHandler.sendMessage(msg);
                }

            }
            catch (Exception e){
                e.printStackTrace();
                Message msg=new Message();
                msg.arg1=4;
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Runs on the main thread. Code 2 uses the adapter created by code 1, and code 1 is sent
     * once the first page load ends, even when it fails.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1==1){
                // A new adapter over data1 is created and set each time code 1 arrives.
                adapter = new PublicAdapter(RedPacketMainActivity.this, data1);
                grid=mPullRefreshGridView.getRefreshableView();
                grid.setAdapter(adapter);
                if(msg.arg2==1){
                    // Setting page to 0 makes the next pull-up's page++ request page 1 again,
                    // retrying the failed first load.
                    page=0;
                    Toast.makeText(RedPacketMainActivity.this,"加载失败，请上拉重试",Toast.LENGTH_SHORT).show();
                }
            }else if(msg.arg1==2){
                // New rows are appended to the shared list before notifying the adapter, and
                // onRefreshComplete hides the loading footer.
                data1.addAll(data2);
                adapter.notifyDataSetChanged();
                mPullRefreshGridView.onRefreshComplete();
            }else if(msg.arg1==3){
                mPullRefreshGridView.onRefreshComplete();
                Toast.makeText(RedPacketMainActivity.this,"没有更多内容了",Toast.LENGTH_SHORT).show();
            }else if(msg.arg1==4){
                // Undoes the pull-up's increment, e.g. a failed page 3 sets page back to 2, so the
                // next pull-up retries page 3.
                page--;
                mPullRefreshGridView.onRefreshComplete();
                Toast.makeText(RedPacketMainActivity.this,"加载失败，请上拉重试",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Holds the list it is given, not a copy, so rows appended to data1 appear after
     * notifyDataSetChanged. Each row's click action is chosen from its start time and status when
     * the row is bound.
     */
    class PublicAdapter extends BaseAdapter {
        private List<Map<String, String>> mList;
        private Context mContext;
        SharedPreferences sp;
        public PublicAdapter(Context context, List<Map<String, String>> list) {
            mContext = context;
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        /**
         * getItem and getItemId return fixed values; getView reads rows straight from mList by
         * position.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when there is no recycled view; its ViewHolder is
            // stored as the tag, so recycled views skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_main_redpacket_item,
                        parent, false);
                holder.contentTV = (TextView) convertView.findViewById(R.id.contentTV);
                holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
                holder. statusTV = (TextView) convertView.findViewById(R.id.statusTV);
                holder.mainLayout=(RelativeLayout) convertView.findViewById(R.id.mainLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String,String> map=mList.get(position);
            holder.contentTV.setText(map.get("title"));
            // startTime is epoch milliseconds, shown as local HH:mm. A packet starting at 20:00
            // shows "20:00准时开抢".
            // State rule: before startTime the packet is not started. After it, status "0" means
            // running, and any other status means finished.
            if(!"".equals(NullFomat.nullSafeString2(map.get("startTime")))){
                SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
                // A startTime that is not numeric throws NumberFormatException here, inside
                // getView.
                String date=sdf.format(new Date(Long.parseLong(map.get("startTime"))));
                holder.timeTV.setText(date+"准时开抢");
                long start=Long.parseLong(map.get("startTime"));
                // The state is fixed when the row is bound; a shown row does not change from not
                // started to running until it is bound again.
                Long now=System.currentTimeMillis();
                if(now<start) {
                    //未开始
                    holder.statusTV.setText("未开始");
                    holder.statusTV.setTextColor(Color.rgb(255,255,255));
                    holder. mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An empty "userid" in the "isLogin" preferences counts as logged out
                            // and opens LoginActivity; each of the three click listeners makes
                            // this same check first.
                            sp=getSharedPreferences("isLogin", Activity.MODE_PRIVATE);
                            String userId=sp.getString("userid","");
                            if("".equals(userId)){
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                            }else {
                                // The start time is read again at click time, so "time" carries
                                // the remaining milliseconds, e.g. a start at 20:00 clicked at
                                // 19:58 passes 120000.
                                long start=Long.parseLong(mList.get(position).get("startTime"));
                                Long now=System.currentTimeMillis();
                                Intent intent = new Intent(RedPacketMainActivity.this, MainRedPacketDialog.class);
                                intent.putExtra("time",start-now);
                                startActivity(intent);
                            }
                        }
                    });
                }else if("0".equals(map.get("status"))){
                    //可以拆
                    holder. statusTV.setText("进行中");
                    holder.statusTV.setTextColor(Color.rgb(255,255,255));
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sp=getSharedPreferences("isLogin", Activity.MODE_PRIVATE);
                            String userId=sp.getString("userid","");
                            if("".equals(userId)){
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                            }else {
                                Map<String, String> maps = mList.get(position);
                                Intent intent = new Intent(mContext, RedPacketShareDialog.class);
                                intent.putExtra("redpacketId", maps.get("redpacketId"));
                                intent.putExtra("title", maps.get("title"));
                                // Request code 1 is the one onActivityResult acts on, after the
                                // share dialog returns.
                                startActivityForResult(intent,1);
                            }
                        }
                    });
                }else{
                    //已经拆完了
                    holder. statusTV.setText("已抢完");
                    holder.statusTV.setTextColor(Color.rgb(190,190,190));
                    holder.  mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sp=getSharedPreferences("isLogin", Activity.MODE_PRIVATE);
                            String userId=sp.getString("userid","");
                            if("".equals(userId)){
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                            }else {
                                // The status request runs off the main thread, and its result is
                                // passed to openRedGroup with kind "1".
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String,String> maps=mList.get(position);
                                        Map<String,String> map=new HashMap<String,String>();
                                        map.put("redpacketId",maps.get("redpacketId"));
                                        // The user id sent comes from the static
                                        // MainActivity.userid, not from the preference value
                                        // checked above.
                                        map.put("userId", MainActivity.userid);
                                        try{
                                            String path = new JiaMiUtils(RedPacketMainActivity.this).initPathDatas("getStatusPath");
                                            String myPath = RequestPath.url + path;
                                            String result=JiaMiCommantUtil.uploadSubmit(myPath, map, new ArrayList<>());
                                            JSONTokener commentsParser=new JSONTokener(result);
                                            JSONObject jsonObject=(JSONObject) commentsParser.nextValue();
                                            JSONObject data=jsonObject.getJSONObject("data");
                                            String getStatus=data.getString("getStatus");
                                            openRedGroup("1",getStatus,map.get("redpacketId"),maps.get("title"));
                                        }
                                        catch (Exception e){
                                            // On failure the stack trace is printed and no screen
                                            // is opened.
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            }
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Caches the row's views so recycled rows need no lookups.
         */
        public class ViewHolder {
            TextView contentTV,timeTV, statusTV;
            RelativeLayout mainLayout;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are checked, not the result code. The share
        // dialog sets a result intent only after a successful share.
        if(requestCode==1) {
            if(data!=null) {
                final String redpacketId=data.getStringExtra("redpacketId");
                final String title=data.getStringExtra("title");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String,String> map1=new HashMap<String,String>();
                        map1.put("redpacketId", redpacketId);
                        map1.put("userId", MainActivity.userid);
                        try{
                            String path = new JiaMiUtils(RedPacketMainActivity.this).initPathDatas("getStatusPath");
                            String myPath = RequestPath.url + path;
                            String result=JiaMiCommantUtil.uploadSubmit(myPath , map1, new ArrayList<>());
                            JSONTokener commentsParser=new JSONTokener(result);
                            JSONObject jsonObject=(JSONObject) commentsParser.nextValue();
                            JSONObject data=jsonObject.getJSONObject("data");
                            String getStatus=data. getString("getStatus");
                            // Kind "0" marks this path, so a status other than "true" opens
                            // MainRedPacketDialog.
                            openRedGroup("0",getStatus,map1.get("redpacketId"),title);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }
}
