/*
 * Shows one shop product and its comments, and lets the user pick a quantity for the cart.
 * onCreate starts getDetail on a worker thread, which fills fields and posts to messageHandler;
 * the handler then builds the list header, price, HTML description and any restored quantity on
 * the main thread. Pulling up at the list end runs getComment for the next page, staged in
 * parentList2 and appended to parentList by the handler. addAction and minusAction change count,
 * recompute the rounded total against startSendFee, and report the count by EventBus or on
 * searcIinfo depending on kind.
 */
package com.talrero.buy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.Data;
import com.talrero.circle.MyGridAdapter;
import com.talrero.circle.NoScrollGridView;
import com.talrero.model.UserImgs;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopProductDetailActivity extends Activity {

	/**
	 * Refreshable ListView taken from mPullRefreshListView once the detail arrives; the header is
	 * added to it then.
	 */
	ListView list;

	/**
	 * Stays null until the detail is handled; onPullUpToRefresh checks it so no comment page is
	 * requested before the first list exists.
	 */
	Comment_Item_list_adapter pubAdapter;

	/**
	 * Opens OrderChangePriceActivity; its visibility is driven by updateChangeButton and stays as
	 * laid out until that runs.
	 */
	TextView chageBtn;

	/**
	 * Header views below are assigned only in getheadView, so they are null until the detail
	 * message has been handled.
	 */
	ImageView productImage;
	TextView productName;
	TextView sellCountTV;
	TextView commentCountTV;
	TextView priceTV;
	TextView itemCount;

	ImageView add;

	ImageView minus;

	/**
	 * Backing list of pubAdapter; the adapter holds this same reference, so appending here and
	 * calling notifyDataSetChanged shows new rows.
	 */
	List<CommentInfo> parentList = new ArrayList<CommentInfo>();
	/**
	 * Staging list filled by getComment on its worker thread; it is cleared before each page
	 * request and copied into parentList only on the main thread.
	 */
	List<CommentInfo> parentList2 = new ArrayList<CommentInfo>();

	// 商品详情
	String name;
	/**
	 * Price as sent by the server; realPrice is the price after any limit-buy activity and is the
	 * one every total is computed from.
	 */
	String price;
	String realPrice;

	String productImages;
	String stock;
	String sendFee;
	String desc;
	String sellCount;
	String commentCount;
	String startSendFee;

	ImageView buyImg;
	TextView submit;
	/**
	 * Static, so each detail load overwrites the values held for every instance of this activity.
	 */
	public static String accId;
	public static String shopId;
	public static String lat;
	public static String lng;
	String targetUserId;
	String userNick;
	String ecsUserName;
	WebView webView;
	FrameLayout layoutWebView;

	/**
	 * Starts at 1 because the first comments arrive inside the detail reply; a pull-up increments
	 * it before requesting, so the first comment request asks for page 2.
	 */
	int page = 1;

	String productId;
	TextView countTV;
	TextView tui01;
	// 通过这个变量获取购物车的数量
	int count;

	/**
	 * info is the caller's model, posted on EventBus when kind is not "search"; searcIinfo is
	 * built from the detail reply and sent to the order screens when kind is "search".
	 */
	ProductInfoDetail info;
	ProductInfoDetail searcIinfo;

	String kind;

	/**
	 * Runs on a worker thread started in onCreate. It only fills fields and parentList, then posts
	 * arg1 = 1 so that all view work happens in messageHandler. If the reply is not "true" or any
	 * key is missing, arg1 = 5 is posted instead and the failure is shown.
	 */
	Runnable getDetail = new Runnable() {

		@Override
		public void run() {

			Map<String, String> map = new HashMap<String, String>();

			// Both requests depend on productId, which comes from the intent; a missing extra puts
			// null into the map.
			map.put("productId", productId);
			try {
				String uploadSubmit = CommantUtil.uploadSubmit(
						BuyRequestPath.getProductDetail, map,
						new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(uploadSubmit);
				// A reply that is not a JSON object throws ClassCastException here, which the
				// catch below turns into message 5.
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
					JSONObject data = jsonObject.getJSONObject("data");
					String id = data.getString("id");
					name = data.getString("name");
					productImages = data.getString("productImage");
					sellCount = data.getString("sellCount");
					commentCount = data.getString("commentCount");
					price = data.getString("price");
					desc = data.getString("desc");
					stock = data.getString("stock");

					JSONArray comments = data.getJSONArray("comments");
					for (int i = 0; i < comments.length(); i++) {
						JSONTokener commentsP = new JSONTokener(comments.get(i)
								.toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						String alias = json.getString("alias");
						String userName = json.getString("userName");
						String headImg = json.getString("headImg");
						String score = json.getString("score");
						String content = json.getString("content");

						CommentInfo info = new CommentInfo();
						// An empty alias falls back to userName; any missing key throws and fails
						// the whole detail, not just this comment.
						if (!"".equals(alias)) {
							info.setName(alias);
						} else {
							info.setName(userName);
						}
						info.setHeadImg(headImg);
						info.setScore(score);
						info.setContent(content);

						String addTime = json.getString("addTime");
						long time = new Date().getTime();
						// addTime is read as epoch milliseconds; a value that is not a number
						// throws and makes the detail fail. A negative age, from a time in the
						// future, lands in the last branch and shows "刚刚".
						long comTime = Long.parseLong(NullFomat
								.nullSafeString(addTime));
						// resTime is in milliseconds. The integer division floors, so
						// 90000000 ms shows "1天前". Anything older than a week is shown as "7天前".
						long resTime = time - comTime;
						// Same age buckets as the comment pages in getComment; keep both in step. Each lower
						// bound is inclusive.
						if (resTime >= DateUtils.WEEK_IN_MILLIS) {
							info.setTime("7天前");
						} else if (resTime >= DateUtils.DAY_IN_MILLIS && resTime < DateUtils.WEEK_IN_MILLIS) {
							info.setTime((resTime) / DateUtils.DAY_IN_MILLIS + "天前");
						} else if (resTime >= DateUtils.HOUR_IN_MILLIS && resTime < DateUtils.DAY_IN_MILLIS) {
							info.setTime((resTime) / DateUtils.HOUR_IN_MILLIS + "小时前");
						} else if (resTime >= DateUtils.MINUTE_IN_MILLIS && resTime < DateUtils.HOUR_IN_MILLIS) {
							info.setTime((resTime) / DateUtils.MINUTE_IN_MILLIS + "分钟前");
						} else if (resTime < DateUtils.MINUTE_IN_MILLIS) {
							info.setTime("刚刚");
						}

						// 这里获取到图片
						JSONArray files = json.getJSONArray("files");
						for (int j = 0; j < files.length(); j++) {
							JSONTokener cP = new JSONTokener(files.get(j)
									.toString());
							JSONObject json01 = (JSONObject) cP.nextValue();
							String smallFile = json01.getString("smallFile");
							UserImgs imag = new UserImgs();
							imag.setUrls(smallFile);
							info.getImages().add(imag);
						}

						// parentList is filled on this worker thread and is only read by the
						// handler after message 1, which is posted once the loop ends.
						parentList.add(info);
					}

					JSONObject shop = data.getJSONObject("shop");
					targetUserId = shop.getString("userId");
					userNick = shop.getString("name");
					ecsUserName = shop.getString("ecsUserName");
					startSendFee = shop.getString("startSendFee");
					sendFee = shop.getString("sendFee");
					shopId = shop.getString("id");
					accId = shop.getString("accId");
					lng = shop.getString("lng");
					lat = shop.getString("lat");
					// The price set here is the raw server price; the handler replaces it with
					// realPrice once the activity rules are applied.
					searcIinfo = new ProductInfoDetail();
					searcIinfo.setProductId(id);
					searcIinfo.setProductImage(productImages);
					searcIinfo.setName(name);
					searcIinfo.setPrice(price);

					searcIinfo.setStock(stock);

					String isJoinActivity = data.getString("isJoinActivity");
					searcIinfo.setIsJoinActivity(isJoinActivity);
					// Each limitBuy becomes one map; the handler and addAction read only the first
					// entry, so an "isJoinActivity" of "1" with an empty array makes them throw.
					if ("1".equals(isJoinActivity)) {

						JSONArray joinActivities = data
								.getJSONArray("joinActivities");
						for (int k = 0; k < joinActivities.length(); k++) {
							JSONTokener cp1 = new JSONTokener(joinActivities
									.get(k).toString());
							JSONObject json = (JSONObject) cp1.nextValue();
							JSONObject limitBuy = json
									.getJSONObject("limitBuy");
							String limitCount = limitBuy.getString("limitCount");
							String userJoinCount = limitBuy
									.getString("userJoinCount");
							String prices = limitBuy.getString("price");
							String percentPrice = limitBuy
									.getString("percentPrice");
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("limitCount", limitCount);
							maps.put("userJoinCount", userJoinCount);
							maps.put("prices", prices);
							maps.put("percentPrice", percentPrice);
							searcIinfo.getJoinActivities().add(maps);
						}
					}

					// arg1 codes for messageHandler: 1 means detail ready, 2 means a comment page
					// is staged in parentList2, 3 means the server returned an empty page, 5 means
					// the detail failed.
					Message msg = new Message();
					msg.arg1 = 1;
					messageHandler.sendMessage(msg);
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

	/**
	 * Requests page number page, ten comments per page. Entries are staged in parentList2 with
	 * message 2, an empty array sends 3, and a reply that is not "true" or any exception sends 4,
	 * which makes the handler step page back so the next pull asks for the same page again.
	 */
	Runnable getComment = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("productId", productId);
			map.put("page", page + "");
			map.put("pageSize", "10");
			try {
				String uploadSubmit = CommantUtil.uploadSubmit(
						BuyRequestPath.getProductComment, map,
						new ArrayList<>());

				JSONTokener commentsParser = new JSONTokener(uploadSubmit);

				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {

					JSONArray data = jsonObject.getJSONArray("data");
					// An empty array is taken as the end of the comments.
					if (data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							JSONTokener commentsP = new JSONTokener(data.get(i)
									.toString());
							JSONObject json = (JSONObject) commentsP
									.nextValue();
							String alias = json.getString("alias");
							String userName = json.getString("userName");
							String headImg = json.getString("headImg");
							String score = json.getString("score");
							String content = json.getString("content");

							CommentInfo info = new CommentInfo();
							if (!"".equals(alias)) {
								info.setName(alias);
							} else {
								info.setName(userName);
							}
							info.setHeadImg(headImg);
							info.setScore(score);
							info.setContent(content);

							String addTime = json.getString("addTime");
							long time = new Date().getTime();
							long comTime = Long.parseLong(NullFomat
									.nullSafeString(addTime));
							long resTime = time - comTime;
							// Same age buckets as in getDetail; for example an age of 3,000,000 ms
							// divides to 50 and shows "50分钟前".
							if (resTime >= DateUtils.WEEK_IN_MILLIS) {
								info.setTime("7天前");
							} else if (resTime >= DateUtils.DAY_IN_MILLIS
									&& resTime < DateUtils.WEEK_IN_MILLIS) {
								info.setTime((resTime) / DateUtils.DAY_IN_MILLIS + "天前");
							} else if (resTime >= DateUtils.HOUR_IN_MILLIS && resTime < DateUtils.DAY_IN_MILLIS) {
								info.setTime((resTime) / DateUtils.HOUR_IN_MILLIS + "小时前");
							} else if (resTime >= DateUtils.MINUTE_IN_MILLIS && resTime < DateUtils.HOUR_IN_MILLIS) {
								info.setTime((resTime) / DateUtils.MINUTE_IN_MILLIS + "分钟前");
							} else if (resTime < DateUtils.MINUTE_IN_MILLIS) {
								info.setTime("刚刚");
							}

							// 这里获取到图片
							JSONArray files = json.getJSONArray("files");
							for (int j = 0; j < files.length(); j++) {
								JSONTokener cP = new JSONTokener(files.get(j)
										.toString());
								JSONObject json01 = (JSONObject) cP
										.nextValue();
								String smallFile = json01.getString("smallFile");
								UserImgs imag = new UserImgs();
								imag.setUrls(smallFile);
								info.getImages().add(imag);
							}
							parentList2.add(info);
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
					msg.arg1 = 4;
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

	/**
	 * Created as a field during construction, so it is bound to the main thread's Looper and every
	 * view update from the two workers runs there.
	 */
	private Handler messageHandler = new Handler() {

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {

				// Both branches attach the header and adapter the same way; the only difference is
				// the "无" placeholder, which the adapter draws with every child view hidden so the
				// list has one row under the header.
				if (parentList.size() > 0) {
					// 评论列表处理
					pubAdapter = new Comment_Item_list_adapter(
							ShopProductDetailActivity.this, parentList);

					list = mPullRefreshListView.getRefreshableView();
					// The header is added before setAdapter, an order older ListView versions
					// require; getheadView also assigns the header views that the lines below
					// write to.
					list.addHeaderView(getheadView());
					list.setAdapter(pubAdapter);
				} else {
					CommentInfo info = new CommentInfo();
					info.setName("无");
					parentList.add(info);
					pubAdapter = new Comment_Item_list_adapter(
							ShopProductDetailActivity.this, parentList);

					list = mPullRefreshListView.getRefreshableView();
					list.addHeaderView(getheadView());
					list.setAdapter(pubAdapter);
				}

				ImageLoader.getInstance().displayImage(productImages,
						productImage);
				productName.setText(name);
				sellCountTV.setText("月售"+sellCount);
				commentCountTV.setText("评论"+commentCount);

				// With an activity, a "prices" other than "0" is a fixed price; otherwise
				// percentPrice is a percentage of the base price. For example price "20" and
				// percentPrice "80" give 0.8 × 20 = 16.0, shown as "¥ 16.0/瓶" and stored as
				// realPrice "16.0".
				if ("1".equals(searcIinfo.getIsJoinActivity())) {
					Map<String, String> maps = searcIinfo.getJoinActivities()
							.get(0);
					if (!"0".equals(maps.get("prices"))) {
						priceTV.setText("¥ "
								+ NullFomat.nullSafeString2(maps.get("prices"))
								+ "/瓶");
						realPrice = maps.get("prices");
						searcIinfo.setPrice(realPrice);
					} else {
						float parseFloat = Float.parseFloat(NullFomat
								.nullSafeString(searcIinfo.getPrice()));
						Float percentPrice = ((Float.parseFloat(maps
								.get("percentPrice"))) / 100) * parseFloat;
						priceTV.setText("¥ " + percentPrice + "/瓶");
						realPrice = percentPrice + "";
						searcIinfo.setPrice(realPrice);
					}
				} else {
					realPrice = price;
					searcIinfo.setPrice(realPrice);
					priceTV.setText("¥ " + price + "/瓶");
				}

				// desc is loaded as an HTML string with no base URL, so relative links in it have
				// nothing to resolve against.
				webView.loadDataWithBaseURL(null,
						NullFomat.nullSafeString2(desc), "text/html", "utf-8",
						null);

				// Restores the quantity the caller passed in, and gates the submit button as
				// addAction does. For example realPrice 16.0 × 3 = 48.0 against a startSendFee of
				// "50" leaves submit disabled.
				if (count > 0) {

					tui01.setVisibility(View.VISIBLE);
					minus.setVisibility(View.VISIBLE);
					itemCount.setVisibility(View.VISIBLE);

					tui01.setText(count + "");
					itemCount.setText(count + "");
					countTV.setText(Float.parseFloat(realPrice) * count + "");

					if (decimal(Float.parseFloat(realPrice) * count) < Float
							.parseFloat(startSendFee)) {
						submit.setBackgroundColor(Color.parseColor("#aeadad"));
						submit.setClickable(false);
					} else {
						submit.setBackgroundColor(Color.parseColor("#fc7301"));
						submit.setClickable(true);
						if (!"1".equals(searcIinfo.getIsJoinActivity())) {
							updateChangeButton(count);
						}
					}
				}
			} else if (msg.arg1 == 2) {

				// Appends the staged page to the list the adapter holds, then ends the pull-up
				// spinner.
				parentList.addAll(parentList2);
				pubAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();

			} else if (msg.arg1 == 3) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(ShopProductDetailActivity.this, "没有更多内容了",
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				// Undoes the increment made before the failed request, so the same page is
				// retried.
				page--;
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 5) {
				Toast.makeText(ShopProductDetailActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Inflates the product header and binds its views to fields; it is called once per handled
	 * detail message.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.buy_shop_product_detail_head, null);

		productName = (TextView) view.findViewById(R.id.productName);
		sellCountTV = (TextView) view.findViewById(R.id.sellCount);
		commentCountTV = (TextView) view.findViewById(R.id.commentCount);
		priceTV = (TextView) view.findViewById(R.id.priceTV);
		itemCount = (TextView) view.findViewById(R.id.itemCount);

		productImage = (ImageView) view.findViewById(R.id.imageView1);

		add = (ImageView) view.findViewById(R.id.add);

		minus = (ImageView) view.findViewById(R.id.minus);
		layoutWebView = (FrameLayout) view.findViewById(R.id.layoutWebView);

		// The WebView is built with the application context and placed in layoutWebView; onDestroy
		// destroys it.
		webView = new WebView(getApplicationContext());
		// 那个垂直的滚动栏不显示
		webView.setVerticalScrollBarEnabled(false);
		// 设置是否可以用js交互
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new webViewClient()); // 用自己的WebViewClient
														// 拦截各种url
		// 根据屏幕密度设置默认缩放
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int scale = dm.densityDpi;
		// Sets the default zoom by screen density: high uses FAR, medium uses MEDIUM, and every
		// other density uses CLOSE.
		if (scale == DisplayMetrics.DENSITY_HIGH) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (scale == DisplayMetrics.DENSITY_MEDIUM) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}

		layoutWebView.addView(webView);
		return view;
	}

	/**
	 * Loads each link the user follows inside the same WebView and returns true, so no other app
	 * is asked to open it.
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration in onCreate; the catch below also covers a webView that is still
		// null because the detail never arrived.
		Data.activitys.remove(this);
		try {
			webView.removeAllViews();
			webView.destroy();
			System.gc();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_shop_product_detail);

		// Registered in Data.activitys and removed again in onDestroy.
		Data.activitys.add(this);

		tui01 = (TextView) findViewById(R.id.tui01);
		countTV = (TextView) findViewById(R.id.countTV);
		submit = (TextView) findViewById(R.id.submit);
		chageBtn = (TextView) findViewById(R.id.chageBtn);
		Intent intent = getIntent();
		productId = intent.getStringExtra("productId");
		count = intent.getIntExtra("count", 0);

		kind = intent.getStringExtra("kind");
		info = (ProductInfoDetail) intent.getSerializableExtra("model");
		// The detail thread starts before the list listener is set; results reach the views only
		// through messageHandler.
		new Thread(getDetail).start();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// 上拉加载模式
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");
						if (pubAdapter == null) {
							mPullRefreshListView.onRefreshComplete();
							return;
						}
						// The staging list is emptied before page is advanced and the worker
						// started, so a page is never appended twice.
						parentList2.clear();
						page++;
						// 下拉到底部的时候进行请求
						new Thread(getComment).start();

					}
				});

		// Only the "search" kind sends searcIinfo and sendFee; other kinds pass just the kind
		// flags.
		chageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ShopProductDetailActivity.this,
						OrderChangePriceActivity.class);
				intent.putExtra("kind", "first");
				if ("search".equals(kind)) {
					intent.putExtra("type", "search");
					intent.putExtra("info", searcIinfo);
					intent.putExtra("sendFee", sendFee);
				}
				intent.putExtra("kinds", "1");
				startActivity(intent);
			}
		});

		// Same split as the change button: "search" passes searcIinfo and sendFee, every kind
		// passes "order".
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopProductDetailActivity.this,
						OrderSubmitActivity.class);

				if ("search".equals(kind)) {
					intent.putExtra("type", "search");
					intent.putExtra("info", searcIinfo);
					intent.putExtra("sendFee", sendFee);
				}
				intent.putExtra("kind", "order");
				startActivity(intent);
			}
		});
	}

	public void chatIcon(View v){}

	/**
	 * Analytics page tracking starts here and ends in onPause, so the two calls stay paired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("店铺商品详情页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("店铺商品详情页面");
		MobclickAgent.onPause(this);
	}

	/**
	 * count is raised first and rolled back if a limit is hit. The stock test counts > count - 1
	 * means the old count is below stock: with stock "3", going 2 to 3 passes and going 3 to 4
	 * fails, restoring 3 and showing the dialog. stock must be an integer string or parseInt
	 * throws.
	 */
	public void addAction(View v) {

		int counts = Integer.parseInt(stock);
		count++;
		if (counts > 0 && counts > (count - 1)) {
			if ("1".equals(searcIinfo.getIsJoinActivity())) {
				Map<String, String> infos = searcIinfo.getJoinActivities()
						.get(0);
				// The limit left is limitCount minus userJoinCount; with 5 and 4 that leaves 1, so
				// the first add passes and the second is refused with the toast.
				int canCount = Integer.parseInt(infos.get("limitCount"))
						- Integer.parseInt(infos.get("userJoinCount"));
				if (canCount > 0 && canCount > (count - 1)) {
					if (count > 0) {
						minus.setVisibility(View.VISIBLE);
						itemCount.setVisibility(View.VISIBLE);
						tui01.setVisibility(View.VISIBLE);
						itemCount.setText(count + "");
						tui01.setText(count + "");
						countTV.setText(decimal(Float.parseFloat(realPrice)
								* count)
								+ "");
						// The caller's model is posted with msg "加" and the new count so
						// subscribers can update their own cart; for "search" the count is only
						// kept on searcIinfo.
						if (!"search".equals(kind)) {
							info.setCartCount(count);
							info.setMsg("加");
							EventBus.getDefault().post(info);
						} else {
							searcIinfo.setCartCount(count);
						}

						if (decimal(Float.parseFloat(realPrice) * count) < Float
								.parseFloat(startSendFee)) {
							submit.setBackgroundColor(Color.parseColor("#aeadad"));
							submit.setClickable(false);
						} else {
							submit.setBackgroundColor(Color.parseColor("#fc7301"));
							submit.setClickable(true);
						}
					}
					// The fly-to-cart animation starts from the tapped view's window position
					// whenever the add is accepted.
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					buyImg = new ImageView(ShopProductDetailActivity.this);
					buyImg.setImageResource(R.drawable.lock_pattern_node_pressed);
					setAnim(buyImg, start_location);
				} else {
					count--;
					Toast.makeText(ShopProductDetailActivity.this,
							"不要太贪心哦，已经超出限购数量了！", Toast.LENGTH_SHORT).show();
				}
			} else {

				if (count > 0) {
					minus.setVisibility(View.VISIBLE);
					itemCount.setVisibility(View.VISIBLE);
					tui01.setVisibility(View.VISIBLE);
					itemCount.setText(count + "");
					tui01.setText(count + "");
					countTV.setText(decimal(Float.parseFloat(realPrice) * count)
							+ "");
					if (!"search".equals(kind)) {
						info.setCartCount(count);
						info.setMsg("加");
						EventBus.getDefault().post(info);
					} else {
						searcIinfo.setCartCount(count);
					}

					if (decimal(Float.parseFloat(realPrice) * count) < Float
							.parseFloat(startSendFee)) {
						submit.setBackgroundColor(Color.parseColor("#aeadad"));
						submit.setClickable(false);
					} else {
						submit.setBackgroundColor(Color.parseColor("#fc7301"));
						submit.setClickable(true);
						// Outside an activity, the change button is updated only once the total
						// reaches startSendFee; the activity branch above never calls it.
						updateChangeButton(count);
					}
				}
				int[] start_location = new int[2];
				v.getLocationInWindow(start_location);
				buyImg = new ImageView(ShopProductDetailActivity.this);
				buyImg.setImageResource(R.drawable.lock_pattern_node_pressed);
				setAnim(buyImg, start_location);
			}
		} else {
			count--;
			new AlertDialog.Builder(ShopProductDetailActivity.this)
					.setMessage("该商品库存不足，看看其他商品吧！")
					.setPositiveButton("确定", null).show();
		}
	}

	/**
	 * Shows chageBtn only once 2 or more items are chosen.
	 */
	public void updateChangeButton(int count) {
		if (count >= 2) {
			chageBtn.setVisibility(View.VISIBLE);
		} else {
			chageBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * count is lowered first; at zero or below the quantity controls hide and a count of 0 is
	 * reported.
	 */
	public void minusAction(View v) {
		count--;
		if (count > 0) {
			itemCount.setText(count + "");
			tui01.setText(count + "");
			countTV.setText(decimal(Float.parseFloat(realPrice) * count) + "");

			if (!"search".equals(kind)) {
				info.setCartCount(count);
				info.setMsg("减");
				EventBus.getDefault().post(info);
			} else {
				searcIinfo.setCartCount(count);
			}

		} else {
			minus.setVisibility(View.GONE);
			itemCount.setVisibility(View.GONE);
			tui01.setVisibility(View.GONE);
			countTV.setText("0");
			if (!"search".equals(kind)) {
				info.setCartCount(0);
				info.setMsg("减");
				EventBus.getDefault().post(info);
			} else {
				searcIinfo.setCartCount(0);
			}
		}

		// 计算 根据配送的起售额进行限定
		if (decimal(Float.parseFloat(realPrice) * count) < Float
				.parseFloat(startSendFee)) {
			submit.setBackgroundColor(Color.parseColor("#aeadad"));
			submit.setClickable(false);
			if (!"1".equals(searcIinfo.getIsJoinActivity())) {
				updateChangeButton(count);
			}
		} else if (decimal(Float.parseFloat(realPrice) * count) > 0) {
			submit.setBackgroundColor(Color.parseColor("#fc7301"));
			submit.setClickable(true);
			if (!"1".equals(searcIinfo.getIsJoinActivity())) {
				updateChangeButton(count);
			}
		} else {
			submit.setBackgroundColor(Color.parseColor("#aeadad"));
			submit.setClickable(false);
		}
	}

	/**
	 * Rounds to two decimals, half up, through the float's string form: 12.345 becomes "12.345",
	 * then 12.35. Totals are compared with startSendFee after this rounding.
	 */
	public float decimal(float s) {
		Float f = Float.parseFloat(new BigDecimal("" + s).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toString());
		return f;
	}

	/**
	 * Each call builds a fresh transparent overlay on the decor view, places the ball at
	 * start_location, and moves X linearly but Y with acceleration over 400 ms, so the path curves
	 * toward countTV.
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		// Each animation keeps its own overlay in layer, so it removes the right one even if a
		// later tap has already replaced anim_mask_layout.
		final ViewGroup layer = anim_mask_layout;
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		countTV.getLocationInWindow(end_location);
		// 这是购物车的位置，动画就是从之前得到的位置到这个购物车的位置

		// 计算位移
		int endX = -start_location[0] + end_location[0] - 70;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);

		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(400);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// The removal is posted rather than done inline, so the view tree is not changed
				// while the animation callback is still running.
				layer.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) getWindow().getDecorView()).removeView(layer);
					}
				});
			}
		});

	}

	private ViewGroup anim_mask_layout;

	private ViewGroup createAnimLayout() {
		// The overlay fills the whole window, so its origin matches window coordinates and margins
		// alone place the ball.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins set to the tapped view's window coordinates put the ball exactly over it inside
		// the full-window overlay.
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	// 返回键监听
	public void back(View v) {
		finish();
	}

	/**
	 * Renders parentList rows and reuses row views through ViewHolder tags; rows named "无" are the
	 * empty-list placeholder.
	 */
	class Comment_Item_list_adapter extends BaseAdapter {
		private Context context;
		private List<CommentInfo> commentList;
		private LayoutInflater inflater;

		public Comment_Item_list_adapter(Context context,
				List<CommentInfo> comments) {
			this.context = context;
			this.commentList = comments;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.comment_list_layout, null);
				holder.gridView = (NoScrollGridView) convertView
						.findViewById(R.id.gridView);
				holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
				holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
				holder.contentTV = (TextView) convertView
						.findViewById(R.id.contentTV);
				holder.headImg = (ImageView) convertView
						.findViewById(R.id.header_logo);
				holder.room_ratingbar = (RatingBar) convertView
						.findViewById(R.id.room_ratingbar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommentInfo commentInfo = commentList.get(position);
			if ("无".equals(commentInfo.getName())) {
				holder.nameTV.setVisibility(View.GONE);
				holder.contentTV.setVisibility(View.GONE);
				holder.timeTV.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.GONE);
				holder.room_ratingbar.setVisibility(View.GONE);
				holder.headImg.setVisibility(View.GONE);
			} else {

				holder.nameTV.setText(commentInfo.getName());
				holder.contentTV.setText(commentInfo.getContent());
				holder.timeTV.setText(commentInfo.getTime());

				if (commentInfo.getImages().size() > 0) {
					holder.gridView.setVisibility(View.VISIBLE);
					holder.gridView.setAdapter(new MyGridAdapter(commentInfo
							.getImages(), context));
				} else {
					holder.gridView.setVisibility(View.GONE);
				}

				// The score must be a numeric string or parseFloat throws; the placeholder never
				// reaches this line because it has no score.
				holder.room_ratingbar.setRating(Float.parseFloat(commentInfo
						.getScore()));
				ImageLoader.getInstance().displayImage(
						commentInfo.getHeadImg(), holder.headImg);
			}
			return convertView;
		}

		private final class ViewHolder {
			private TextView nameTV;
			private TextView timeTV;
			private TextView contentTV;
			private ImageView headImg;
			NoScrollGridView gridView;
			RatingBar room_ratingbar;
		}
	}
}
