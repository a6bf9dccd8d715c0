/*
 * Shows the comments of one dating entry in a pull-up list, fetched ten per page from the server.
 * Network work runs on background threads started from onCreate and from each pull-up. Each worker
 * fills a shared list and posts a Message whose arg1 code tells the main-thread handler to bind
 * the adapter, append a page, or roll back the page counter. The fields page, baoData and baoData2
 * are shared between those workers and the handler, and the handoff through the handler keeps list
 * changes on the main thread.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.custom.RoundImageView;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 速约评论列表
 *
 */
public class DatingManageCommentActivity extends Activity {

	/**
	 * Dating id from the intent extra "datId", sent as the "datId" parameter on every page
	 * request.
	 */
	String datId;
	/**
	 * PullToRefreshListView
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * 当前页码
	 */
	int page = 1;
	/**
	 * Backing list of the adapter. The first-page worker adds to it directly, and later pages
	 * reach it only through the handler's addAll, so the adapter keeps this same list reference
	 * throughout.
	 */
	List<Map<String, String>> baoData = new ArrayList<Map<String, String>>();
	/**
	 * 单条评论数据
	 */
	Map<String, String> baoMap;
	/**
	 * Staging list for one extra page. It is cleared before each pull-up request and copied into
	 * baoData when the handler gets arg1 2.
	 */
	List<Map<String, String>> baoData2 = new ArrayList<Map<String, String>>();
	
