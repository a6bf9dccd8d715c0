/*
 * Shows the signed-in buyer's orders for one filter code taken from the intent's "status" extra,
 * and lets the buyer act on each order. Pages of ten are fetched from the all-orders endpoint on
 * worker threads, and every result reaches the main thread as a Message on messageHandler, tagged
 * by arg1. The first load fills datas and builds the adapter. A pull-up raises page, fills datas2
 * and appends it to datas. Cancelling, confirming receipt, or returning from the pay screen with
 * request code 1 resets page to 1, clears datas and reloads. Each row's buttons depend on the
 * filter and, for filters "0" and "5", on the row's own status.
 */
package com.talrero.buy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class OrderManageActivity extends Activity {

	View line01, line02, line03, line04, line05;
	LinearLayout shouLayout, fuLayout, wanLayout, allLayout, faLayout;
	ListView list;
	/**
	 * One-based page number sent with every list request. onPullUpToRefresh raises it before a
	 * load-more. It is lowered again when that load fails (arg1 7) or when its rows arrive before
	 * the adapter exists.
	 */
	int page = 1;
	/**
	 * The adapter holds this same list object, so clearing or appending here and then calling
	 * notifyDataSetChanged redraws the rows. In the code shown it is changed only on the main
	 * thread, by the handler and onActivityResult.
	 */
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	/**
	 * Buffer for a single load-more page. It is cleared on the main thread before the worker fills
	 * it, and it is copied into datas when arg1 2 arrives.
	 */
	List<Map<String, String>> datas2 = new ArrayList<Map<String, String>>();
	/**
	 * status is the screen's filter, not a row's status. orderId is set by a row's upIcon click
	 * and read later by the cancel request in showCancelReasonDialog.
	 */
	String status, orderId;
	/**
	 * Stays null until the first arg1 1 message is handled, which is why the reload paths check it
	 * before calling notifyDataSetChanged.
	 */
	VieDetailAdapter mAdapter;
	TextView titleTV;
	ImageView nullImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_order_manage);
		nullImg=(ImageView)findViewById(R.id.nullImg);
		titleTV = (TextView) findViewById(R.id.titleTV);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		list = mPullRefreshListView.getRefreshableView();
		// If the extra is missing, status is null: the title keeps its layout text, and getView's
		// filter branches set no status text and no buttons.
		status = getIntent().getStringExtra("status");
		// The first page is requested before the refresh listener is attached. This is harmless,
		// because the reply is handled on the main looper only after onCreate returns.
		new Thread(loadOrdersRunnable).start();
		// Only pulling from the list's end is enabled, so loading is driven by onPullUpToRefresh.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// The proxy arguments (false, true) address only the end (footer) loading
						// layout, so these labels change only the footer's text.
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉加载更多");
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");
					}

					// 上拉加载
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉加载更多");
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");
						// Cleared before page is raised and the thread starts, so that on arg1 2
						// datas2 holds only the page being fetched and no rows from an earlier
						// load-more.
						datas2.clear();
						// Raised on the main thread before the worker reads it. For example, with
						// page 1 the next request asks for page 2.
						page++;
						new Thread(loadMoreOrdersRunnable).start();
					}

				});
		// Filter codes "1", "2", "4", "5" and "0" each get a title. Any other value leaves titleTV
		// as the layout set it.
		if ("1".equals(status)) {
			// 待付款
			titleTV.setText("待付款");
		} else if ("2".equals(status)) {
			// 待发货
			titleTV.setText("待发货");
		} else if ("4".equals(status)) {
			// 待收货
			titleTV.setText("待收货");
		} else if ("5".equals(status)) {
			// 已完成
			titleTV.setText("已完成");
		} else if ("0".equals(status)) {
			// 全部
			titleTV.setText("全部订单");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name here pairs with onPageEnd in onPause, so the analytics page time covers
		// only the span while the screen is in the foreground.
		MobclickAgent.onPageStart("订单管理"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单管理");
		MobclickAgent.onPause(this);
	}

	/**
	 * Has the View-argument signature Android uses for click handlers declared in layouts. It only
	 * closes this screen.
	 */
	public void back(View view) {
		this.finish();
	}


	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Full load of the current page into datas, then arg1 1 to build the adapter. The request
	 * status is the screen filter. On any exception arg1 1 is sent with arg2 1, so the list is
	 * set empty and a failure toast is shown.
	 */
	Runnable loadOrdersRunnable = new Runnable() {

		@Override
		public void run() {
			// Request parameters: the user id from MainActivity's static field, the screen filter,
			// the current page, and a fixed page size of ten.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("status", status);
			map.put("page", page + "");
			map.put("pageSize", "10");
			// 调用接口操作
			try {
				// The blocking call runs on this worker thread. Its reply is parsed as a JSON
				// object whose "data" array holds one object per order.
				String result = CommantUtil.uploadSubmit(
						BuyRequestPath.getJccAllOrder, map,
						new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (int i = 0; i < data.length(); i++) {
					// Each element is parsed again from its string form. getString throws on a
					// missing key, which abandons the whole page and sends the failure message.
					JSONTokener commentsP = new JSONTokener(data.get(i)
							.toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					String id = json.getString("id");
					String typeId = json.getString("typeId");
					String shopId = json.getString("shopId");
					String shopName = json.getString("shopName");
					String firstProductImage = json
							.getString("firstProductImage");
					String number = json.getString("number");
					String realAmount = json.getString("realAmount");
					String addTime = json.getString("addTime");
					// addTime is epoch milliseconds, shown with two spaces between date and time;
					// for example, 1500000000000 gives "2017-07-14  02:40" in UTC. A non-numeric
					// addTime throws here and ends the loop. The load is then reported as failed.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd  HH:mm");
					String date = sdf.format(new Date(Long.parseLong(addTime)));
					// The order's own status, kept under the "status" key of the row map. It is
					// separate from the screen's status filter field.
					String rowStatus = json.getString("status");
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("id", id);
					maps.put("shopId", shopId);
					maps.put("typeId", typeId);
					maps.put("firstProductImage", firstProductImage);
					maps.put("shopName", shopName);
					maps.put("number", number);
					maps.put("realAmount", realAmount);
					maps.put("status", rowStatus);
					maps.put("addTime", date);

					// Collected on this worker thread and merged into datas by the handler on
					// the main thread.
					rows.add(maps);
				}
				// obj carries the freshly built rows, so datas itself is touched only when the
				// handler adds them on the main thread.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = rows;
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
	 * Same request as the full load but for the already raised page. Rows go into the shared
	 * datas2 buffer. An empty "data" array sends arg1 3, and any exception, including a parse
	 * error, sends arg1 7 so that page is lowered again.
	 */
	Runnable loadMoreOrdersRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("status", status);
			map.put("page", page + "");
			map.put("pageSize", "10");
			// 调用接口操作
			try {
				String result = CommantUtil.uploadSubmit(
						BuyRequestPath.getJccAllOrder, map,
						new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				// A page with no rows is treated as the end of the list. arg1 3 only ends the
				// refresh and shows a toast.
				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONTokener commentsP = new JSONTokener(data.get(i)
								.toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						String id = json.getString("id");
						String typeId = json.getString("typeId");
						String shopId = json.getString("shopId");
						String shopName = json.getString("shopName");
						String firstProductImage = json
								.getString("firstProductImage");
						String number = json.getString("number");
						String realAmount = json.getString("realAmount");
						String addTime = json.getString("addTime");
						// Same "yyyy-MM-dd  HH:mm" display format as the full load, so appended
						// rows look like the first page.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd  HH:mm");
						String date = sdf.format(new Date(Long
								.parseLong(addTime)));
						String rowStatus = json.getString("status");
						Map<String, String> maps = new HashMap<String, String>();
						maps.put("id", id);
						maps.put("typeId", typeId);
						maps.put("shopId", shopId);
						maps.put("shopName", shopName);
						maps.put("firstProductImage", firstProductImage);
						maps.put("number", number);
						maps.put("realAmount", realAmount);
						maps.put("status", rowStatus);
						maps.put("addTime", date);

						// collected off the UI thread, merged into datas by the handler
						datas2.add(maps);
					}
					// No obj is attached. The handler reads datas2 directly when it merges the
					// rows.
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
				msg.arg1 = 7;
				messageHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * arg1 codes: 1 is the first or full load, 2 is more rows, 3 is no more rows, 4 is a cancelled
	 * order, 5 is a confirmed receipt, 6 is a sent shipping reminder, 7 is a failed more-rows
	 * request. With arg1 1, arg2 1 marks a failed load. The no-argument Handler
	 * binds to the main looper because the field is built with the activity.
	 */
	private Handler messageHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every arg1 1 message builds a new adapter over datas and sets a new item listener,
			// both on success and on failure. After a failure, datas keeps whatever rows it held
			// before.
			if (msg.arg1 == 1) {
				// 获取数据
				if (msg.arg2 == 1) {
					Toast.makeText(OrderManageActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				} else {
					// obj is the rows list built by loadOrdersRunnable, so the unchecked cast
					// matches what that runnable sends.
					datas.addAll((List<Map<String, String>>) msg.obj);
				}
				// The new adapter wraps the same datas list, so later clears and appends on datas
				// show through it.
				mAdapter = new VieDetailAdapter(OrderManageActivity.this, datas);
				list.setAdapter(mAdapter);
				list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position 0 is the pull-to-refresh header
						Map<String, String> map = datas.get(position - 1);
						// The detail screen receives only the order id and looks the order up from
						// it.
						Intent intent = new Intent(OrderManageActivity.this,
								OrderDetailActivity.class);
						intent.putExtra("orderId", map.get("id"));
						startActivity(intent);
					}
				});
			} else if (msg.arg1 == 2) {
				// Rows that arrive before the first full load has built the adapter are not
				// merged. Lowering page makes the next pull ask for the same page again.
				if (mAdapter == null) {
					page--;
				} else {
					// Appended on the main thread. For example, 10 shown rows plus a 10-row page
					// give 20 rows, and the view redraws after the notify call.
					datas.addAll(datas2);
					mAdapter.notifyDataSetChanged();
				}
				// Hides the footer's loading state, so the list accepts another pull.
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 3) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(OrderManageActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if (msg.arg1 == 4) {
				Toast.makeText(OrderManageActivity.this, "取消订单成功！", Toast.LENGTH_SHORT).show();
				// After a cancel, the list is cleared and redrawn empty before page 1 is fetched
				// again. This keeps a row of the old order from staying tappable while the reload
				// runs.
				page = 1;
				datas.clear();
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				new Thread(loadOrdersRunnable).start();
			}else if (msg.arg1 == 5) {
				Toast.makeText(OrderManageActivity.this, "确认收货成功！", Toast.LENGTH_SHORT).show();
				page = 1;
				datas.clear();
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				new Thread(loadOrdersRunnable).start();
			}else if (msg.arg1 == 6) {
				// A sent reminder does not change the list, so nothing is reloaded.
				Toast.makeText(OrderManageActivity.this, "已通知商家发货，请等待！", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 7) {
				// Undoes the increment from onPullUpToRefresh, so a retry asks for the same page.
				page--;
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the pay buttons use. The list reloads from page 1 whatever
		// resultCode the pay screen returns.
		if (requestCode == 1) {
			page = 1;
			datas.clear();
			if (mAdapter != null) mAdapter.notifyDataSetChanged();
			new Thread(loadOrdersRunnable).start();
		}
	}

	/**
	 * Renders one order per row from tuiList. Its buttons start payment, remind shipping, confirm
	 * receipt, open the review screen, or open the cancel dialog.
	 */
	class VieDetailAdapter extends BaseAdapter {
		Context mContext;
		List<Map<String, String>> tuiList;

		public VieDetailAdapter(Context mContext, List<Map<String, String>> list) {
			super();
			this.tuiList = list;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// The count covers only the orders. The list's header row is allowed for by the item
			// click listener, not here.
			return tuiList.size();
		}

		@Override
		public Object getItem(int position) {
			// Row data is read from tuiList by position in getView and in the click listeners, not
			// through getItem or getItemId.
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
			// Inflates once per new row and caches its child views in the tag. A recycled row
			// reuses the cached views, so each branch below must reset what it shows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.buy_order_main_item, parent, false);
				holder.shopTV = (TextView) convertView
						.findViewById(R.id.shopTV);
				holder.statusTV = (TextView) convertView
						.findViewById(R.id.statusTV);
				holder.orderNoTV = (TextView) convertView
						.findViewById(R.id.orderNoTV);
				holder.timeTV = (TextView) convertView
						.findViewById(R.id.timeTV);
				holder.priceTV = (TextView) convertView
						.findViewById(R.id.priceTV);
				holder.upIcon = (TextView) convertView
						.findViewById(R.id.upIcon);
				holder.payIcon = (TextView) convertView
						.findViewById(R.id.payIcon);
				holder.headImage = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.kindIcon = (ImageView) convertView
						.findViewById(R.id.imageView2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// status is the screen filter from the intent.
			Map<String, String> map = tuiList.get(position);
			String rowStatus = map.get("status");
			ImageLoader.getInstance().displayImage(
					map.get("firstProductImage"),
					holder.headImage);
			holder.shopTV.setText(map.get("shopName"));
			holder.orderNoTV.setText(map.get("number"));
			holder.timeTV.setText(map.get("addTime"));
			holder.priceTV.setText("¥" + map.get("realAmount"));
			// branches that set no listener (status 6-12) must not keep a recycled row's one
			holder.payIcon.setOnClickListener(null);
			// typeId "1" and "2" pick the icon. Any other typeId leaves kindIcon showing whatever
			// the view had before.
			if ("1".equals(map.get("typeId"))) {
				holder.kindIcon.setImageResource(R.drawable.buy_order_pu_icon);
			} else if ("2".equals(map.get("typeId"))) {
				holder.kindIcon
						.setImageResource(R.drawable.buy_order_qiang_icon);
			}
			// For filters "1", "2" and "4", the screen filter alone sets the row's text and
			// buttons. For "5" and "0", the row's own status decides.
			if ("1".equals(status)) {
				// 待付款
				holder.statusTV.setText("等待买家付款");
				holder.upIcon.setVisibility(View.VISIBLE);
				holder.payIcon.setVisibility(View.VISIBLE);
				holder.payIcon.setText("付款");
				holder.payIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// position is captured as final, and the map is read again when the button
						// is tapped.
						Map<String, String> map = tuiList.get(position);
						Intent intent = new Intent(mContext,
								QiangPayActivity.class);
						intent.putExtra("kind", "order");
						intent.putExtra("sourceId", map.get("id"));
						// Started for a result with request code 1, so onActivityResult reloads
						// the list when the pay screen closes.
						startActivityForResult(intent, 1);
					}
				});
			} else if ("2".equals(status)) {
				// 待发货
				holder.statusTV.setText("等待卖家发货");
				holder.upIcon.setVisibility(View.VISIBLE);
				holder.payIcon.setVisibility(View.VISIBLE);
				holder.payIcon.setText("提醒发货");
				holder.payIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Map<String, String> maps = tuiList.get(position);
						final String shopId = maps.get("shopId");
						final String orderId = maps.get("id");
						// The reminder is sent on its own thread. Only a reply whose "success"
						// string is "true" posts arg1 6. Any other reply or any exception shows
						// nothing on screen.
						new Thread(new Runnable() {

							@Override
							public void run() {
								Map<String, String> map = new HashMap<String, String>();
								map.put("orderId", orderId);
								map.put("shopId", shopId);
								// 调用接口操作
								try {
									String result = CommantUtil.uploadSubmit(
											BuyRequestPath.remindSend, map,
											new ArrayList<>());
									Log.i("TTT", "result:" + result);
									JSONTokener commentsParser = new JSONTokener(
											result);
									JSONObject jsonObject = (JSONObject) commentsParser
											.nextValue();
									String success = jsonObject
											.getString("success");
									if ("true".equals(success)) {
										Message msg = new Message();
										msg.arg1 = 6;
										messageHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();

					}
				});
			} else if ("4".equals(status)) {
				// 待收货
				holder.statusTV.setText("已发货");
				holder.upIcon.setVisibility(View.VISIBLE);
				holder.payIcon.setVisibility(View.VISIBLE);
				holder.payIcon.setText("确认收货");
				holder.payIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final String orderId = tuiList.get(position).get("id");

						// The request is sent only after the buyer taps the positive button. The
						// negative button just closes the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext).setMessage("请在您收到商品后再确认收货！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The confirm request starts in the background, and
												// the review screen opens at once in the same tap,
												// before the reply. The list reloads later through
												// arg1 5 only if "success" is "true".
												new Thread(new Runnable() {

													@Override
													public void run() {
														Map<String, String> map = new HashMap<String, String>();
														map.put("orderId",
																orderId);
														map.put("userId",
																MainActivity.userid);
														// 调用接口操作
														try {
															String result = CommantUtil
																	.uploadSubmit(
																			BuyRequestPath.confirmOrder,
																			map,
																			new ArrayList<>());
															Log.i("TTT",
																	"result:"
																			+ result);
															JSONTokener commentsParser = new JSONTokener(
																	result);
															JSONObject jsonObject = (JSONObject) commentsParser
																	.nextValue();
															String success = jsonObject
																	.getString("success");
															if ("true"
																	.equals(success)) {
																Message msg = new Message();
																msg.arg1 = 5;
																messageHandler
																		.sendMessage(msg);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}).start();
												Intent intent = new Intent(
														mContext,
														OrderSubCommentActivity.class);
												intent.putExtra("orderId",
														orderId);
												startActivity(intent);
											}
										}).setNegativeButton("取消", null);
						builder.show();

					}
				});
			} else if ("5".equals(status)) {
				// 已完成
				if ("5".equals(map.get("status"))) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("写评价");
					holder.payIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							final String orderId = tuiList.get(position).get(
									"id");

							Intent intent = new Intent(mContext,
									OrderSubCommentActivity.class);
							intent.putExtra("orderId", orderId);
							startActivity(intent);
						}
					});
				} else if ("6".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					// Status "6" hides both buttons.
					holder.payIcon.setVisibility(View.GONE);
				} else if ("7".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("退款中");
				} else if ("8".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("退款完成");
				} else if ("9".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("退款拒绝");
				} else if ("10".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("平台介入中");
				} else if ("11".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("退款完成");
				} else if ("12".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("退款拒绝");
				}
			} else if ("0".equals(status)) {
				// 全部
				if ("1".equals(rowStatus)) {
					// 待付款
					holder.statusTV.setText("等待买家付款");
					holder.upIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("付款");
					holder.payIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Map<String, String> map = tuiList.get(position);
							Intent intent = new Intent(mContext,
									QiangPayActivity.class);
							intent.putExtra("kind", "order");
							intent.putExtra("sourceId", map.get("id"));
							startActivityForResult(intent, 1);
						}
					});
				} else if ("2".equals(rowStatus)) {
					// 待发货
					holder.statusTV.setText("等待卖家发货");
					holder.upIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("提醒发货");
					holder.payIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Map<String, String> maps = tuiList.get(position);
							final String shopId = maps.get("shopId");
							final String orderId = maps.get("id");
							new Thread(new Runnable() {

								@Override
								public void run() {
									Map<String, String> map = new HashMap<String, String>();
									map.put("orderId", orderId);
									map.put("shopId", shopId);
									// 调用接口操作
									try {
										String result = CommantUtil
												.uploadSubmit(
														BuyRequestPath.remindSend,
														map,
														new ArrayList<>());
										Log.i("TTT", "result:" + result);
										JSONTokener commentsParser = new JSONTokener(
												result);
										JSONObject jsonObject = (JSONObject) commentsParser
												.nextValue();
										String success = jsonObject
												.getString("success");
										if ("true".equals(success)) {
											Message msg = new Message();
											msg.arg1 = 6;
											messageHandler.sendMessage(msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();

						}
					});
				} else if ("3".equals(rowStatus)) {
					// Cancelled orders show no buttons.
					holder.statusTV.setText("已取消");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.GONE);
				} else if ("4".equals(rowStatus)) {
					holder.statusTV.setText("已发货");
					holder.upIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("确认收货");
					holder.payIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							final String orderId = tuiList.get(position).get(
									"id");

							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext).setMessage("请在您收到商品后再确认收货！")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													new Thread(new Runnable() {

														@Override
														public void run() {
															Map<String, String> map = new HashMap<String, String>();
															map.put("orderId",
																	orderId);
															map.put("userId",
																	MainActivity.userid);
															// 调用接口操作
															try {
																String result = CommantUtil
																		.uploadSubmit(
																				BuyRequestPath.confirmOrder,
																				map,
																				new ArrayList<>());
																Log.i("TTT",
																		"result:"
																				+ result);
																JSONTokener commentsParser = new JSONTokener(
																		result);
																JSONObject jsonObject = (JSONObject) commentsParser
																		.nextValue();
																String success = jsonObject
																		.getString("success");
																if ("true"
																		.equals(success)) {
																	Message msg = new Message();
																	msg.arg1 = 5;
																	messageHandler
																			.sendMessage(msg);
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}).start();
													Intent intent = new Intent(
															mContext,
															OrderSubCommentActivity.class);
													intent.putExtra("orderId",
															orderId);
													startActivity(intent);
												}
											}).setNegativeButton("取消", null);
							builder.show();
						}
					});
				} else if ("5".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("写评价");
					holder.payIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							final String orderId = tuiList.get(position).get(
									"id");

							Intent intent = new Intent(mContext,
									OrderSubCommentActivity.class);
							intent.putExtra("orderId", orderId);
							startActivity(intent);
						}
					});
				} else if ("6".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.GONE);
				} else if ("7".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("退款中");
				} else if ("8".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("退款完成");
				} else if ("9".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("退款拒绝");
				} else if ("10".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("平台介入中");
				} else if ("11".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("退款完成");
				} else if ("12".equals(rowStatus)) {
					holder.statusTV.setText("已完成");
					holder.upIcon.setVisibility(View.GONE);
					holder.payIcon.setVisibility(View.VISIBLE);
					holder.payIcon.setText("退款拒绝");
				}
			}

			// Attached to every row, including rows where upIcon is hidden. It stores the row's id
			// in the shared orderId field, which the cancel request later reads.
			holder.upIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Map<String, String> map = tuiList.get(position);
					orderId=map.get("id");
					showCancelReasonDialog();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			/**
			 * Cached child views of one row. upIcon and payIcon are TextViews used as buttons.
			 */
			TextView shopTV, statusTV, timeTV, priceTV, upIcon, payIcon,orderNoTV;
			ImageView headImage, kindIcon;
		}
	}
	/**
	 * Shows a dialog that asks for a cancel reason. On the ok button, a non-empty reason is sent
	 * with the shared orderId and the user id to the cancel endpoint on a worker thread. A reply
	 * of "success" "true" posts arg1 4, which reloads the list.
	 */
	private void showCancelReasonDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The window's content is set after show(), because the dialog sets up its own content
		// when first shown and would replace content set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.social_alertdialog_changname);
		// Clearing this flag lets the soft keyboard open for the dialog's EditText.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView titleTV = (TextView) window.findViewById(R.id.title);
		titleTV.setText("请输入您取消订单的理由");
		final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);
		ok.setOnClickListener(new OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View arg0) {
				// Trimmed first, so a reason made only of spaces counts as empty and is rejected
				// with a toast.
				final String newName = ed_name.getText().toString().trim();
				if (TextUtils.isEmpty(newName)) {
					Toast.makeText(OrderManageActivity.this, "请填写原因", Toast.LENGTH_SHORT)
							.show();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							// orderId is read when the thread runs, so it is the id stored by the
							// most recent upIcon tap.
							map.put("orderId", orderId);
							map.put("userId", MainActivity.userid);
							map.put("reason", newName);
							// 调用接口操作
							try {
								String result = CommantUtil.uploadSubmit(
										BuyRequestPath.cancelOrder, map,
										new ArrayList<>());
								Log.i("TTT", "result:" + result);
								JSONTokener commentsParser = new JSONTokener(
										result);
								JSONObject jsonObject = (JSONObject) commentsParser
										.nextValue();
								String success = jsonObject
										.getString("success");

								if ("true".equals(success)) {
									Message msg = new Message();
									msg.arg1 = 4;
									messageHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

				// The dialog closes in both branches, including after the empty-reason toast, so
				// the buyer must tap the cancel icon again to retry.
				dlg.cancel();
			}
		});
	}
}
