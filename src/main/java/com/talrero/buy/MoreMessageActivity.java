/*
 * Shows the logged-in user's push notices as a list loaded ten at a time. onCreate reads the
 * stored user id and starts firstPageLoader on a new thread, and pulling at the list's end starts
 * nextPageLoader for the next page. Both loaders parse the server's JSON into string maps and send
 * messageHandler a status in arg1. The handler builds PushAdapter over datas, appends new pages or
 * reports empty and failed loads. PushAdapter picks each row's icon and tap action from the
 * notice's pushType.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MoreMessageActivity extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The "isLogin" preferences supply userid; an empty value means nobody is logged in.
	 */
	SharedPreferences sp;
	String userid;
	ListView list;
	PushAdapter mAdapter;
	
	/**
	 * datas is the list PushAdapter shows. datas2 holds only the page nextPageLoader is fetching
	 * and is cleared before each fetch, so the handler can append it to datas on the main thread.
	 */
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	List<Map<String, String>> datas2 = new ArrayList<Map<String, String>>();
	/**
	 * Page sent to the server, starting at 1. It is raised before each next-page fetch and lowered
	 * when that fetch fails, so a failed page 3 leaves page at 2 and the next pull asks for 3
	 * again.
	 */
	int page = 1;
	/**
	 * Runs on a worker thread and appends straight into datas. The handler then builds the adapter
	 * over that same list. On any error the trace is printed and the adapter is still set over the
	 * rows parsed so far, with a failure notice.
	 */
	Runnable firstPageLoader = new Runnable() {
		public void run() {
			// Both loaders send the same parameters; only the page value changes between calls.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			map.put("page", "" + page);
			map.put("pageSize", "10");
			try {
				final String result = CommantUtil.uploadSubmit(
						BuyRequestPath.userGetNotice, map,
						new ArrayList<File>());
				Log.i("TTT", "result:" + result);
				// The response must be a JSON object with a "data" array; anything else throws and
				// goes to the catch.
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");

				for (int i = 0; i < data.length(); i++) {

					// Each element is reparsed from its string form. getString throws if any of
					// the six keys is missing, which stops the remaining rows.
					JSONTokener commentsP = new JSONTokener(data.get(i)
							.toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					
					String sourceId = json.getString("sourceId");
					String pushType = json.getString("pushType");
					String shopHeadImage = json.getString("shopHeadImage");
					String shopName = json.getString("shopName");
					String title = json.getString("title");
					String addTime = json.getString("addTime");
					// Times show as date and time separated by two spaces, in the device's default
					// time zone.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd  HH:mm");
					// addTime must be epoch milliseconds. A non-numeric value throws, and the catch
					// below shows the rows parsed so far with a failure notice.
					String date = sdf.format(new Date(Long.parseLong(addTime)));

					Map<String, String> maps = new HashMap<String, String>();
					
					maps.put("sourceId", sourceId);
					maps.put("pushType", pushType);
					maps.put("shopName", shopName);
					maps.put("shopHeadImage", shopHeadImage);
					maps.put("addTime", date);
					// Any "[点击查看]" text is removed from the title before it is shown.
					maps.put("title",
							title.replace("[点击查看]", ""));

					datas.add(maps);
				}

				// arg1 1 tells the handler the first page is in datas; the catch sends the same
				// code with arg2 1, so the list still appears with a failure toast.
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 1;
				messageHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Fetches the page already advanced by onPullUpToRefresh into datas2. It reports arg1 2 when
	 * rows arrived, 3 when the data array is empty, and 4 on any exception. With 4, rows already
	 * put in datas2 are never merged.
	 */
	Runnable nextPageLoader = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			map.put("page", "" + page);
			map.put("pageSize", "10");
			try {
				final String result = CommantUtil.uploadSubmit(
						BuyRequestPath.userGetNotice, map,
						new ArrayList<File>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONTokener commentsP = new JSONTokener(data.get(i)
								.toString());

						JSONObject json = (JSONObject) commentsP.nextValue();
						
						String sourceId = json.getString("sourceId");
						String pushType = json.getString("pushType");
						String shopHeadImage = json.getString("shopHeadImage");
						String shopName = json.getString("shopName");
						String title = json.getString("title");
						String addTime = json.getString("addTime");
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd  HH:mm");
						String date = sdf.format(new Date(Long
								.parseLong(addTime)));
						Map<String, String> maps = new HashMap<String, String>();

						maps.put("sourceId", sourceId);
						maps.put("pushType", pushType);
						maps.put("shopName", shopName);
						maps.put("shopHeadImage", shopHeadImage);
						maps.put("addTime", date);
						maps.put("title",
								title.replace("[点击查看]", ""));

						// collected off the UI thread, merged into datas by the handler
						datas2.add(maps);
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
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 4;
				messageHandler.sendMessage(msg);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_more_mian);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);

		sp = getSharedPreferences("isLogin", MODE_PRIVATE);
		userid = sp.getString("userid", "");

		// Without a user id the login screen opens, this activity finishes and no load thread
		// starts.
		if (("").equals(userid)) {
			Intent intent = new Intent(MoreMessageActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			new Thread(firstPageLoader).start();
		}
		// Only the end of the list can be pulled, so onPullUpToRefresh is the callback that loads
		// more; onPullDownToRefresh only sets labels.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉加载更多");// 刚下拉时,显示的提示
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");// 刷新时
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");// 释放时

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉加载更多");// 刚上拉时,显示的提示
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");// 刷新时
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");// 释放时
						// datas2 is emptied and page advanced before the thread starts, because
						// the loader reads both.
						datas2.clear();
						page++;
						new Thread(nextPageLoader).start();
					}
				});
		
	}
	// 处理异步加载内容
		private Handler messageHandler = new Handler() {
			// Created on the main thread, so every change to datas and the adapter happens there.
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					mAdapter = new PushAdapter(MoreMessageActivity.this, datas);
					list = mPullRefreshListView.getRefreshableView();
					list.setAdapter(mAdapter);
					if (msg.arg2 == 1) {
						Toast.makeText(MoreMessageActivity.this, "加载失败",
								Toast.LENGTH_SHORT).show();
					}
				} else if (msg.arg1 == 2) {
					// A next page can arrive before the first page's message; the adapter is then
					// created here over datas.
					if (mAdapter == null) {
						mAdapter = new PushAdapter(MoreMessageActivity.this, datas);
						list = mPullRefreshListView.getRefreshableView();
						list.setAdapter(mAdapter);
					}
					// PushAdapter reads datas directly, so appending and notifying is enough to
					// show the new rows.
					datas.addAll(datas2);
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();

				} else if (msg.arg1 == 3) {
					// An empty page leaves page advanced, so after an empty page 3 the next pull
					// asks for 4.
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(MoreMessageActivity.this, "没有更多内容了",
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 4) {
					page--;
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(MoreMessageActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			};
		};

	@Override
	protected void onResume() {
		super.onResume();
		// Opening the list hides BuyWineMainActivity's static tuiDian01 view when it is visible.
		if (BuyWineMainActivity.tuiDian01.getVisibility() == View.VISIBLE) {
			BuyWineMainActivity.tuiDian01.setVisibility(View.GONE);
		}

		// Page tracking starts here and ends in onPause under the same page name.
		MobclickAgent.onPageStart("推送消息列表");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("推送消息列表");
		MobclickAgent.onPause(this);
	}
	
	public void openVie(View view) {
		Intent intent = new Intent(MoreMessageActivity.this, MyVieForMainActivity.class);
		startActivity(intent);
	}

	public void back(View view) {
		finish();

	}
	
	/**
	 * Keeps the list it is given rather than a copy, so rows appended to datas show after
	 * notifyDataSetChanged. getItem and getItemId carry no data.
	 */
	class PushAdapter extends BaseAdapter {
		Context mContext;
		List<Map<String, String>> tuiList;

		public PushAdapter(Context context, List<Map<String, String>> list) {
			this.tuiList = list;
			mContext = context;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused; the holder keeps their child views so each is looked up once
			// per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.buy_push_item, parent, false);
				holder.headImage = (ImageView) convertView
						.findViewById(R.id.profile_image);
				holder.kindIcon = (ImageView) convertView
						.findViewById(R.id.kindIcon);
				holder.nameTV = (TextView) convertView
						.findViewById(R.id.nameTV);
				holder.contentTV = (TextView) convertView
						.findViewById(R.id.contentTV);
				holder.timeTV = (TextView) convertView
						.findViewById(R.id.timeTV);
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.itemLayout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field is set on each bind, because a reused view still shows its previous row.
			final Map<String, String> map = tuiList.get(position);
			final String pushType = map.get("pushType");// 判断消息类型
			holder.contentTV.setText(map.get("title"));
			holder.nameTV.setText(map.get("shopName"));
			holder.timeTV.setText(map.get("addTime"));
			ImageLoader.getInstance().displayImage(map.get("shopHeadImage"),
					holder.headImage);
			// Types not listed here show no icon.
			if ("pu_challenge_order_geted".equals(pushType)) {
				holder.kindIcon.setImageResource(R.drawable.buy_message_icon_01);
			} else if ("pu_discuss_new".equals(pushType)) {
				holder.kindIcon.setImageResource(R.drawable.buy_message_icon_02);
			} else if ("pu_order_sended".equals(pushType)) {
				holder.kindIcon.setImageResource(R.drawable.buy_message_icon_03);
			} else if ("pu_order_finish".equals(pushType)) {
				// pu_order_finish and both back-order types share the same icon.
				holder.kindIcon.setImageResource(R.drawable.buy_message_icon_06);
			} else if ("pu_order_cancel".equals(pushType)) {
				holder.kindIcon.setImageResource(R.drawable.buy_message_icon_04);
			} else if ("pu_discuss_confirm".equals(pushType)) {
				holder.kindIcon.setImageResource(R.drawable.buy_message_icon_05);
			} else if ("pu_back_order_agree".equals(pushType)) {
				holder.kindIcon.setImageResource(R.drawable.buy_message_icon_06);
			}else if ("pu_back_order_refuse".equals(pushType)) {
				holder.kindIcon.setImageResource(R.drawable.buy_message_icon_06);
			} else {
				holder.kindIcon.setImageDrawable(null);
			}
			// A new listener is set on each bind so it uses this row's position and holder, not
			// those the reused view had before.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 final Map<String,String> map = tuiList.get(position);
					    final String pushType=map.get("pushType");//判断消息类型
					    // pu_challenge_order_geted, pu_discuss_confirm and pu_remind_pay open
					    // QiangPayActivity with sourceId, the last two also passing kind "order".
					    // pu_discuss_new opens OrderChangePriceActivity, pu_order_sended opens
					    // OrderManageActivity with status "4", pu_order_finish opens
					    // OrderDetailActivity with sourceId as orderId, and pu_order_cancel only
					    // shows a dialog. Back-order and unknown types do nothing on tap.
					    if ("pu_challenge_order_geted".equals(pushType)) {//抢单通知
					    	holder.kindIcon.setImageResource(R.drawable.buy_message_icon_01);
							Intent intent1 = new Intent(mContext,QiangPayActivity.class);
							intent1.putExtra("sourceId",map.get("sourceId") );
							startActivity(intent1);
					    } else if("pu_discuss_new".equals(pushType)){//议价通知
					    	holder.kindIcon.setImageResource(R.drawable.buy_message_icon_02);
							Intent intent2 = new Intent(MoreMessageActivity.this,OrderChangePriceActivity.class);
							intent2.putExtra("kind","yijia" );
							intent2.putExtra("sourceId",map.get("sourceId") );
							startActivity(intent2);
					    } else if("pu_order_sended".equals(pushType)){//订单发送通知
					    	holder.kindIcon.setImageResource(R.drawable.buy_message_icon_03);
							Intent intent3 = new Intent(MoreMessageActivity.this,OrderManageActivity.class);
							intent3.putExtra("status","4" );  //商家发货通知
							startActivity(intent3);
					    } else if("pu_order_finish".equals(pushType)){
					    	Intent intent4 = new Intent(mContext,OrderDetailActivity.class);
							intent4.putExtra("orderId", map.get("sourceId"));
							startActivity(intent4);
					    } else if("pu_order_cancel".equals(pushType)){//抢单取消通知
					    	holder.kindIcon.setImageResource(R.drawable.buy_message_icon_04);
					       new AlertDialog.Builder(mContext).setMessage("您的订单已取消！快去下单吧！").setPositiveButton("确定", null).show();
					    } else if("pu_discuss_confirm".equals(pushType)){//议价确认通知
					    	holder.kindIcon.setImageResource(R.drawable.buy_message_icon_05);
					    	  Intent intent5 = new Intent(mContext,QiangPayActivity.class);
							  intent5.putExtra("kind","order" );
							  intent5.putExtra("sourceId", map.get("sourceId"));
							  startActivity(intent5);
					    }
					    else if("pu_remind_pay".equals(pushType)){
					    	  Intent intent5 = new Intent(mContext,QiangPayActivity.class);
							  intent5.putExtra("kind","order" );
							  intent5.putExtra("sourceId", map.get("sourceId"));
							  startActivity(intent5);
					    }

				}

			});
			return convertView;
		}

		public class ViewHolder {
			ImageView headImage;
			TextView nameTV;
			TextView contentTV;
			TextView timeTV;
			RelativeLayout itemLayout;
			ImageView kindIcon;
	}
	}
}
