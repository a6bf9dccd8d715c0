/*
 * Shows a feed of article groups that loads more as the user pulls up; each group is one headline
 * with a big image plus a strip of smaller linked items. onCreate starts loadRunnable on a worker
 * thread for page 1, and each pull-up increments page and starts loadMoreRunnable, which stages
 * its results in parentList2. Both runnables parse the response's "data" array into PublicPerson
 * objects and report back through handler with a code in arg1. The handler runs on the main thread
 * and attaches or refreshes PublicAdapter over parentList. Tapping a big image or a child item
 * opens PersonalDetailActivity with that item's infoId and image.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.model.PublicPerson;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.linearlayout.MyPersonalLinearLayout;
import com.talrero.utils.linearlayout.PersonalAdapter;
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

public class PublicMianAllActivity extends Activity {

	PublicAdapter pubAdapter;
	ListView list;
	private SharedPreferences sp = null;
	/**
	 * Set only by loadRunnable from the "isLogin" preferences; loadMoreRunnable reuses whatever
	 * value it left here without rereading.
	 */
	public static String userid;
	TextView titleTV;
	String accId;
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Scratch fields that both worker threads write while parsing; each runnable holds the
	 * activity's monitor for its whole parse, so the two never interleave writes here.
	 */
	PublicPerson pPerson;
	String title, infoId, bigImage, titleTime;
	Map<String, String> childMaps;
	/**
	 * The list the adapter shows. The first load fills it on the worker thread, and later pages
	 * are appended on the main thread by addAll of parentList2.
	 */
	List<PublicPerson> parentList = new ArrayList<PublicPerson>();
	/**
	 * Staging list for a single load-more page; it is cleared on the main thread before each
	 * pull-up thread starts.
	 */
	List<PublicPerson> parentList2 = new ArrayList<PublicPerson>();
	
	/**
	 * Page number of the latest load-more request. The first load always asks for page 1, so the
	 * first pull-up requests page 2.
	 */
	int page = 1;
	
	/**
	 * First load: it picks the endpoint and id parameter from the stored login, parses page 1 into
	 * parentList, and posts code 1 on success or 4 on any exception.
	 */
	Runnable loadRunnable = new Runnable(){
		public void run() {
			
			sp = getSharedPreferences("isLogin", MODE_PRIVATE);
			userid =sp.getString("userid", "");
			Map<String, String> params = new HashMap<String, String>();
			// With a stored userid the request goes to mainPubPath with userId; otherwise it goes
			// to publicPersonalPath with a fixed accId of 1.
			if(!"".equals(userid)) {
				params.put("userId", userid);
			}else {
				params.put("accId", "1");
			}
			params.put("page", "1");
			params.put("pageSize", "10");
			Message msg = new Message();
			// The lock covers both the network call and the parse, so a pull-up started during the
			// first load waits until that load has finished.
			synchronized (PublicMianAllActivity.this) {
			try {
				String result;
				if(!"".equals(userid)) {
					result = CommantUtil.uploadSubmit(RequestPath.mainPubPath,
							params,
							new ArrayList<>());
				}else {
					result = CommantUtil.uploadSubmit(RequestPath.publicPersonalPath,
							params,
							new ArrayList<>());
				}
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				// Expects a top-level object holding a "data" array; a different shape throws and
				// ends in code 4.
				JSONObject results = (JSONObject) commentsParser.nextValue();
				JSONArray resultsArray = results.getJSONArray("data");
				for (int i = 0; i < resultsArray.length(); i++) {
					pPerson = new PublicPerson();
					JSONTokener commentsP = new JSONTokener(resultsArray.get(i).toString());
					JSONObject jsonobject = (JSONObject) commentsP.nextValue(); 
					
					titleTime = jsonobject.getString("addTime");
					JSONArray arry = jsonobject.getJSONArray("headList");
					
					// The first headList entry is the headline with its big image; an empty
					// headList throws here, and the catch below drops the whole response and
					// reports a load failure.
					JSONTokener cp = new JSONTokener(arry.get(0).toString());
					JSONObject json0 = (JSONObject) cp.nextValue(); 
					infoId = json0.getString("infoId");
					bigImage = json0.getString("bigImage");
					title = json0.getString("title");
					
					// Children start at index 1 because index 0 is the headline, so a one-entry
					// headList gives an empty child strip.
					for (int j = 1; j < arry.length(); j++) {
						JSONTokener cps = new JSONTokener(arry.get(j).toString());
						JSONObject json1 = (JSONObject) cps.nextValue(); 
						String infoId2 = json1.getString("infoId");
						String headImage2 = json1.getString("headImage");
						String title2 = json1.getString("title");
						String addTime = json1.getString("addTime");
						// Child addTime is read as epoch milliseconds and shown as month/day in
						// the device's zone. For example, 86400000 prints as "01/02" in UTC, and a
						// non-numeric value throws and fails the whole load.
						SimpleDateFormat format = new SimpleDateFormat("MM/dd");
						String timeStr = format.format(new Date(Long.parseLong(addTime)));
						childMaps = new HashMap<String, String>();
						childMaps.put("headimag", headImage2);
						childMaps.put("title", title2);
						childMaps.put("time", timeStr);
						childMaps.put("infoId", infoId2);
						pPerson.getChildList().add(childMaps);
					}

					// Drops the last two characters of the headline time, so a 12-character value
					// keeps its first 10; a value shorter than two characters throws.
					pPerson.setTime(titleTime.substring(0, titleTime.length() - 2));
					pPerson.setTitle(title);
					pPerson.setBigImage(bigImage);
					pPerson.setInfoId(infoId);
					parentList.add(pPerson);
				}
				msg.arg1 = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = 4;
				handler.sendMessage(msg);
			}
			}
	}};
	
	/**
	 * Same parsing as loadRunnable, but for the current page into parentList2. It posts code 2
	 * when rows arrived, 3 when the page is empty, and 5 on any exception.
	 */
	Runnable loadMoreRunnable = new Runnable(){

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			if(!"".equals(userid)) {
				params.put("userId", userid);
			}else {
				params.put("accId", "1");
			}
			// page has already been incremented by onPullUpToRefresh before this thread starts.
			params.put("page", String.valueOf(page));
			params.put("pageSize", "10");
			
			Message msg = new Message();
			synchronized (PublicMianAllActivity.this) {
			try {
				String result;
				if(!"".equals(userid)) {
					result = CommantUtil.uploadSubmit(RequestPath.mainPubPath,
							params,
							new ArrayList<>());
				}else {
					result = CommantUtil.uploadSubmit(RequestPath.publicPersonalPath,
							params,
							new ArrayList<>());
				}
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject results = (JSONObject) commentsParser.nextValue();
				JSONArray resultsArray = results.getJSONArray("data");
				// An empty "data" array is treated as the end of the feed; page stays at its
				// incremented value in this case.
				if(resultsArray.length() > 0) {
					for (int i = 0; i < resultsArray.length(); i++) {
						pPerson = new PublicPerson();
						JSONTokener commentsP = new JSONTokener(resultsArray.get(i).toString());
						JSONObject jsonobject = (JSONObject) commentsP.nextValue(); 
						
						titleTime = jsonobject.getString("addTime");
						JSONArray arry = jsonobject.getJSONArray("headList");
						
						// Here an empty headList throws into the catch below, which posts code 5
						// and so rolls page back.
						JSONTokener cp = new JSONTokener(arry.get(0).toString());
						JSONObject json0 = (JSONObject) cp.nextValue(); 
						infoId = json0.getString("infoId");
						bigImage = json0.getString("bigImage");
						title = json0.getString("title");
						
						for (int j = 1; j < arry.length(); j++) {
							JSONTokener cps = new JSONTokener(arry.get(j).toString());
							JSONObject json1 = (JSONObject) cps.nextValue(); 
							String infoId2 = json1.getString("infoId");
							String headImage2 = json1.getString("headImage");
							String title2 = json1.getString("title");
							String addTime = json1.getString("addTime");
							SimpleDateFormat format = new SimpleDateFormat("MM/dd");
							String timeStr = format.format(new Date(Long.parseLong(addTime)));
							childMaps = new HashMap<String, String>();
							childMaps.put("headimag", headImage2);
							childMaps.put("title", title2);
							childMaps.put("time", timeStr);
							childMaps.put("infoId", infoId2);
							pPerson.getChildList().add(childMaps);
						}

						pPerson.setTime(titleTime.substring(0, titleTime.length() - 2));
						pPerson.setTitle(title);
						pPerson.setBigImage(bigImage);
						pPerson.setInfoId(infoId);
						parentList2.add(pPerson);
					}
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}else {
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = 5;
				handler.sendMessage(msg);
		}	
			}
		}
		
	};

	
	/**
	 * Created while the activity is constructed on the main thread, so it uses the main looper and
	 * every adapter and view change happens here. Codes: 1 first load done, 2 more rows, 3 no more
	 * rows, 4 first load failed, 5 load-more failed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.arg1 == 1) {
				// The adapter keeps a reference to parentList itself, so rows added later by
				// addAll appear after notifyDataSetChanged.
				pubAdapter = new PublicAdapter(PublicMianAllActivity.this, parentList);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(pubAdapter);
			}else if(msg.arg1 == 2) {

				// Merging on the main thread keeps the adapter's list from changing while the list
				// view lays out.
				parentList.addAll(parentList2);
				// pubAdapter normally comes from the arg1 1 message; a pull-up that finishes before
				// the first load creates it here.
				if(pubAdapter == null) {
					pubAdapter = new PublicAdapter(PublicMianAllActivity.this, parentList);
					list = mPullRefreshListView.getRefreshableView();
					list.setAdapter(pubAdapter);
				}
				pubAdapter.notifyDataSetChanged();

				// Tell the mPullRefreshListView that we've finished
				// refreshing the data
				mPullRefreshListView.onRefreshComplete();

			}else if(msg.arg1 == 3){
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(PublicMianAllActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 4){
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(PublicMianAllActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 5){
				// Undoes the increment made by the pull-up. For example, a failed request for page
				// 3 sets page back to 2, so the next pull-up asks for page 3 again.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(PublicMianAllActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_dating_manage_new);
		
		titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText("自媒体");
		// Started before mPullRefreshListView is looked up. That is fine because the handler's
		// messages run on this same thread, and only after onCreate has returned.
		new Thread(loadRunnable).start();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only the end of the list responds to pulling, so loading more is the only refresh
		// action; the pull-down callback just sets labels.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The (false, true) arguments address only the end loading layout, which
						// is the one shown in this mode.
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
						
						// Clearing before page++ and the thread start means parentList2 holds only
						// the page being fetched when code 2 merges it.
						parentList2.clear();
						page ++;
						new Thread(loadMoreRunnable).start();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the push library learns when this screen enters and leaves the
		// foreground.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);	
	}
	
	/**
	 * The View parameter gives the signature a layout onClick attribute needs.
	 */
	public void back(View v) {
		finish();
	}
	
	/**
	 * One row per PublicPerson: a title, a time, a big image and a strip of child items. getItem
	 * and getItemId carry no data, and clicks read mList directly.
	 */
	class PublicAdapter extends BaseAdapter {
		private List<PublicPerson> mList;	//数据源
		private Context mContext;		//上下文对象	
		
		//Contructor
		public PublicAdapter(Context context, List<PublicPerson> list) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			//Holder对象
			ViewHolder holder;
			//判断convertView是否为空
			if (convertView == null) {
				holder = new ViewHolder();   //创建holder对象
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_public_personal_item, parent, false);
				holder.desc = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.image = (ImageView) convertView.findViewById(R.id.BigIamge);
				holder.linear = (MyPersonalLinearLayout) convertView.findViewById(R.id.listView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//获得对应参数传递过来的数据
			PublicPerson map2 = mList.get(position);
			//取得图片地址和描述，然后设置
			holder.desc.setText(map2.getTitle());
			holder.time.setText(map2.getTime());
			
			ImageLoader.getInstance().displayImage(map2.getBigImage(), holder.image);
			
			// A recycled row may still show another item's children, so the strip is given a new
			// adapter over this item's child list and rebound on every call.
			PersonalAdapter adapter = new PersonalAdapter(mContext, map2.getChildList());
			holder.linear.setAdapter(adapter);
			holder.linear.removeView();
			holder.linear.bindView();
			
			// Listeners are set again on every bind so the captured position always belongs to the
			// row now shown.
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PublicPerson map2 = mList.get(position);
					String infoId = map2.getInfoId();
					String shareImage = map2.getBigImage();
					Intent intent = new Intent(mContext, PersonalDetailActivity.class);
					// accId is always "1" here, whether or not a user is logged in.
					intent.putExtra("accId", "1");
					intent.putExtra("infoId", infoId);
					intent.putExtra("shareImage", shareImage);
					startActivity(intent);
				}
			});
			
			holder.linear.setOnItemClickListener(new MyPersonalLinearLayout.OnItemClickListener() {
				
				@Override
				public void onItemClicked(View view, Object object, int position2) {
					PublicPerson map2 = mList.get(position);
					List<Map<String, String>> childList = map2.getChildList();
					// position2 indexes the child list, whose entry 0 came from headList index 1.
					Map<String, String> map = childList.get(position2);
					String infoId = map.get("infoId");
					String shareImage = map.get("headimag");
					Intent intent = new Intent(mContext, PersonalDetailActivity.class);
					intent.putExtra("accId", "1");
					intent.putExtra("infoId", infoId);
					intent.putExtra("shareImage", shareImage);
					startActivity(intent);
				}
			});
	
			return convertView;
		}
		
		public class ViewHolder {
			TextView desc,time;
			ImageView image;
			MyPersonalLinearLayout linear;
		}
	}
	

}
