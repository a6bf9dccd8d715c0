/*
 * Drives the personal-center tab: it shows login state, profile details, cover image, point and
 * dating counts, and unread badges on the order rows, and routes each tapped row to its screen.
 * onCreateView binds the views first, and onActivityCreated then attaches the remaining listeners
 * and registers a receiver for push messages. Each onResume re-reads the "isLogin" preferences and
 * redraws the header. When a user id is present it starts a worker thread whose parsed counts
 * reach the views through mHandler. Most click targets first check the stored user id and show a
 * login-required dialog when it is empty.
 */
package com.talrero.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrero.buy.OrderManageActivity;
import com.talrero.gesture.GestureVerifyActivity;
import com.talrero.grzx.BgImageMainActivity;
import com.talrero.grzx.CaptureREMainActivity;
import com.talrero.grzx.MyDatingActivity;
import com.talrero.grzx.MyJoinActivity;
import com.talrero.grzx.MyRewordActivity;
import com.talrero.grzx.MySaveMainActivity;
import com.talrero.grzx.MySayActivity;
import com.talrero.grzx.PersonalMessageActivity;
import com.talrero.grzx.SettingsActivity;
import com.talrero.grzx.ShopDealActivity;
import com.talrero.grzx.wallet.MyWalletMainActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.ImageChick;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fragment that also acts as the single click listener for every row bound in onCreateView;
 * onClick tells them apart by view id.
 */
public class GrzxActivity extends Fragment implements View.OnClickListener {
	private ImageView headImage = null;
	private TextView usernameTV = null;
	/**
	 * These profile fields are public static, so they outlive any one fragment instance and hold
	 * whatever the latest onResume or click handler read from the "isLogin" preferences; an empty
	 * string means no one is logged in.
	 */
	public static String username = null;
	public static String userid = null;
	public static String headimg = null;
	public static String alias = null;
	private TextView jifenTV = null;
	private TextView myPushDating = null;
	private TextView myJoinDating = null;
	TextView mySendTV = null;
	TextView myReciedeTV = null;
	private SharedPreferences sp = null;
	int index = 1;
	/**
	 * Static badge views, bound in onCreateView and then toggled by refresh, onResume and
	 * MessageReceiver.
	 */
	public static ImageView qianIcon = null;
	public static ImageView tuiDian01 = null;
	LinearLayout linearLayout1; // 我加入的约会
	LinearLayout linearLayout2; // 我发起的约会
	LinearLayout sayLayout; // 我说的
	LinearLayout saveLayout;
	LinearLayout historyLayout; // 识别记录
	LinearLayout shangLayout; // 商城订单
	LinearLayout settingLayout; // 设置
	LinearLayout walletLayout; // 我的钱包
	LinearLayout zhongLayout; // 活动中奖
	LinearLayout yijiangLayout; // 意见反馈
	LinearLayout orderLayout; // 我的订单
	LinearLayout loginLayout; // 登录注册
	/**
	 * The four order-row badges are static, so MessageReceiver and onResume can reach them;
	 * tapping a row hides its own badge again.
	 */
	public static ImageView order01;
	public static ImageView order02;
	public static ImageView order03;
	public static ImageView order04;
	RelativeLayout orderLay01;
	RelativeLayout orderLay02;
	RelativeLayout orderLay03;
	RelativeLayout orderLay04;
	DisplayImageOptions options;
	/**
	 * Written by the worker thread in loadMessageRunnable and read by mHandler and the wallet
	 * click; each stays null until a fetch succeeds.
	 */
	String myPushDatingCount;
	String myJoinDatingCount;
	String totalPoint;
	String userMoney;
	private ImageView title_bg = null;
	public static int backImage;
	private ImageView sexImage = null;
	public static String backImageId = null;
	public static String uploadBackImage = null;
	public static String sex = null;
	private long touchTime;
	MessageReceiver receiver;
	/**
	 * ImageLoader.getInstance returns the library's shared singleton, so both fields refer to the
	 * same loader, one used for the cover and one for the avatar.
	 */
	protected ImageLoader imageLoader1 = ImageLoader.getInstance();
	protected ImageLoader imageLoader2 = ImageLoader.getInstance();

