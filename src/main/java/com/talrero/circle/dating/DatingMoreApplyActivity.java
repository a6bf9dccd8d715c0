/*
 * Shows a paged list of the people who signed up for one dating event, identified by the datId
 * intent extra. onCreate starts a background thread for the first page, and each pull-up at the
 * list's end starts another thread for the next page. Both threads parse the JSON "data" array
 * into maps with username, addTime and aheadImg keys. Results return to the UI thread through
 * messageHandler, whose arg1 code decides whether to attach the adapter, append a page or roll
 * back the page counter. baoData is the list the adapter shows, and baoData2 buffers one request
 * and is merged into baoData only on the UI thread.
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
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.model.CommentInfo;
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
 * 已报名更多
 */
public class DatingMoreApplyActivity extends Activity {

	DetialAdapter adapter;
	CommentInfo commentInfo;
	/**
	 * Backing list of the adapter, which keeps this same reference, so rows added here appear
	 * after notifyDataSetChanged.
	 */
	List<Map<String, String>> baoData = new ArrayList<Map<String, String>>();
	/**
	 * Holds only the page being fetched. It is cleared on the UI thread before each next-page
	 * thread starts, and message 2 copies it into baoData.
	 */
	List<Map<String, String>> baoData2 = new ArrayList<Map<String, String>>();
	TextView title;
	ListView list;
	String datId;
	/**
	 * Number of the last page requested. It starts at 2 to match the page the first load asks for,
	 * so the first pull-up requests 3. Messages 3 and 4 decrement it, so an empty or failed page
	 * is requested again on the next pull.
	 */
	int page = 2;

	private PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_detail_moretui);
		title = (TextView) findViewById(R.id.title);

		title.setText("已报名");

		// Sent as datId with every request; no default is applied if the extra is absent.
		datId = getIntent().getStringExtra("datId");
		// Starting the thread before mPullRefreshListView is looked up works because the handler
		// runs on the UI thread, which finishes onCreate before it handles the reply.
		new Thread(loadFirstPageTask).start();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling from the list's end is enabled, and that pull is what loads more rows.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");// 释放时
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");// 释放时
				// The buffer is cleared and the page advanced before the thread starts. For
				// example, page 2 becomes 3, and the thread reads 3 when it builds its request.
				baoData2.clear();
				page++;
				new Thread(loadNextPageTask).start();
			}
		});
	}

	Runnable loadFirstPageTask = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("datId", datId);
			// The first load always asks for page 2 with 10 rows, whatever the page field holds.
			map.put("page", "2");
			map.put("pageSize", "10");

			try {
				String result = CommantUtil.uploadSubmit(RequestPath.MoreDatingApplyPath, map,
						new ArrayList<>());
				Log.i("TTT", "result:" + result);

				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				// If a key is missing, getString throws and the catch ends the whole load. The
				// catch still posts message 1, so rows already added are shown.
				for (int i = 0; i < data.length(); i++) {
					JSONTokener commentsP = new JSONTokener(data.get(i).toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					String alias = json.getString("alias");
					String userName = json.getString("userName");
					String headImg = json.getString("headImg");
					String addTime = json.getString("addTime");
					// addTime is read as epoch milliseconds. A non-numeric value makes parseLong
					// throw, which ends the loop in the catch.
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					String date = sdf.format(new Date(Long.parseLong(addTime)));
					Map<String, String> maps = new HashMap<String, String>();
					
						// The alias is shown when nullSafeString2 returns something other than an
						// empty string; otherwise userName is used.
						if (!"".equals(NullFomat.nullSafeString2(alias))) {
							maps.put("username",alias);
						} else {
							maps.put("username", userName);
						}
						
						maps.put("addTime", date);
						maps.put("aheadImg", headImg);
					
					baoData.add(maps);
				}
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
			}
		}
	};

	Runnable loadNextPageTask = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("datId", datId);
			map.put("page", page + "");
			map.put("pageSize", "10");

			try {
				String result = CommantUtil.uploadSubmit(RequestPath.MoreDatingApplyPath, map,
						new ArrayList<>());
				Log.i("TTT", "result:" + result);

				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				// An empty page posts message 3, so the handler undoes the page increment and
				// tells the user there is nothing more.
				if(data.length()>0){
					for (int i = 0; i < data.length(); i++) {
						JSONTokener commentsP = new JSONTokener(data.get(i).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						String alias = json.getString("alias");
						String userName = json.getString("userName");
						String headImg = json.getString("headImg");
						String addTime = json.getString("addTime");
						SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
						String date = sdf.format(new Date(Long.parseLong(addTime)));
						Map<String, String> maps = new HashMap<String, String>();
						
							if (!"".equals(NullFomat.nullSafeString2(alias))) {
								maps.put("username",alias);
							} else {
								maps.put("username", userName);
							}
							
							maps.put("addTime", date);
							maps.put("aheadImg", headImg);
						
						baoData2.add(maps);
					}
					Message msg = new Message();
					msg.arg1 = 2;
					messageHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any failure, in the request or in parsing, posts message 4, which also undoes
				// the increment. Rows parsed before the error stay in baoData2 unmerged, and the
				// next pull clears them.
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 4;
				messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Runs on the thread that created the activity. arg1 1 means the first page load ended and the
	 * adapter is attached; 2 means the next page was parsed and is merged; 3 means no more rows;
	 * 4 means loading the next page failed.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				adapter = new DetialAdapter(DatingMoreApplyActivity.this, baoData);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
			} else if (msg.arg1 == 2) {
				baoData.addAll(baoData2);
				// The adapter exists only after message 1. If a next page finishes first, it is
				// merged into baoData without a refresh and shows once the adapter is attached.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 3) {
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(DatingMoreApplyActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(DatingMoreApplyActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Closes the screen. The View parameter fits the signature Android requires for a layout
	 * onClick handler.
	 */
	public void back(View view) {
		finish();
	}
	
	/**
	 * Binds each map of the given list to a jzj_circle_yue_detail_item row. Recycled rows are
	 * reused through a ViewHolder stored as the view's tag.
	 */
	class DetialAdapter extends BaseAdapter {
		private List<Map<String, String>> mList;
		private Context mContext;

		public DetialAdapter(Context context, List<Map<String, String>> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_yue_detail_item, parent, false);

				holder.name = (TextView) convertView.findViewById(R.id.userName);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.headImag = (ImageView) convertView.findViewById(R.id.profile_image);

				// Associating the ViewHolder instance with the View as a tag
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = mList.get(position);
			holder.name.setText(map.get("username"));
			holder.time.setText(map.get("addTime"));
			// The avatar is loaded asynchronously by ImageLoader from the aheadImg URL.
			ImageLoader.getInstance().displayImage(map.get("aheadImg"), holder.headImag);
			return convertView;
		}

		public class ViewHolder {
			TextView name;
			TextView time;
			ImageView headImag;
		}
	}
}
