/*
 * Shows one group red packet's details: the sender's header, the top three claimers, how long the
 * packet took to empty, and a paged list of everyone who claimed. onCreate builds a header view
 * and attaches PublicAdapter to the pull-to-refresh list. It then starts a worker thread that
 * posts the packet id, user id and page number to the detail endpoint, parses the JSON into fields
 * and parentList, and signals handler h. Pulling up at the list end advances page and repeats the
 * request into parentList2. h merges either list into parentListAll, which the adapter reads
 * directly. A share board shares or copies a link built from the packet content and the result
 * text.
 */
package com.talrero.redpacket;

import android.app.Activity;
import android.content.ClipboardManager;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.grzx.wallet.MyBalanceActivity;
import com.talrero.model.RedPacketInfo;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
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
 * 群红包详情
 */
public class GroupPacketsShowNew extends Activity {

	/**
	 * visa01 is hidden when there is only one top claimer; visa02 is hidden whenever there are
	 * fewer than three.
	 */
	private TextView visa01, visa02;
	private TextView tv_get_money_second_name, tv_second_money_num,
			tv_third_money_num;

	/**
	 * data is the packet id from the intent extra "data", sent as redpacketId with every page
	 * request; kind "2" makes onCreate fill the header avatar and name from the extras.
	 */
	String data, kind;
	// ---------------------------头view
	ImageView headImage;
	TextView nameTV;
	TextView contentTV;
	TextView countTV;
	TextView unitTV;
	/**
	 * The current user's userGetAmount as text, written by the first-page thread and read by h on
	 * code 1; "0" or empty hides visableLayout.
	 */
	String amount;
	String content, datingSponsor;
	private String headImg;
	String getTime;
	ListView list;
	SharedPreferences sp;
	LinearLayout visableLayout;
	private ImageView profile_image_first, profile_image_second,
			profile_image_third;
	private TextView tv_get_money_first_name, tv_get_money_third_name,
			tv_first_money_num;
	private TextView tv_red_packet_result;
	/**
	 * 查到的红包内容
	 */
	private String getDetail;
	private String totalAmount;
	private String totalCount;
	/**
	 * Seconds as text; h parses it with Integer.parseInt and formats it through secToTime.
	 */
	private String finishConsumeSecond;
	private String alreadyGetCount;
	/**
	 * Written by the first-page thread; its length (1, 2 or 3) picks which top-claimer slots h
	 * fills and which it hides.
	 */
	private JSONArray firstThree;
	LinearLayout visableLayout_linearlayout_headimage_first;
	LinearLayout visableLayout_linearlayout_headimage_second;
	LinearLayout visableLayout_linearlayout_headimage_third;
	LinearLayout ly_first2third, ly_red_packet_finish;
	LinearLayout ly_you_get_money;

	/**
	 * 领取红包名单内容
	 */
	TextView tv_total_red_packet, tv_in_row_rule;
	/**
	 * 用户获得红包金额
	 */
	private String userGetAmount;
	/**
	 * 红包状态
	 */
	private String status;
	RedPacketInfo redInfo;