	/**
	 * Created only when the handler gets arg1 1, so it stays null until the first page has been
	 * handled.
	 */
	DetialAdapter adapter;
	ListView list;
	TextView commentCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jzj_dating_manage_com);
		datId = getIntent().getStringExtra("datId");
		// The worker starts before the views below are looked up. This is harmless because the
		// handler runs on the main thread and cannot process the result until onCreate returns.
		new Thread(loadFirstPageRunnable).start();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		commentCount= (TextView) findViewById(R.id.textView1);
		// Count comes from a static field of DatingManageMActivity, for example 5 shows "5个评论",
		// rather than from the loaded pages.
		commentCount.setText(DatingManageMActivity.commentCount+"个评论");
	
		// Only pulling at the end of the list triggers a load, so paging is strictly forward.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// Clearing before the thread starts stops a previous page from being appended a
				// second time.
				baoData2.clear();
				// Advance first; on an empty or failed page the handler undoes this. For example,
				// page 2 returning nothing puts page back to 1, so the next pull asks for page 2
				// again.
				page++;
				new Thread(loadMoreRunnable).start();
			}			
		});

	}
	
	/**
	 * Loads page `page` with 10 items. Posts arg1 2 when the page has items and arg1 3 when it is
	 * empty. A missing key or a non-numeric addTime ends the whole page in the catch block and
	 * posts arg1 4.
	 */
	Runnable loadMoreRunnable = new Runnable() {
        
        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("datId", datId);
            map.put("page", ""+page);
            map.put("pageSize", "10");
            try {
                // Blocking network call, which is why this runs off the main thread.
                String result = CommantUtil.uploadSubmit(RequestPath.moreCommentPath, map,
                        new ArrayList<>());
                Log.i("TTT", "result:" + result);
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                JSONArray data = jsonObject.getJSONArray("data");
            
                if (data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                    	// Each array element is turned back into text and parsed again as its own
                    	// object.
                    	JSONTokener commentsP = new JSONTokener(data.get(i).toString());
            			JSONObject json = (JSONObject) commentsP.nextValue();
            			String userName = json.getString("userName");
            			String alias = json.getString("userAlias");
            			String content = json.getString("content");
            			String headImg = json.getString("userHeadImg");
            			String addTime = json.getString("addTime");
            			
            			
            			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            			// addTime is read as epoch milliseconds and shown as a day in the device
            			// time zone, for example "0" becomes 1970年01月01日 in UTC.
            			String date =  sdf.format(new Date(Long.parseLong(addTime)));
            			
            			Map<String, String> baoMap = new HashMap<String,String>();
                        // Shows the alias when it normalises to something non-empty; otherwise
                        // falls back to userName.
                        if (!"".equals(NullFomat.nullSafeString2(alias))) {
                            baoMap.put("username", alias);
                        }else{
                            baoMap.put("username", userName);
                        }

            			// These four keys are exactly the ones getView reads.
            			baoMap.put("addTime", date);
            			baoMap.put("aheadImg", headImg);
            			baoMap.put("content", content);
            			baoData2.add(baoMap);
                	}
                	 // Sent once after the whole page is parsed, so the handler sees a complete
                	 // baoData2.
                	 Message msg = new Message();
                     msg.arg1 = 2;
                     messageHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 3;
                    messageHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 4;
                messageHandler.sendMessage(msg);
            }
        }
    };
	
    Runnable loadFirstPageRunnable = new Runnable() {
         
	        @Override
	        public void run() {
	        	Map<String, String> map = new HashMap<String, String>();
	            map.put("datId", datId);
	            // Always page 1, whatever the page field holds.
	            map.put("page", ""+1);
	            map.put("pageSize", "10");
	            try {
	                String result = CommantUtil.uploadSubmit(RequestPath.moreCommentPath, map,
	                        new ArrayList<>());
	                Log.i("TTT", "result:" + result);
	                JSONTokener commentsParser = new JSONTokener(result);
	                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
	                JSONArray data = jsonObject.getJSONArray("data");
	                // An empty array still posts arg1 1, which binds an empty list.
	                for (int i = 0; i < data.length(); i++) {
	                	JSONTokener commentsP = new JSONTokener(data.get(i).toString());
	        			JSONObject json = (JSONObject) commentsP.nextValue();
	        			String userName = json.getString("userName");
                        String alias = json.getString("userAlias");
                        String content = json.getString("content");
	        			String headImg = json.getString("userHeadImg");
	        			String addTime = json.getString("addTime");

	        			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	        			String date =  sdf.format(new Date(Long.parseLong(addTime)));
	        			
	        			Map<String, String> baoMap = new HashMap<String,String>();
	        			if (!"".equals(NullFomat.nullSafeString2(alias))) {
	        			    baoMap.put("username", alias);
	                    }else{
	                        baoMap.put("username", userName);
	                    }

	        			baoMap.put("addTime", date);
	        			baoMap.put("aheadImg", headImg);
	        			baoMap.put("content", content);
	        			// Rows go straight into the adapter list. If parsing fails partway, rows
	        			// added before the failure stay and are shown.
	        			baoData.add(baoMap);
	                }
	                Message msg = new Message();
	        		msg.arg1 = 1;
	        		messageHandler.sendMessage(msg);
	            } catch (Exception e) {
	                e.printStackTrace();
	                Message msg = new Message();
	                msg.arg1 = 1;
	                // arg2 1 marks failure; the list is still bound so later pull-ups have an
	                // adapter to update.
	                msg.arg2 = 1;
	                messageHandler.sendMessage(msg);
	            }
            }
     };

	// arg1：1 首页加载完成，2 加载更多完成，3 没有更多内容，4 加载更多失败
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if(msg.arg1==1){
				// The adapter wraps baoData itself, so later addAll calls become visible after
				// notifyDataSetChanged.
				adapter = new DetialAdapter(DatingManageCommentActivity.this, baoData);

				list = mPullRefreshListView.getRefreshableView();
				
				list.setAdapter(adapter);
				if (msg.arg2 == 1) {
					Toast.makeText(DatingManageCommentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}else if(msg.arg1==2){
				baoData.addAll(baoData2);
				// Guards a load-more result arriving before the first page is bound. The rows are
				// still kept in baoData and appear once the adapter is created.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1==3){
				// Rolls back the increment made in onPullUpToRefresh.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(DatingManageCommentActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1==4){
				page--;
				// Failure is silent apart from stopping the refresh indicator.
				mPullRefreshListView.onRefreshComplete();
			}
		};
	};


	/**
	 * Binds each map in the shared list to a recycled row view.
	 */
	class DetialAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mList;

		public DetialAdapter(Context context, List<Map<String, String>> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			// Reads the live list size, so the count grows with each appended page.
			return mList.size();
		}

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
			ViewHolder holder = null;
			// A fresh row is inflated and its views are looked up only once, then kept in the tag
			// for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_dating_manage_bao_item, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.userName);
				// The comment text goes into the view whose id is timeTV, and the date goes into
				// timeTTV.
				holder.contentTV = (TextView) convertView.findViewById(R.id.timeTV);
				holder.timeTTV=(TextView) convertView.findViewById(R.id.timeTTV);
				holder.auditTV=(TextView) convertView.findViewById(R.id.auditTV);
				// Hidden because rows here show no audit status; it is set only on inflation, and
				// recycled rows keep that state.
				holder.auditTV.setVisibility(View.INVISIBLE);
				holder.headImag = (RoundImageView) convertView.findViewById(R.id.profile_image);
				holder.headImag.setType(RoundImageView.TYPE_ROUND);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map2 = mList.get(position);
			holder.name.setText(map2.get("username"));
			holder.contentTV.setText(map2.get("content"));
			holder.timeTTV.setText(map2.get("addTime"));
			
            // The image loads asynchronously into the recycled view, using the URL stored under
            // "aheadImg".
            ImageLoader.getInstance().displayImage(map2.get("aheadImg"), holder.headImag);
			

			return convertView;
		}

		/**
		 * Caches the row's child views so scrolling avoids repeated findViewById calls.
		 */
		public class ViewHolder {
			TextView name;
			TextView contentTV;
			TextView timeTTV;
			TextView auditTV;
			RoundImageView headImag;
		}

	}

	
	
	
}
