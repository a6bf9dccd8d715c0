/*
 * Loads the current user's saved public items from the server page by page on background threads
 * and shows them in a pull-up-to-load list. Worker threads fill dataList or dataLists and post a
 * Message whose arg1 is a code to messageHandler, which makes every adapter change on the main
 * thread: 1 attaches the adapter, 2 appends a page, 3 reports no more rows, 4 removes a deleted
 * row, and 5 rolls back the page counter. Pulling up clears dataLists, advances page and starts
 * nextPageLoader. A long press on a row offers deletion through a server request, and a tap opens
 * PersonalDetailActivity for that row.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.activity.pub.PersonalDetailActivity;
import com.talrero.custom.ActionSheetDialog;
import com.talrero.custom.ActionSheetDialog.OnSheetItemClickListener;
import com.talrero.custom.ActionSheetDialog.SheetItemColor;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MySavePublicActivity extends Activity {

	/**
	 * Created only when code 1 is handled; codes 2 and 4 call notifyDataSetChanged on it, so they
	 * rely on code 1 having been handled first.
	 */
	TuiPublicAdapter adapter;
	
	/**
	 * dataList is the list the adapter displays; dataLists is a staging buffer holding only the
	 * newest page until code 2 merges it in.
	 */
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> dataLists = new ArrayList<Map<String, String>>();
	
	/**
	 * Reassigned for every parsed row, so each row still gets its own map even though the field is
	 * shared.
	 */
	Map<String, String> baoMap;
	private PullToRefreshListView mPullRefreshListView;
	ListView list;
	
	/**
	 * Holds the last page requested. Example: with pages 1 and 2 loaded, a pull-up sets it to 3;
	 * if that request throws, code 5 restores 2, so the next pull asks for 3 again. If page 3
	 * comes back empty, code 3 leaves it at 3, so the next pull asks for 4.
	 */
	int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_save_product);
		
		// Starting the thread before the list view is found is fine, because messageHandler runs
		// on the main thread only after onCreate returns, when mPullRefreshListView is assigned.
		new Thread(firstPageLoader).start();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling up at the bottom of the list triggers loading, so onPullDownToRefresh just
		// sets labels and never fetches.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("释放开始加载");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				
				// Clearing the buffer before the fetch means code 2 merges only this page's rows,
				// not a previous page's again.
				dataLists.clear();
				page += 1;
				new Thread(nextPageLoader).start();
			}
		});
		
	}
	
	/**
	 * Loads page 1 into dataList, then posts arg1 = 1 so the adapter is attached on the main
	 * thread. On an exception it is printed and arg1 = 1 is still posted.
	 */
	Runnable firstPageLoader = new Runnable() {

		@Override
		public void run() {

			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("page", "1");
			// Ten rows per page; nextPageLoader sends the same size, so the page numbers line up.
			map.put("pageSize", "10");

			String result;
			try {

				// Sends the parameters with an empty file list. The reply must be a JSON object
				// with a "data" array whose objects carry six string fields; a missing key throws
				// and lands in the catch.
				result = CommantUtil.uploadSubmit(RequestPath.saveMyPublicPath, map,
						new ArrayList<File>());
				Log.i("TTT", "result:" + result);

				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				for(int i = 0;i<data.length();i++){
					JSONTokener commentsP = new JSONTokener(data.get(i).toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					
					String accId = json.getString("accId");
					String infoId = json.getString("infoId");
					String accName = json.getString("accName");
					String title = json.getString("title");
					String headImage = json.getString("headImage");
					String addTime = json.getString("addTime");
					
					baoMap = new HashMap<String, String>();
					baoMap.put("accId", accId);
					baoMap.put("infoId", infoId);
					baoMap.put("accName", accName);
					baoMap.put("title", title);
					baoMap.put("headImage", headImage);
					baoMap.put("addTime", addTime);
					
					dataList.add(baoMap);
				}
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
				
			} catch (Exception e) {
				// Code 1 is posted on failure too, so the list still gets an adapter showing
				// whatever rows were parsed before the exception, possibly none.
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
				
				e.printStackTrace();
			}

		}
	};
	
	Runnable nextPageLoader = new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("page", page + "");
			map.put("pageSize", "10");

			String result;
			try {

				result = CommantUtil.uploadSubmit(RequestPath.saveMyPublicPath, map, new ArrayList<File>());
				Log.i("TTT", "result:" + result);

				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				
				// An empty array means the server has no more rows: code 3 stops the spinner and
				// shows a toast.
				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONTokener commentsP = new JSONTokener(data.get(i).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();

						String accId = json.getString("accId");
						String infoId = json.getString("infoId");
						String accName = json.getString("accName");
						String title = json.getString("title");
						String headImage = json.getString("headImage");
						String addTime = json.getString("addTime");

						baoMap = new HashMap<String, String>();
						baoMap.put("accId", accId);
						baoMap.put("infoId", infoId);
						baoMap.put("accName", accName);
						baoMap.put("title", title);
						baoMap.put("headImage", headImage);
						baoMap.put("addTime", addTime);

						dataLists.add(baoMap);
					}
					Message msg = new Message();
					msg.arg1 = 2;
					messageHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				Message msg = new Message();
				// Code 5 makes the handler undo the page increment and stop the spinner.
				msg.arg1 = 5;
				messageHandler.sendMessage(msg);

				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper and all its list work runs there.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				adapter = new TuiPublicAdapter(MySavePublicActivity.this, dataList);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
			} else if (msg.arg1 == 2) {
				dataList.addAll(dataLists);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 3) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(MySavePublicActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				// List.remove(Object) compares maps by content, so it drops the first row equal to
				// the deleted one.
				dataList.remove(msg.obj);
				adapter.notifyDataSetChanged();
				Toast.makeText(MySavePublicActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 5) {
				page -= 1;
				mPullRefreshListView.onRefreshComplete();
			}
		};
	};
	
	/**
	 * Keeps a reference to dataList itself rather than a copy of it, so additions and removals
	 * made by the handler appear once notifyDataSetChanged is called.
	 */
	class TuiPublicAdapter  extends BaseAdapter {
		
		List<Map<String, String>> tuiList;
		Context mContext;
		
		public TuiPublicAdapter(Context context, List<Map<String, String>> list) {
			this.tuiList = list;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return tuiList.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Recycles rows through the ViewHolder in the tag; the count view is hidden once, when
			// a row is inflated.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_public_tui_item, parent, false);
				holder.headImage = (ImageView) view
						.findViewById(R.id.headImage);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.accName = (TextView) view.findViewById(R.id.accName);
				holder.count = (TextView) view.findViewById(R.id.count);
				holder.count.setVisibility(View.INVISIBLE);
				holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
				view.setTag(holder);
				
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Map<String, String> map = tuiList.get(position);
			
			ImageLoader.getInstance().displayImage(map.get("headImage"), holder.headImage);
			holder.title.setText(map.get("title"));
			holder.accName.setText(map.get("accName"));
			
			// Listeners are set again on every bind, so a recycled row acts on its current
			// position rather than the one it was first inflated for.
			holder.layout.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View clickedView) {
					Map<String, String> map = tuiList.get(position);
					final String accId = map.get("accId");
					final String infoId = map.get("infoId");
					final Map<String, String> row = map;
					new ActionSheetDialog(MySavePublicActivity.this).builder()
							.setCancelable(false).setCanceledOnTouchOutside(false)
							.addSheetItem("删除", SheetItemColor.Blue, new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// The delete request runs off the main thread; only a reply
									// whose "success" reads as "true" posts code 4 with this row's
									// map, and any other reply or an exception leaves the list
									// unchanged with no message.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											Map<String, String> map = new HashMap<String, String>();
											map.put("userId", MainActivity.userid);
											map.put("accId", accId);
											map.put("infoId", infoId);
											
											try {
												String result = CommantUtil.uploadSubmit(RequestPath.quPubSavePath, map, new ArrayList<File>());
												Log.i("TTT", "result:" + result);
												
												JSONTokener commentsParser = new JSONTokener(result);
												JSONObject jsonObject = (JSONObject) commentsParser
														.nextValue();
												
												String success = jsonObject.getString("success");
												
												// getString turns a JSON boolean true into "true",
												// so both a string and a boolean success value
												// match.
												if ("true".equals(success)) {
													Message msg = new Message();
													msg.arg1 = 4;
													msg.obj = row;
													messageHandler.sendMessage(msg);
												}
												
											} catch (Exception e) {
												
												e.printStackTrace();
											}
											
										}
									}).start();
								}
							}).show();
					// Returning true consumes the long press, so lifting the finger does not
					// deliver the tap listener below.
					return true;
				}
			});
			
			holder.layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View clickedView) {
					// The row is looked up when tapped, and its infoId and accId are passed as
					// extras to the detail screen.
					Map<String, String> map = tuiList.get(position);
					final String infoId = map.get("infoId");
					final String accId = map.get("accId");
					Intent intent = new Intent(MySavePublicActivity.this,PersonalDetailActivity.class);
					intent.putExtra("infoId", infoId);
					intent.putExtra("accId", accId);
					startActivity(intent);
				}
			});
			return view;
		}
		/**
		 * Caches the row's child views so getView does not search the layout again for a recycled
		 * row.
		 */
		public class ViewHolder {

			ImageView headImage;
			TextView title;
			TextView accName;
			TextView count;
			RelativeLayout layout;
		}
	}
}