	/**
	 * 个人中心
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every findViewById result is kept in a field, and onActivityCreated, onResume and the
		// click handlers all rely on these being set before they run.
		View view = inflater.inflate(R.layout.activity_grzx, container, false);
		order01 = (ImageView) view.findViewById(R.id.order01);
		order02 = (ImageView) view.findViewById(R.id.order02);
		order03 = (ImageView) view.findViewById(R.id.order03);
		order04 = (ImageView) view.findViewById(R.id.order04);

		headImage = (ImageView) view.findViewById(R.id.profile_image);// 头像
		qianIcon = (ImageView) view.findViewById(R.id.qianIcon);// 签到打开钱袋
		sexImage = (ImageView) view.findViewById(R.id.imageView7);
		tuiDian01 = (ImageView) view.findViewById(R.id.tuiDian01);
		title_bg = (ImageView) view.findViewById(R.id.title_bg);
		usernameTV = (TextView) view.findViewById(R.id.username);
		jifenTV = (TextView) view.findViewById(R.id.textView1);
		myJoinDating = (TextView) view.findViewById(R.id.myJoinDating);
		myPushDating = (TextView) view.findViewById(R.id.myPushDating);
		mySendTV = (TextView) view.findViewById(R.id.mySendTV);
		myReciedeTV = (TextView) view.findViewById(R.id.myReciedeTV);
		loginLayout = (LinearLayout) view.findViewById(R.id.loginLayout);
		linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
		sayLayout = (LinearLayout) view.findViewById(R.id.sayLayout);
		saveLayout = (LinearLayout) view.findViewById(R.id.saveLayout);
		walletLayout = (LinearLayout) view.findViewById(R.id.walletLayout); // 钱包
		historyLayout = (LinearLayout) view.findViewById(R.id.historyLayout);
		zhongLayout = (LinearLayout) view.findViewById(R.id.zhongLayout); // 中奖
		yijiangLayout = (LinearLayout) view.findViewById(R.id.yijiangLayout); // 意见反馈
		shangLayout = (LinearLayout) view.findViewById(R.id.shangLayout); // 商城订单
		settingLayout = (LinearLayout) view.findViewById(R.id.settingLayout);
		orderLayout = (LinearLayout) view.findViewById(R.id.orderLayout); // 我的订单
		orderLay01 = (RelativeLayout) view.findViewById(R.id.orderLay01);
		orderLay02 = (RelativeLayout) view.findViewById(R.id.orderLay02);
		orderLay03 = (RelativeLayout) view.findViewById(R.id.orderLay03);
		orderLay04 = (RelativeLayout) view.findViewById(R.id.orderLay04);

		// Routing all of these rows to this fragment means any new row also needs a matching case
		// in onClick, or its taps do nothing.
		qianIcon.setOnClickListener(this);
		title_bg.setOnClickListener(this);
		linearLayout2.setOnClickListener(this);
		linearLayout1.setOnClickListener(this);
		sayLayout.setOnClickListener(this);
		saveLayout.setOnClickListener(this);
		walletLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		zhongLayout.setOnClickListener(this);
		yijiangLayout.setOnClickListener(this);
		shangLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		orderLay01.setOnClickListener(this);
		orderLay02.setOnClickListener(this);
		orderLay03.setOnClickListener(this);
		orderLay04.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set here rather than in onCreateView; it still depends on loginLayout and headImage
		// already being bound there, which the lifecycle order guarantees.
		loginLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		headImage.setOnClickListener(new View.OnClickListener() { // 修改个人信息

					@Override
					public void onClick(View v) {
						// Re-reads the user id at tap time instead of trusting the static field,
						// so a login made on another screen is seen here.
						sp = getActivity()
								.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
						userid = sp.getString("userid", "");
						if ("".equals(userid)) {
							new AlertDialog.Builder(getActivity())
									.setTitle("提示").setMessage("此功能需要先登录")
									.setPositiveButton("确定", null).show();
						} else {
							// 跳转修改个人信息
							Intent intent = new Intent(getActivity(),
									PersonalMessageActivity.class);
							intent.putExtra("userid", userid);
							startActivity(intent);
						}
					}
				});

		// The null check keeps the same receiver from being registered twice if onActivityCreated
		// runs again on this instance.
		if (receiver == null) {
			receiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			// A higher priority puts this receiver ahead of lower-priority receivers of the
			// ordered broadcast, and onReceive then aborts it so they do not get it.
			filter.setPriority(1003);
			filter.addAction(MESSAGE_RECEIVED_ACTION);
			getActivity().registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void refresh() {
		// Always clears MainActivity's tab dot, then shows the in-page dot only when
		// MainActivity.type is one of four values; any other value, including null, hides it.
		MainActivity.tuiDian2.setVisibility(View.GONE);
		if ("4_1_1".equals(MainActivity.type)) {
			tuiDian01.setVisibility(View.VISIBLE);
		} else if ("4_1_2".equals(MainActivity.type)) {
			tuiDian01.setVisibility(View.VISIBLE);
		} else if ("4_3".equals(MainActivity.type)) {
			tuiDian01.setVisibility(View.VISIBLE);
		} else if ("4_4".equals(MainActivity.type)) {
			tuiDian01.setVisibility(View.VISIBLE);
		} else {
			tuiDian01.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches a fresh SharedPreferences handle each resume, so values written elsewhere while
		// the fragment was paused are picked up.
		sp = null;
		sp = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		userid = sp.getString("userid", "");
		// The network fetch starts only for a logged-in user; a logged-out user keeps whatever
		// counts are already on screen.
		if (!"".equals(userid)) {
			new Thread(loadMessageRunnable).start();
		}
		refresh();
		username = sp.getString("username", "");
		userid = sp.getString("userid", "");
		headimg = sp.getString("headimg", "");
		alias = sp.getString("alias", "");
		backImageId = sp.getString("backImageId", "");
		sex = sp.getString("sex", "");
		uploadBackImage = sp.getString("uploadBackImage", "");
		// The cover choice is made in order: an uploaded image URL comes first, then a built-in
		// image by id, and when both are empty the layout's own image stays.
		backImageId = NullFomat.nullSafeString2(backImageId);
		if (!"".equals(NullFomat.nullSafeString2(uploadBackImage))) {
			imageLoader1.displayImage(uploadBackImage, title_bg, options);
		} else if (!"".equals(backImageId)) {
			// backImageId is 1-based and must be a decimal string within the array length; for
			// example "3" gives backImage 3 and shows ImageChick.imags[2].
			backImage = Integer.parseInt(backImageId);
			title_bg.setImageResource(ImageChick.imags[backImage - 1]);
		}
		// An empty user id switches the header to its logged-out form: the login/register row is
		// shown, and the name, sex icon and points are hidden.
		if ("".equals(userid)) {
			sexImage.setVisibility(View.GONE);
			usernameTV.setVisibility(View.GONE);
			jifenTV.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
		} else {
			sexImage.setVisibility(View.VISIBLE);
			// Only "0" picks the male icon; any other stored value, including an empty one, shows
			// the other icon.
			if ("0".equals(sex)) {
				sexImage.setImageResource(R.drawable.around_sex_man);
			} else {
				sexImage.setImageResource(R.drawable.around_sex_faman);
			}
			jifenTV.setVisibility(View.VISIBLE);
			// A non-empty alias is shown in place of the username.
			if (!"".equals(alias)) {
				usernameTV.setVisibility(View.VISIBLE);
				usernameTV.setText(alias);
			} else {
				usernameTV.setText(username);
				usernameTV.setVisibility(View.VISIBLE);
			}
			loginLayout.setVisibility(View.GONE);
			if (!"".equals(headimg)) {
				imageLoader2.displayImage(headimg, headImage, options);
			}
		}

		// Restores an order badge from a push type that MainActivity recorded; the badge keeps
		// coming back on every resume until tapping an order row resets MainActivity.pushType to
		// "".
		if ("pu_challenge_order_geted".equals(MainActivity.pushType)) {
			order01.setVisibility(View.VISIBLE);
		} else if ("pu_order_sended".equals(MainActivity.pushType)) { // 已发货订单
			order03.setVisibility(View.VISIBLE);
		} else if ("pu_order_finish".equals(MainActivity.pushType)) { // 已完成订单
			order04.setVisibility(View.VISIBLE);
		} else if ("pu_discuss_confirm".equals(MainActivity.pushType)) {
			order01.setVisibility(View.VISIBLE);
		} else if ("pu_remind_pay".equals(MainActivity.pushType)) { // 提醒支付
			order01.setVisibility(View.VISIBLE);
		}

		// Paired with onPageEnd in onPause, so Umeng analytics counts the time this page is in the
		// foreground.
		MobclickAgent.onPageStart("个人中心"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人中心");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws when the receiver is not registered, and any exception
			// from it is swallowed here.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		System.gc();
	}

	Runnable loadMessageRunnable = new Runnable() {
		@Override
		public void run() {
			// Sends MainActivity.userid, not this class's userid field, as the only parameter,
			// along with an empty file list.
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", MainActivity.userid);
			List<File> files = new ArrayList<File>();
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.grzxMessagePath, params, files);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				// The cast and the getString calls throw when the reply is not an object or lacks
				// a key; the catch below only logs, and the earlier counts stay as they were.
				JSONObject json = (JSONObject) commentsParser.nextValue();
				String res = json.getString("data");
				// "data" holds a JSON string that is parsed a second time, and nothing updates
				// when NullFomat reports it as empty.
				if (!"".equals(NullFomat.nullSafeString2(res))) {
					JSONTokener commentsP = new JSONTokener(res);
					JSONObject json1 = (JSONObject) commentsP.nextValue();
					myPushDatingCount = json1.getString("myPushDatingCount");
					myJoinDatingCount = json1.getString("myJoinDatingCount");
					totalPoint = json1.getString("totalPoints");
					userMoney = json1.getString("userMoney");
					// The worker thread only fills the fields; arg1 = 1 asks mHandler to push them
					// into the views on its own thread.
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only messages tagged arg1 == 1 by loadMessageRunnable update the views; the wallet
			// amount goes out through the wallet click's extras and is never shown here.
			if (msg.arg1 == 1) {
				jifenTV.setText("积分："
						+ NullFomat.nullSafeString(totalPoint) + "分");
				myPushDating.setText(myPushDatingCount);
				myJoinDating.setText(myJoinDatingCount);
			}
		}
	};

	/**
	 * 更换背景
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		// Positive button of the cover dialog raised by a tap on title_bg; it opens the background
		// picker.
		public void onClick(DialogInterface arg0, int arg1) {
			Intent intent = new Intent(getActivity(),
					BgImageMainActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 输入查询电话号码
	 */
	private void showNameAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.create();
		// The dialog is shown before its content view is replaced, because the window's content is
		// set up once show() runs.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.social_alertdialog_changname);
		// AlertDialog blocks the soft keyboard when its own content has no editable view, so the
		// flag is cleared to let ed_name take typing.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("请输入您要查询的电话号码");
		final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);
		ok.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				String newName = ed_name.getText().toString().trim();
				// Blank or whitespace-only input does nothing and leaves the dialog open;
				// otherwise the trimmed number is passed on and the dialog closes.
				if (!TextUtils.isEmpty(newName)) {
					Intent intent = new Intent(getActivity(),
							MyJoinActivity.class);
					intent.putExtra("telPhone", newName);
					startActivity(intent);
					dlg.cancel();
				}
			}
		});
	}

	/**
	 * 个人中心点击事件
	 */
	@Override
	public void onClick(View view) {
		// Rows that re-read the user id from preferences see a login made elsewhere at once, while
		// the others use the static userid from the last onResume or earlier click.
		switch (view.getId()) {
		case R.id.linearLayout1: // 约会
			if ("".equals(userid)) { // 未登录
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				// With no stored mobile number the user is asked to type one first; a null
				// mobilePhone does not equal "", so it goes to the else branch.
				if("".equals(MainActivity.mobilePhone)){
					showNameAlert();
				}else{
					Intent intent = new Intent(getActivity(),
							MyJoinActivity.class);
					intent.putExtra("telPhone", MainActivity.mobilePhone);
					startActivity(intent);
				}
			}
			break;
		case R.id.linearLayout2:
			if ("".equals(userid)) { // 未登录
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						MyDatingActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.saveLayout:
			sp = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE);
			userid = sp.getString("userid", "");
			if ("".equals(userid)) { // 未登录
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						MySaveMainActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.title_bg:
			if ("".equals(userid)) { // 未登录
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				new AlertDialog.Builder(getActivity())
						.setMessage("更换相册封面")
						.setPositiveButton("确定", listener)
						.setNegativeButton("取消", null).show();
			}
			break;
		case R.id.qianIcon: // 打开钱袋
			if ("".equals(userid)) { // 未登录
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						QianDaoDialogActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.orderLayout:
			sp = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE);
			userid = sp.getString("userid", "");
			if ("".equals(userid)) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						OrderManageActivity.class);
				// Each order entry opens OrderManageActivity with its own status code: this row
				// sends "0", and the four sub-rows send "1", "2", "4" and "5".
				intent.putExtra("status", "0");
				startActivity(intent);
			}
			break;
		case R.id.orderLay01:
			// The badge and MainActivity.pushType are cleared before the login check, so the next
			// onResume does not bring the badge back even if the user is not logged in.
			order01.setVisibility(View.GONE);
			MainActivity.pushType = "";
			sp = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE);
			userid = sp.getString("userid", "");
			if ("".equals(userid)) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						OrderManageActivity.class);
				intent.putExtra("status", "1");
				startActivity(intent);
			}
			break;
		case R.id.orderLay02:
			order02.setVisibility(View.GONE);
			MainActivity.pushType = "";
			sp = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE);
			userid = sp.getString("userid", "");
			if ("".equals(userid)) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						OrderManageActivity.class);
				intent.putExtra("status", "2");
				startActivity(intent);
			}
			break;
		case R.id.orderLay03:
			order03.setVisibility(View.GONE);
			MainActivity.pushType = "";
			sp = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE);
			userid = sp.getString("userid", "");
			if ("".equals(userid)) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						OrderManageActivity.class);
				intent.putExtra("status", "4");
				startActivity(intent);
			}
			break;
		case R.id.orderLay04:
			order04.setVisibility(View.GONE);
			MainActivity.pushType = "";
			sp = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE);
			userid = sp.getString("userid", "");
			if ("".equals(userid)) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						OrderManageActivity.class);
				intent.putExtra("status", "5");
				startActivity(intent);
			}
			break;
		case R.id.walletLayout:
			if ("".equals(userid)) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				// A saved gesture string sends the user to gesture verification first, and it
				// carries userMoney on to the wallet; an empty one opens the wallet directly.
				sp = getActivity().getSharedPreferences("gesture", Context.MODE_PRIVATE);
				String gesture = sp.getString("gestureNum", "");
				if ("".equals(gesture)) { // 未设置手势密码
					Intent intent = new Intent(getActivity(),
							MyWalletMainActivity.class);
					intent.putExtra("userMoney", userMoney);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							GestureVerifyActivity.class);
					intent.putExtra("gesture", gesture);
					intent.putExtra("userMoney", userMoney);
					startActivity(intent);
				}
			}
			break;
		case R.id.sayLayout:
			sp = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE);
			userid = sp.getString("userid", "");
			if ("".equals(userid)) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				Intent intent = new Intent(getActivity(), MySayActivity.class);
				startActivity(intent);
			}
			break;
		// Recognition history opens without any login check.
		case R.id.historyLayout: {
			Intent intent = new Intent(getActivity(),
					CaptureREMainActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.zhongLayout:
			if ("".equals(userid)) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						MyRewordActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.yijiangLayout: {
			Intent intent = new Intent(getActivity(),
					WebViewActivity.class);
			intent.putExtra("title", "意见反馈");
			// The feedback page URL carries MainActivity.userid as the userId query parameter.
			intent.putExtra("url",
					RequestPath.url + "/suggestion/toFaq?userId="
							+ MainActivity.userid);
			startActivity(intent);
			break;
		}
		case R.id.shangLayout: {
			Intent intent = new Intent(getActivity(),
					ShopDealActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.settingLayout:
			sp = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE);
			// Settings re-reads the user id here, like the save, say and order rows, before
			// deciding whether login is needed.
			userid = sp.getString("userid", "");
			if ("".equals(userid)) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("此功能需要先登录").setPositiveButton("确定", null)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						SettingsActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Must match the action of the ordered broadcast carrying push messages, and KEY_EXTRAS names
	 * the extra that holds their JSON body.
	 */
	public final String MESSAGE_RECEIVED_ACTION = "com.talrero.activity.jpush.MESSAGE_RECEIVED_ACTION";
	public final String KEY_EXTRAS = "extras";

	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborts before the action check, so this receiver stops the ordered broadcast from
			// reaching lower-priority receivers whatever the action.
			abortBroadcast();
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_EXTRAS);
				try {
					// The extras string must be a JSON object with a "pushType" key; a missing
					// extra, bad JSON or a missing key throws and is only logged.
					JSONObject json1 = new JSONObject(messge);
					String pushType = json1.getString("pushType");
					// Maps each push type to a badge: challenge orders, discussion confirmations
					// and pay reminders light order01, shipped orders light order03, and finished
					// orders and return replies light order04.
					if ("pu_challenge_order_geted".equals(pushType)) {
						order01.setVisibility(View.VISIBLE);
					}else if ("pu_order_sended".equals(pushType)) { // 已发货订单
						order03.setVisibility(View.VISIBLE);
					} else if ("pu_order_finish".equals(pushType)) { // 已完成订单
						order04.setVisibility(View.VISIBLE);
					} else if ("pu_discuss_confirm".equals(pushType)) {
						order01.setVisibility(View.VISIBLE);
					} else if ("pu_remind_pay".equals(pushType)) { // 提醒支付
						order01.setVisibility(View.VISIBLE);
					}else if ("pu_back_order_agree".equals(pushType)) { // 同意退货
						order04.setVisibility(View.VISIBLE);
					}else if ("pu_back_order_refuse".equals(pushType)) { // 拒绝退货
						order04.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