	/**
	 * parentListAll is the very list the adapter reads, so rows appear only after h appends to it
	 * and calls notifyDataSetChanged; parentList holds first-page rows, and parentList2 holds one
	 * later page and is cleared before each pull-up request.
	 */
	List<RedPacketInfo> parentListAll = new ArrayList<RedPacketInfo>();
	List<RedPacketInfo> parentList = new ArrayList<RedPacketInfo>();
	List<RedPacketInfo> parentList2 = new ArrayList<RedPacketInfo>();
	PublicAdapter adapter;
	private String userId;
	private String userName;
	// --------------分页
	int page = 1;
	private String alias;
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Inflates the header layout with no parent and stores every header widget in a field;
	 * onCreate calls it once, and it must run before h handles code 1 because h writes into these
	 * widgets.
	 */
	private View getheadView_new() {
		View view = LayoutInflater.from(GroupPacketsShowNew.this).inflate(
				R.layout.packet_chat_group_show_head_new, null);
		headImage = (ImageView) view.findViewById(R.id.profile_image);
		nameTV = (TextView) view.findViewById(R.id.datingSponsor);
		visa01 = (TextView) view.findViewById(R.id.visa01);
		visa02 = (TextView) view.findViewById(R.id.visa02);
		tv_red_packet_result = (TextView) view
				.findViewById(R.id.tv_red_packet_result);
		visableLayout_linearlayout_headimage_first = (LinearLayout) view
				.findViewById(R.id.linearlayout_headimage_first);
		visableLayout_linearlayout_headimage_second = (LinearLayout) view
				.findViewById(R.id.linearlayout_headimage_second);
		visableLayout_linearlayout_headimage_third = (LinearLayout) view
				.findViewById(R.id.linearlayout_headimage_third);
		ly_you_get_money = (LinearLayout) view
				.findViewById(R.id.ly_you_get_money);

		ly_first2third = (LinearLayout) view.findViewById(R.id.ly_first2third);
		ly_red_packet_finish = (LinearLayout) view
				.findViewById(R.id.ly_red_packet_finish);

		contentTV = (TextView) view.findViewById(R.id.textView7);
		countTV = (TextView) view.findViewById(R.id.countTV);
		unitTV = (TextView) view.findViewById(R.id.unitTV);
		profile_image_first = (ImageView) view
				.findViewById(R.id.profile_image_first);
		profile_image_second = (ImageView) view
				.findViewById(R.id.profile_image_second);
		profile_image_third = (ImageView) view
				.findViewById(R.id.profile_image_third);
		tv_get_money_first_name = (TextView) view
				.findViewById(R.id.tv_get_money_first_name);
		tv_get_money_second_name = (TextView) view
				.findViewById(R.id.tv_get_money_second_name);
		tv_get_money_third_name = (TextView) view
				.findViewById(R.id.tv_get_money_third_name);
		tv_first_money_num = (TextView) view
				.findViewById(R.id.tv_first_money_num);
		tv_second_money_num = (TextView) view
				.findViewById(R.id.tv_second_money_num);
		tv_third_money_num = (TextView) view
				.findViewById(R.id.tv_third_money_num);
		tv_red_packet_result = (TextView) view
				.findViewById(R.id.tv_red_packet_result);
		tv_total_red_packet = (TextView) view
				.findViewById(R.id.tv_total_red_packet);
		tv_in_row_rule = (TextView) view.findViewById(R.id.tv_in_row_rule);

		visableLayout = (LinearLayout) view.findViewById(R.id.visableLayout);

		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.packet_chat_group_show_new);
		Intent intent = getIntent();
		data = intent.getStringExtra("data");
		kind = intent.getStringExtra("kind");
		content = intent.getStringExtra("content");
		datingSponsor = intent.getStringExtra("datingSponsor");
		headImg = intent.getStringExtra("headImg");

		// ------------下拉刷新----------------------
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// The adapter gets parentListAll itself, so later addAll calls on that list reach it
		// without a new adapter.
		adapter = new PublicAdapter(this, parentListAll);
		list = mPullRefreshListView.getRefreshableView();
		View headview = getheadView_new();
		// The header is added before setAdapter, which older platform versions require; it
		// occupies the first list position, so adapter rows start below it.
		list.addHeaderView(headview);
		list.setAdapter(adapter);
		// Only kind "2" fills the avatar and sender name from the extras; otherwise they keep
		// their layout defaults.
		if ("2".equals(kind)) {
			ImageLoader.getInstance().displayImage(headImg, headImage);
			nameTV.setText(datingSponsor);
		}
		// First-page loader: the network call runs off the main thread, which only writes fields
		// and parentList and reports through h.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The user id comes from the "isLogin" preferences; a missing key sends an empty
				// string as getUserId.
				sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
				String userid = sp.getString("userid", "");
				Map<String, String> map = new HashMap<String, String>();
				map.put("redpacketId", data);
				map.put("getUserId", userid);
				map.put("page", page + "");
				map.put("pageSize", "10");
				try {
					// The URL is RequestPath.url plus the path JiaMiUtils resolves for
					// "redpacketdetailpath"; the empty list is passed as the third argument.
					String result = JiaMiCommantUtil.uploadSubmit(
							RequestPath.url
									+ new JiaMiUtils(GroupPacketsShowNew.this)
											.initPathDatas("redpacketdetailpath"),
							map, new ArrayList<String>());
					Log.e("红包详情取得的json", result);
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					// This local JSONObject named data shadows the packet-id field from here on;
					// the request map above already holds the id.
					JSONObject data = jsonObject.getJSONObject("data");
					amount = data.getString("userGetAmount");
					alreadyGetCount = data.getString("alreadyGetCount");
					totalCount = data.getString("totalCount");
					firstThree = data.getJSONArray("firstThree");
					totalAmount = data.getString("totalAmount");
					totalCount = data.getString("totalCount");
					finishConsumeSecond = data.getString("finishConsumeSecond");
					// Indexes 0 to 2 fill the first, second and third slot fields, and later
					// entries match no case. Each slot uses alias when nullSafeString2 leaves it
					// non-empty, otherwise userName.
					for (int i = 0; i < firstThree.length(); i++) {
						JSONTokener commentsP = new JSONTokener(firstThree
								.get(i).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						switch (i) {
						case 0:
							if (!"".equals(NullFomat.nullSafeString2(json
									.getString("alias")))) {
								first_name = json.getString("alias");
							} else {
								first_name = json.getString("userName");
							}

							first_head_image = json.getString("headImg");
							first_money = json.getString("amount");
							break;
						case 1:
							if (!"".equals(NullFomat.nullSafeString2(json
									.getString("alias")))) {
								second_name = json.getString("alias");
							} else {
								second_name = json.getString("userName");
							}
							second_head_image = json.getString("headImg");
							second_money = json.getString("amount");
							break;
						case 2:
							if (!"".equals(NullFomat.nullSafeString2(json
									.getString("alias")))) {
								third_name = json.getString("alias");
							} else {
								third_name = json.getString("userName");
							}
							third_head_image = json.getString("headImg");
							third_money = json.getString("amount");
							break;
						}
					}
					// Each getDetail entry becomes one RedPacketInfo. A missing key or an
					// unparsable getTime throws, so the catch sends code 4 and parentList is never
					// merged.
					JSONArray getedDetails = data.getJSONArray("getDetail");
					for (int i = 0; i < getedDetails.length(); i++) {
						JSONTokener commentsP = new JSONTokener(getedDetails
								.get(i).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						redInfo = new RedPacketInfo();
						String getUserName = json.getString("getUserName");
						String getUserAlias = json.getString("getUserAlias");
						String getTime = json.getString("getTime");
						// This local amount shadows the field, which keeps the user's own
						// userGetAmount.
						String amount = json.getString("amount");
						String getUserHeadImg = json.getString("getUserHeadImg");
						if (!"".equals(NullFomat.nullSafeString2(getUserAlias))) {
							redInfo.setUserName(getUserAlias);
						} else {
							redInfo.setUserName(getUserName);
						}
						// getTime is read as epoch milliseconds and only HH:mm in the device's
						// default time zone is kept, so claims on different days can show the same
						// time.
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						String date = sdf
								.format(new Date(Long.parseLong(getTime)));

						redInfo.setTime(date);
						redInfo.setAmount(amount);
						redInfo.setHeadImage(getUserHeadImg);
						parentList.add(redInfo);
					}
					// Sent last, after every field and parentList are filled, so h reads the
					// finished data on the main thread.
					Message msg = new Message();
					msg.arg1 = 1;
					h.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}

			}
		}).start();
		/*********************** 上拉加载更多数据 ***************************/
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");
					}

					public void onPullUpToRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");
						// Cleared on the main thread before the worker starts filling it; h
						// appends it to parentListAll on code 2.
						parentList2.clear();
						// Advanced before the thread starts so the request below reads the new
						// page number; h steps it back on code 5.
						page++;
						new Thread(new Runnable() {

							@Override
							public void run() {
								sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
								String userid = sp.getString("userid", "");
								Map<String, String> map = new HashMap<String, String>();
								map.put("redpacketId", data);
								map.put("getUserId", userid);
								map.put("page", page + "");
								map.put("pageSize", "10");
								try {
									String result = JiaMiCommantUtil
											.uploadSubmit(
													RequestPath.url
															+ new JiaMiUtils(
																	GroupPacketsShowNew.this)
																	.initPathDatas("redpacketdetailpath"),
													map,
													new ArrayList<String>());
									JSONTokener commentsParser = new JSONTokener(
											result);
									JSONObject jsonObject = (JSONObject) commentsParser
											.nextValue();
									JSONObject data = jsonObject
											.getJSONObject("data");

									JSONArray getedDetails = data
											.getJSONArray("getDetail");
									// An empty getDetail means there are no more rows: code 3 is
									// sent, nothing is appended and page stays advanced.
									if (getedDetails.length() > 0) {

										for (int i = 0; i < getedDetails
												.length(); i++) {
											JSONTokener commentsP = new JSONTokener(
													getedDetails.get(i)
															.toString());
											JSONObject json = (JSONObject) commentsP
													.nextValue();
											redInfo = new RedPacketInfo();
											String getUserName = json
													.getString("getUserName");
											String getUserAlias = json
													.getString("getUserAlias");
											String getTime = json
													.getString("getTime");
											String amount = json
													.getString("amount");
											String getUserHeadImg = json
													.getString("getUserHeadImg");
											if (!"".equals(NullFomat
													.nullSafeString2(getUserAlias))) {
												redInfo.setUserName(getUserAlias);
											} else {
												redInfo.setUserName(getUserName);
											}
											SimpleDateFormat sdf = new SimpleDateFormat(
													"HH:mm");
											String date = sdf.format(new Date(
													Long.parseLong(getTime)));
											redInfo.setTime(date);
											redInfo.setAmount(amount);
											redInfo.setHeadImage(getUserHeadImg);
											parentList2.add(redInfo);
										}
										Message msg = new Message();
										msg.arg1 = 2;
										h.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.arg1 = 3;
										h.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.arg1 = 5;
									h.sendMessage(msg);
								}

							}
						}).start();
					}
				});

	}

	/**
	 * Messages from the loader threads, keyed by arg1. A value of 1 means the first page is
	 * parsed: fill the header, then append parentList. A value of 2 means a later page: append
	 * parentList2. A value of 3 means a later page came back empty, 4 that the first page failed
	 * and 5 that a later page failed. Worker threads only write
	 * fields, and all view work happens here on the main thread.
	 */
	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				// 头部与list绑定
				tv_total_red_packet.setText("领取红包名单  ("+alreadyGetCount+"/"+totalCount+")");
				// The non-short-circuit | evaluates both tests; either "0" or empty text hides the
				// user's amount block.
				if("0".equals(amount)
						|("".equals(NullFomat.nullSafeString(amount)))){
					visableLayout.setVisibility(View.GONE);
				}else{
					visableLayout.setVisibility(View.VISIBLE);
				}

				// 前3个抢到红包的人线上和详细消费情况

				if (firstThree.length() > 0) {
					tv_total_red_packet.setVisibility(View.GONE);
					if (firstThree.length() == 1) {
						visa01.setVisibility(View.INVISIBLE);
						visa02.setVisibility(View.INVISIBLE);
						profile_image_second.setVisibility(View.INVISIBLE);
						tv_get_money_second_name.setVisibility(View.INVISIBLE);
						tv_second_money_num.setVisibility(View.INVISIBLE);
						profile_image_third.setVisibility(View.INVISIBLE);
						tv_get_money_third_name.setVisibility(View.INVISIBLE);
						tv_third_money_num.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(first_head_image,
								profile_image_first);
						tv_get_money_first_name.setText(first_name);
						tv_first_money_num.setText(first_money + "元");
					} else if (firstThree.length() == 2) {
						visa02.setVisibility(View.INVISIBLE);
						profile_image_third.setVisibility(View.INVISIBLE);
						tv_get_money_third_name.setVisibility(View.INVISIBLE);
						tv_third_money_num.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(first_head_image,
								profile_image_first);
						ImageLoader.getInstance().displayImage(
								second_head_image, profile_image_second);

						tv_get_money_first_name.setText(first_name);
						tv_get_money_second_name.setText(second_name);

						tv_first_money_num.setText(first_money + "元");
						tv_second_money_num.setText(second_money + "元");
					} else if (firstThree.length() == 3) {
						ImageLoader.getInstance().displayImage(first_head_image,
								profile_image_first);
						ImageLoader.getInstance().displayImage(
								second_head_image, profile_image_second);
						ImageLoader.getInstance().displayImage(third_head_image,
								profile_image_third);

						tv_get_money_first_name.setText(first_name);
						tv_get_money_second_name.setText(second_name);
						tv_get_money_third_name.setText(third_name);

						tv_first_money_num.setText(first_money + "元");
						tv_second_money_num.setText(second_money + "元");
						tv_third_money_num.setText(third_money + "元");

					}
					ly_first2third.setVisibility(View.VISIBLE);
					ly_red_packet_finish.setVisibility(View.VISIBLE);
					// Example: totalAmount "10", totalCount "5" and finishConsumeSecond "125" give
					// "共10元,5个红包2分5秒被抢完". Integer.parseInt throws NumberFormatException on text
					// that is not an integer.
					tv_red_packet_result.setText("共"+totalAmount+"元,"+totalCount+"个红包"+
							"" + secToTime(Integer.parseInt(finishConsumeSecond)) + "被抢完");
				} else {
					ly_first2third.setVisibility(View.GONE);
					ly_red_packet_finish.setVisibility(View.GONE);
				}
				
				contentTV.setText(content);
				// Rounded half-up to two places, so "3.456" shows "3.46" and "0.004" becomes
				// "0.00", which hides visableLayout. Non-numeric text makes BigDecimal throw
				// NumberFormatException.
				if (!"".equals(NullFomat.nullSafeString2(amount))) {
					BigDecimal bd = new BigDecimal(amount);
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
					if("0.00".equals(bd.toString())){
						visableLayout.setVisibility(View.GONE);
					}else{
					countTV.setText(bd.toString());
					}
				}
				// First-page rows are appended only after the header is filled; onRefreshComplete
				// ends any refresh indicator.
				parentListAll.addAll(parentList);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 2) {
				parentListAll.addAll(parentList2);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();

			} else if (msg.arg1 == 3) {
				Toast.makeText(GroupPacketsShowNew.this, "没有更多内容了",
						Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();

			} else if (msg.arg1 == 4) {
				Toast.makeText(GroupPacketsShowNew.this, "加载失败",
						Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 5) {
				page--;
				Toast.makeText(GroupPacketsShowNew.this, "加载失败",
						Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
			}
		}

	};

	/**
	 * The top-three slot values stay empty until the first page is parsed; the worker thread
	 * writes them and h reads them on code 1.
	 */
	private String first_name = "";
	private String second_name = "";
	private String third_name = "";
	private String first_head_image = "";
	private String second_head_image = "";
	private String third_head_image = "";
	private String first_money = "";
	private String second_money = "";
	private String third_money = "";

	/**
	 * Renders RedPacketInfo rows, reusing recycled views through ViewHolder, and reads mList live
	 * on every getCount and getView call.
	 */
	class PublicAdapter extends BaseAdapter {

		private Context mContext;
		private List<RedPacketInfo> mList;

		public PublicAdapter(Context context, List<RedPacketInfo> list) {
			this.mContext = context;
			this.mList = list;
		}

		/**
		 * Swaps the backing list reference without notifying; getCount and getView read the new
		 * list from then on.
		 */
		public void setmList(List<RedPacketInfo> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * getView reads mList by position directly and does not use getItem or getItemId.
		 */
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
			// A new row is inflated against parent without being attached, and its holder is
			// stored as the view tag; recycled rows reuse that holder instead of calling
			// findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.grzx_mywallet_item_new, parent, false);

				holder.nameTV = (TextView) convertView
						.findViewById(R.id.nameTV);
				holder.moneyTV = (TextView) convertView
						.findViewById(R.id.moneyTV);
				holder.timeTV = (TextView) convertView
						.findViewById(R.id.timeTV);
				holder.adapter_image = (ImageView) convertView
						.findViewById(R.id.adapter_image);
				holder.mainLayout = (RelativeLayout) convertView
						.findViewById(R.id.mainLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RedPacketInfo redInfo = mList.get(position);
			holder.nameTV.setText(redInfo.getUserName());
			// The amount text is shown with a "元" suffix, so "2.5" displays as "2.5元".
			holder.moneyTV.setText(redInfo.getAmount() + "元");
			holder.timeTV.setText(redInfo.getTime());
			ImageLoader.getInstance().displayImage(redInfo.getHeadImage(),
					holder.adapter_image);

			return convertView;
		}

		public class ViewHolder {
			TextView nameTV;
			TextView moneyTV;
			TextView timeTV;
			ImageView adapter_image;
			RelativeLayout mainLayout;
		}

	}
	/**
	 * 秒转换为日小时分钟
	 */

	public static String secToTime(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		// Zero or negative input returns "0秒".
		if (time <= 0)
			return "0秒";
		else {
			minute = time / 60;
			// Fewer than 60 whole minutes uses only minutes and seconds, and minutes are dropped
			// when there are none.
			if (minute < 60) {
				second = time % 60;
				if (minute < 1) {
					timeStr = unitFormat(second) + "秒";
				} else {
					timeStr = unitFormat(minute) + "分"
							+ unitFormat(second) + "秒";
				}
			} else {
				hour = minute / 60;
				// Days appear only when hours exceed 24, so exactly 86400 seconds gives
				// "24小时0分0秒".
				if (hour > 24) {
					int day = hour / 24;
					hour = hour % 24;
					minute = minute % 60;
					second = time - day * 24 * 3600 - hour * 3600 - minute * 60;
					timeStr = day + "天" + hour + "小时" + unitFormat(minute) + "分"
							+ unitFormat(second) + "秒";
				} else {
					minute = minute % 60;
					// Seconds come from subtracting whole hours and minutes, which equals time %
					// 60.
					second = time - hour * 3600 - minute * 60;
					timeStr = unitFormat(hour) + "小时" + unitFormat(minute) + "分"
							+ unitFormat(second) + "秒";
				}
			}
		}
		return timeStr;
	}

	/**
	 * Both branches give the plain decimal text with no padding: 5 gives "5" and 12 gives "12".
	 */
	public static String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10) {
			retStr = "" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}
		return retStr;
	}
	/**
	 * URL-encodes the text as UTF-8: a space becomes "+" and non-ASCII characters become percent
	 * escapes. On UnsupportedEncodingException it returns the raw text, and a null value becomes
	 * "null" through String.valueOf.
	 */
	private static String encodeParam(CharSequence s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(s);
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it just closes this screen.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Opens MyBalanceActivity on top of this screen, which stays in the back stack.
	 */
	public void openWallet(View v) {
		Intent intent = new Intent(this, MyBalanceActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// System.gc only asks the VM to collect; the VM may ignore the request.
		System.gc();

	}

	/**
	 * Shows a toast naming the platform when a share succeeds, fails or is cancelled.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(GroupPacketsShowNew.this, platform + " 分享成功啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(GroupPacketsShowNew.this, platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(GroupPacketsShowNew.this, platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// A null share_media means a custom board button was tapped; keyword "1" is the copy
			// button added in Share. The link embeds the encoded content and the result text,
			// which keeps its layout default until code 1 fills it.
			if (share_media == null) {
				if ("1".equals(snsPlatform.mKeyword)) {
					ClipboardManager cmb = (ClipboardManager) GroupPacketsShowNew.this
							.getSystemService(CLIPBOARD_SERVICE);
					cmb.setText("http://m.share-host.example/plugin/money_share/?title="
							+ encodeParam(content) + "&desc="
							+ encodeParam(tv_red_packet_result.getText()));
				}
			} else {
				UMImage image = new UMImage(GroupPacketsShowNew.this,
						R.drawable.logo);
				// A WEIXIN_CIRCLE share uses content as its title, while other platforms use a
				// fixed title; every platform gets the same link and logo image.
				if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
					new ShareAction(GroupPacketsShowNew.this)
							.setPlatform(share_media)
							.setCallback(umShareListener)
							.withTitle(content)
							.withText(content)
							.withTargetUrl(
									"http://m.share-host.example/plugin/money_share/?title="
											+ encodeParam(content)
											+ "&desc="
											+ encodeParam(tv_red_packet_result.getText()))
							.withMedia(image).share();
				} else {
					new ShareAction(GroupPacketsShowNew.this)
							.setPlatform(share_media)
							.setCallback(umShareListener)
							.withTitle("示例应用之红包")
							.withText(content)
							.withTargetUrl(
									"http://m.share-host.example/plugin/money_share/?title="
											+ encodeParam(content)
											+ "&desc="
											+ encodeParam(tv_red_packet_result.getText()))
							.withMedia(image).share();
				}
			}

		}
	};

	/**
	 * 打开分享面板
	 */
	public void Share(View v) {
		// Opens a board with five platforms plus a custom copy button keyed "1"; every tap goes to
		// shareBoardlistener.
		new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.addButton("share_copy", "1", "share_copy_icon", "")
				.setShareboardclickCallback(shareBoardlistener).open();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the share SDK receives the results of the platform screens it started.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
