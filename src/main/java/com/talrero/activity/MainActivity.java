/*
 * Runs the app's main screen: a five-tab bottom bar that swaps fragments inside one container, a
 * right-side ResideMenu, and badge views driven by push broadcasts. onCreate builds the tabs,
 * registers MessageReceiver, makes sure a negative random id exists under "9random", and installs
 * an IM forced-offline listener. onResume reloads the cached profile from the "isLogin"
 * preferences into static fields and, on the first resume that finds a username, runs the login
 * Runnable on a worker thread. That Runnable posts to handler h, which either logs into the IM
 * server (callback cb then sets the nickname and face URL) or clears the cached login and
 * finishes. Static counters and badge views are shared with other screens and are updated from the
 * lifecycle methods and the receiver.
 */
package com.talrero.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.talrero.buy.BlurImageUtils;
import com.talrero.buy.BuyWineMainActivity;
import com.talrero.cache.PushDbHelper;
import com.talrero.chat.ChatMainActivity;
import com.talrero.chat.FaceConversionUtil;
import com.talrero.chat.LocationApplication;
import com.talrero.chat.PushUtil;
import com.talrero.grzx.ShangWuActivity;
import com.talrero.jcctool.MakeBarCodeMainActivity;
import com.talrero.reside.ResideMenu;
import com.talrero.reside.ResideMenuItem;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends FragmentActivity {
	/**
	 * Starts at 2 because initView adds and shows the wine fragment and highlights buyImage/buyTV;
	 * onTabClicked hides fragments[tabIndex], so this must always name the fragment currently
	 * shown.
	 */
	private int tabIndex = 2;
	SharedPreferences sp = null;
	public static String headimg;
	public static String username;
	public static String userid;
	public static String userId;
	public static boolean isConflict = false;
	private static boolean isCurrentAccountRemoved = false;
	private ImageView[] imagebuttons;
	private TextView[] textviews;
	private Fragment[] fragments;
	public JccActivity jccFragment;
	private JzjActivity jzjFragment;
	private BuyWineMainActivity wineFragment;
	public ChatMainActivity chatFragment;
	private GrzxActivity grzxFragment;
	/**
	 * Static so the static openMore can reach it; onDestroy nulls it so the next activity's
	 * setUpMenu builds a fresh menu attached to itself.
	 */
	private static ResideMenu resideMenu;
	public static boolean isForeground = false;
	public static TextView tui;
	public static TextView chatTui;
	private ResideMenuItem barcodeItem;
	private ResideMenuItem rateAppItem;
	private ResideMenuItem businessItem;
	private ResideMenuItem shareRewardItem;
	private PushDbHelper helper;
	private SQLiteDatabase db;
	private String extras;
	private MessageReceiver mMessageReceiver;
	public static String uploadBackImage;
	public static String alias;
	public static String backImageId;
	public static String headimge = "";
	public static String noteImage = "";
	public static String type;
	public static String pushType = "";
	/**
	 * Incremented for push types "2_1" and "2_2" and shown as the text of tui whenever it is
	 * non-zero; onDestroy resets it to 0.
	 */
	public static int commentCount = 0;
	public static int noteCount = 0;
	public static int datingCount = 0;
	public static int friCount = 0;
	public static int pubCount = 0;
	protected static final String TAG = "MainActivity";
	public static ImageView tuiDian;
	public static ImageView tuiDian2;
	private String infoId;
	private String accId;
	public static String sex;
	public static String password;
	public static String mobilePhone;
	/**
	 * 当前选中的导航下标
	 */
	private int index;
	
	/**
	 * onResume and onPause show chatTui with this value when it is above 0 and hide it otherwise.
	 */
	public static int chatUnreadCount = 0;

	public static String tencentImSign;
	
	/**
	 * Only writes the text into chatTui and leaves its visibility alone; visibility follows
	 * chatUnreadCount in onResume/onPause. chatTui is assigned in initView, so this must not be
	 * called before onCreate.
	 */
	public void setMsgUnread(long noUnread){
		chatTui.setText(""+ noUnread);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView, so the receiver lives exactly from
		// onCreate to onDestroy.
		unregisterReceiver(mMessageReceiver);
		resideMenu = null;
		commentCount = 0;
		headimge = "";
		type = "";
		// bgBitmap stays null when headimg was empty or the download never finished, hence the
		// check before recycling.
		if (bgBitmap != null) {
			bgBitmap.recycle();
		}
		// 内存释放
		FaceConversionUtil.getInstace().release();
		System.gc();
	}

	@Override
	public void onCreate(Bundle arg) {
		super.onCreate(arg);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Must follow setContentView, because initView looks up every tab and badge view with
		// findViewById.
		initView();
		sp = getSharedPreferences("random", Context.MODE_PRIVATE);
		// The id is generated once and then reused across launches; a new one is made only when
		// the stored value is empty.
		userId = sp.getString("9random", "");
		if ("".equals(userId)) {
			// Math.random()*9+1 lies in [1,10); multiplying by 100000000 and casting gives a
			// nine-digit value that is then negated, e.g. 0.5 -> 5.5 -> 550000000 -> -550000000.
			int random = -(int) ((Math.random() * 9 + 1) * 100000000);
			userId = "" + random;
			Editor editor = sp.edit();
			editor.putString("9random", "" + random);
			editor.commit();
		}
		// Sets the isLogin flag in the "loginFile" preferences, a separate file from the "isLogin"
		// preferences that onResume reads.
		sp = getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("isLogin", true);
		editor.commit();
		// Loads the face expressions on a worker thread so the UI thread is not blocked; onDestroy
		// releases them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 缓存表情正则表达式至内存中
				FaceConversionUtil.getInstace().getFileText(MainActivity.this);
			}
		}).start();

		// 添加用户状态监听
		TIMManager.getInstance().setUserStatusListener(
				new TIMUserStatusListener() {
					@Override
					public void onForceOffline() {
						// 帐号被踢下线，跳转登录并清除登录信息
						Log.d(TAG, "receive force offline message");
						startActivity(new Intent(MainActivity.this,
								LoginActivity.class));
						// Clearing the "isLogin" file empties the cached username, so later
						// resumes read no credentials; setAlias("") also drops the push alias.
						sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
						sp.edit().clear().commit();
						setAlias("");
					}

					@Override
					public void onUserSigExpired() {
					};
				});
	}

	static public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isForeground = true;
		// Reloaded on every resume so profile changes made by other screens, such as a login, show
		// up in these static fields.
		sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		username = sp.getString("username", "");
		userid = sp.getString("userid", "");
		headimg = sp.getString("headimg", "");
		alias = sp.getString("alias", "");
		backImageId = sp.getString("backImageId", "");
		uploadBackImage = sp.getString("uploadBackImage", "");
		sex = sp.getString("sex", "");
		password = sp.getString("password", "");
		mobilePhone = sp.getString("mobilePhone", "");
		tencentImSign = sp.getString("tencentImSign", "");
		// isLoginFirst limits the background login to one run per activity instance, and only when
		// a cached username exists.
		if(isLoginFirst && !"".equals(username)){
			new Thread(login).start();
			isLoginFirst = false;
		}
		// Does nothing after the first call because resideMenu is then non-null.
		setUpMenu();
		if (commentCount == 0) {
			tui.setVisibility(View.GONE);
		} else {
			tui.setVisibility(View.VISIBLE);
			tui.setText("" + commentCount);
		}
		
		if(chatUnreadCount>0){
			chatTui.setVisibility(View.VISIBLE);
			chatTui.setText(String.valueOf(chatUnreadCount));
		}else{
			chatTui.setVisibility(View.GONE);
		}

		// Each of these five push types shows tuiDian2; because pushType is static, the dot comes
		// back after returning to this screen. Other values leave the dot as it is.
		if ("pu_challenge_order_geted".equals(pushType)) {
			tuiDian2.setVisibility(View.VISIBLE);
		} else if ("pu_order_sended".equals(pushType)) {
			tuiDian2.setVisibility(View.VISIBLE);
		} else if ("pu_order_finish".equals(pushType)) {
			tuiDian2.setVisibility(View.VISIBLE);
		} else if ("pu_discuss_confirm".equals(pushType)) {
			tuiDian2.setVisibility(View.VISIBLE);
		} else if ("pu_remind_pay".equals(pushType)) {
			tuiDian2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;
		// Repeats the badge sync from onResume so the badges match the counters while the screen
		// is in the background.
		if (commentCount == 0) {
			tui.setVisibility(View.GONE);
		} else {
			tui.setVisibility(View.VISIBLE);
			tui.setText("" + commentCount);
		}
		
		if(chatUnreadCount>0){
			chatTui.setVisibility(View.VISIBLE);
			chatTui.setText(String.valueOf(chatUnreadCount));
		}else{
			chatTui.setVisibility(View.GONE);
		}
	}

	public void initView() {
		jccFragment = new JccActivity();
		jzjFragment = new JzjActivity();
		wineFragment = new BuyWineMainActivity();
		chatFragment = new ChatMainActivity();
		grzxFragment = new GrzxActivity();
		// The array order defines the tab indices 0 to 4 used by onTabClicked and by the
		// receiver's checks (3 is chat, 4 is the personal tab).
		fragments = new Fragment[] { jccFragment, jzjFragment, wineFragment,
				chatFragment, grzxFragment };
		imagebuttons = new ImageView[5];
		imagebuttons[0] = (ImageView) findViewById(R.id.jccImage);
		imagebuttons[1] = (ImageView) findViewById(R.id.JzjImage);
		imagebuttons[2] = (ImageView) findViewById(R.id.buyImage);
		imagebuttons[3] = (ImageView) findViewById(R.id.chatImage);
		imagebuttons[4] = (ImageView) findViewById(R.id.GrzxImage);
		imagebuttons[2].setSelected(true);

		textviews = new TextView[5];
		textviews[0] = (TextView) findViewById(R.id.jccTV);
		textviews[1] = (TextView) findViewById(R.id.JzjTV);
		textviews[2] = (TextView) findViewById(R.id.buyTV);
		textviews[3] = (TextView) findViewById(R.id.chatTV);
		textviews[4] = (TextView) findViewById(R.id.GrzxTV);
		// 0xfffe8012 marks the selected label and 0xffacacac an unselected one, as onTabClicked
		// also applies.
		textviews[2].setTextColor(0xfffe8012);
		// 添加显示默认fragment
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container, wineFragment)
				.show(wineFragment).commit();
		tui = (TextView) findViewById(R.id.tui);
		chatTui = (TextView) findViewById(R.id.chatTui);
		tuiDian = (ImageView) findViewById(R.id.tuiDian);
		tuiDian2 = (ImageView) findViewById(R.id.tuiDian2);
		
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered at runtime with a high priority for the custom action only.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Every case sets index, hides the current fragment, adds the target if it isn't added yet,
	 * shows it, and moves the highlight. Example from tab 2 clicking chatLayout: hide
	 * wineFragment, add chatFragment on first use, show it, deselect imagebuttons[2], select [3],
	 * tabIndex = 3. Clicking the tab already shown skips the transaction and only resets the
	 * highlight.
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.jccLayout:
			index = 0;
			if (tabIndex != index) {
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(fragments[tabIndex]);
				if (!fragments[index].isAdded()) {
					trx.add(R.id.fragment_container, fragments[index]);
				}
				trx.show(fragments[index]).commit();
			}
			imagebuttons[tabIndex].setSelected(false);
			// 把当前tab设为选中状态
			imagebuttons[index].setSelected(true);
			textviews[tabIndex].setTextColor(0xffacacac);
			textviews[index].setTextColor(0xfffe8012);
			tabIndex = index;
			break;
		case R.id.JzjLayout:
			index = 1;
			if (tabIndex != index) {
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(fragments[tabIndex]);
				if (!fragments[index].isAdded()) {
					trx.add(R.id.fragment_container, fragments[index]);
				}
				trx.show(fragments[index]).commit();
			}
			imagebuttons[tabIndex].setSelected(false);
			// 把当前tab设为选中状态
			imagebuttons[index].setSelected(true);
			textviews[tabIndex].setTextColor(0xffacacac);
			textviews[index].setTextColor(0xfffe8012);
			tabIndex = index;
			break;
		case R.id.buyLayout:
			index = 2;
			if (tabIndex != index) {
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(fragments[tabIndex]);
				if (!fragments[index].isAdded()) {
					trx.add(R.id.fragment_container, fragments[index]);
				}
				trx.show(fragments[index]).commit();
			}
			imagebuttons[tabIndex].setSelected(false);
			// 把当前tab设为选中状态
			imagebuttons[index].setSelected(true);
			textviews[tabIndex].setTextColor(0xffacacac);
			textviews[index].setTextColor(0xfffe8012);
			tabIndex = index;
			break;
		case R.id.chatLayout:
			index = 3;
			if (tabIndex != index) {
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(fragments[tabIndex]);
				if (!fragments[index].isAdded()) {
					trx.add(R.id.fragment_container, fragments[index]);
				}
				trx.show(fragments[index]).commit();
			}
			imagebuttons[tabIndex].setSelected(false);
			// 把当前tab设为选中状态
			imagebuttons[index].setSelected(true);
			textviews[tabIndex].setTextColor(0xffacacac);
			textviews[index].setTextColor(0xfffe8012);
			tabIndex = index;
			break;
		// Opening the personal tab needs a logged-in user: with an empty userid, LoginActivity
		// starts and index and tabIndex stay unchanged. tuiDian2 is cleared in both cases.
		case R.id.GrzxLayout:
			tuiDian2.setVisibility(View.GONE);
			if ("".equals(MainActivity.userid)) {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				index = 4;
				if (tabIndex != index) {
					FragmentTransaction trx = getSupportFragmentManager()
							.beginTransaction();
					trx.hide(fragments[tabIndex]);
					if (!fragments[index].isAdded()) {
						trx.add(R.id.fragment_container, fragments[index]);
					}
					trx.show(fragments[index]).commit();
				}
				imagebuttons[tabIndex].setSelected(false);
				// 把当前tab设为选中状态
				imagebuttons[index].setSelected(true);
				textviews[tabIndex].setTextColor(0xffacacac);
				textviews[index].setTextColor(0xfffe8012);
				tabIndex = index;
			}
			break;
		default:
			break;
		}

	}

	private void setAlias(String alias) {
		// A null callback means the result of setting the alias is not observed.
		JPushInterface.setAlias(getApplicationContext(), alias, null);
	}

	/**
	 * resideMenu must be non-null, meaning after setUpMenu in onResume and before onDestroy. The
	 * alias is shown as the name when it is non-empty, otherwise the username.
	 */
	public static void openMore() {
		if (!"".equals(alias)) {
			resideMenu.setImage(alias, headimg);
		} else {
			resideMenu.setImage(username, headimg);
		}
		resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
	}

	/**
	 * Written by the download thread and read on the main thread only after mHandler receives its
	 * message; onDestroy recycles it.
	 */
	Bitmap bgBitmap;
	@SuppressLint("NewApi")
	private void setUpMenu() {
		if (resideMenu == null) {
			resideMenu = new ResideMenu(this);
			if(!"".equals(headimg)){
				// The download runs off the main thread because Android rejects network access on
				// it. On success it posts arg1 = 1 to mHandler, which blurs the image and sets it
				// as the menu background. On failure the exception is printed and no background is
				// set.
				new Thread(new Runnable() {
				    @Override
				    public void run() {
				    	try {
				    		URL myFileUrl = new URL(headimg);
							// 获得连接
							if (myFileUrl != null) {
								HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
								conn.setDoInput(true);
								conn.connect(); // 连接会话
								// 获得输入流
								InputStream inputStream = conn.getInputStream();
								bgBitmap = BitmapFactory
										.decodeStream(inputStream);
								inputStream.close();
								
								Message msg = new Message();
								msg.arg1 = 1;
								mHandler.sendMessage(msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
				}).start();
			}else{
				resideMenu.setBackgroundColor(Color.rgb(242, 123, 23));
			}
			
			// The menu is attached to this activity before its items are added.
			resideMenu.attachToActivity(this);
			resideMenu.setScaleValue(0.6f);

			barcodeItem = new ResideMenuItem(this, 0, "二维码制作");
			shareRewardItem = new ResideMenuItem(this, 0, "分享有奖");
			businessItem = new ResideMenuItem(this, 0, "商户合作");
			rateAppItem = new ResideMenuItem(this, 0, "软件评分");

			barcodeItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this,
							MakeBarCodeMainActivity.class);
					MainActivity.this.startActivity(intent);
				}
			});

			shareRewardItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this,
							ShareMainActivity.class);
					MainActivity.this.startActivity(intent);
				}
			});
			businessItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this,
							ShangWuActivity.class);
					MainActivity.this.startActivity(intent);
				}
			});
			rateAppItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no market app installed, startActivity throws; the catch shows a dialog
					// instead.
					try {
						Uri uri = Uri.parse("market://details?id=" + getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						new AlertDialog.Builder(MainActivity.this)
								.setMessage("您的手机还没有应用市场，请下载后再评分！")
								.setPositiveButton("确定", null).show();
					}
				}
			});

			resideMenu.addMenuItem(barcodeItem, ResideMenu.DIRECTION_RIGHT);
			resideMenu.addMenuItem(shareRewardItem, ResideMenu.DIRECTION_RIGHT);
			resideMenu.addMenuItem(businessItem, ResideMenu.DIRECTION_RIGHT);
			resideMenu.addMenuItem(rateAppItem, ResideMenu.DIRECTION_RIGHT);
		}
	}
	/**
	 * The time of the last back press that showed the exit toast; it starts at 0.
	 */
	private long touchTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bj;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses of back within 1500 ms exit. Example: a press at t=10000 shows the
			// toast; one at 11200 (1200 <= 1500) finishes; one at 12000 instead (2000 > 1500)
			// shows the toast again and restarts the window. Because touchTime starts at 0, the
			// first press always shows the toast.
			if ((System.currentTimeMillis() - touchTime) > 1500) {
				Toast.makeText(this, "再按一次退出程序", 1500).show();
				touchTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes back, so the default back handling never runs for this key.
			bj = true; 
		}else{ 
			bj = super.onKeyDown(keyCode, event); 
		} 
		return bj; 
	}

	Bundle bd = new Bundle();

	/**
	 * Must equal the action of the broadcast sent elsewhere; initView's filter and onReceive both
	 * use this instance field.
	 */
	public final String MESSAGE_RECEIVED_ACTION = "com.talrero.activity.jpush.MESSAGE_RECEIVED_ACTION";
	public final String KEY_TITLE = "title";
	public final String KEY_MESSAGE = "message";
	public final String KEY_EXTRAS = "extras";

	/**
	 * A non-static inner class, so it can write the activity's fields and update badge views;
	 * receivers registered without a handler run on the main thread.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				intent.getStringExtra(KEY_MESSAGE);
				// The extras are parsed as JSON; a malformed payload raises JSONException, which
				// the catch below prints.
				extras = intent.getStringExtra(KEY_EXTRAS);
				try {
					JSONObject extraJson = new JSONObject(extras);
					// Presence is tested on the raw text before calling getString; if getString
					// throws JSONException, the catch ends processing of this broadcast.
					if (extras.contains("headImage")) {
						headimge = extraJson.getString("headImage");
					}
					if (extras.contains("infoId")) {
						infoId = extraJson.getString("infoId");
					}
					if (extras.contains("accId")) {
						accId = extraJson.getString("accId");
					}
					if (extras.contains("pushType")) {
						pushType = extraJson.getString("pushType");
						if ("pu_challenge_order_geted".equals(pushType)) {
							tuiDian2.setVisibility(View.VISIBLE);
						} else if ("pu_order_sended".equals(pushType)) {
							tuiDian2.setVisibility(View.VISIBLE);
						} else if ("pu_order_finish".equals(pushType)) {
							tuiDian2.setVisibility(View.VISIBLE);
						} else if ("pu_discuss_confirm".equals(pushType)) {
							tuiDian2.setVisibility(View.VISIBLE);
						} else if ("pu_remind_pay".equals(pushType)) {
							tuiDian2.setVisibility(View.VISIBLE);
						}
					}
					// "2_1"/"2_2" raise commentCount; "3_1" raises noteCount and keeps headImage
					// in noteImage; "1_1" raises friCount. The "3_1" and "1_1" branches refresh
					// the chat fragment when it is the current tab (index 3). "2_0"/"4_0" swap tui
					// for tuiDian. "4_1_1", "4_1_2", "4_3" and "4_4" show tuiDian2 and refresh the
					// personal fragment when index is 4.
					if (extras.contains("type")) {
						type = extraJson.getString("type");
						if ("2_1".equals(type)) {
							commentCount += 1;
						} else if ("2_2".equals(type)) {
							commentCount += 1;
						} else if ("3_1".equals(type)) {
							noteCount += 1;
							if (extras.contains("headImage")) {
								noteImage = extraJson.getString("headImage");
							}
							if(index == 3){
								chatFragment.refresh();
							}
						} else if ("3_2".equals(type)) {
						} else if ("4_1".equals(type)) {
							
						} else if ("1_1".equals(type)) {
							friCount += 1;
							if(index == 3){
								chatFragment.refresh();
							}
						}else if("2_0".equals(type)){
							tui.setVisibility(View.GONE);
							tuiDian.setVisibility(View.VISIBLE);
						}else if("4_0".equals(type)){
							tui.setVisibility(View.GONE);
							tuiDian.setVisibility(View.VISIBLE);
						}else if("4_1_1".equals(type)){
							tuiDian2.setVisibility(View.VISIBLE);
							if(index == 4){
								grzxFragment.refresh();
							}
						}else if("4_1_2".equals(type)){
							tuiDian2.setVisibility(View.VISIBLE);
							if(index == 4){
								grzxFragment.refresh();
							}
						}else if("4_3".equals(type)){
							tuiDian2.setVisibility(View.VISIBLE);
							if(index == 4){
								grzxFragment.refresh();
							}
						}else if("4_4".equals(type)){
							tuiDian2.setVisibility(View.VISIBLE);
							if(index == 4){
								grzxFragment.refresh();
							}
						}
						// This sync runs after every type, so with commentCount 2 a "2_0" push
						// first hides tui and then shows it again with "2".
						if (commentCount == 0) {
							tui.setVisibility(View.GONE);
						} else {
							tui.setVisibility(View.VISIBLE);
							tui.setText("" + commentCount);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Filled by the login Runnable from the server response, then read by h and cb.
	 */
	String avater, userName, aliasss;
	private Handler h;

	/**
	 * Posts the cached username and password with empty lng/lat. When "success" is "true" it
	 * copies the profile fields and sends arg1 = 1 to h; otherwise it sends arg1 = 2. Network or
	 * parse exceptions are only printed and send nothing, so h takes neither branch.
	 */
	Runnable login = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userName", username);
			params.put("passWord", password);
			params.put("lng", "");
			params.put("lat", "");
			String loginResult;
			try {
				loginResult = CommantUtil.uploadSubmit(
						RequestPath.userloginPath, params,
						new ArrayList<>());
				JSONTokener jsonTokener = new JSONTokener(loginResult);
				// nextValue is cast to JSONObject; any other top-level value throws, which the
				// catch Exception handles.
				JSONObject jsonObject = (JSONObject) jsonTokener
						.nextValue();
				// 返回数据集
				String msg = jsonObject.getString("success");
				if ("true".equals(msg)) {
					JSONObject jsonObject2 = jsonObject
							.getJSONObject("data");
					userName = jsonObject2.getString("userName");
					avater = jsonObject2.getString("headimg");
					aliasss = jsonObject2.getString("alias");
					Message msgLogin = new Message();
					msgLogin.arg1 = 1;
					h.sendMessage(msgLogin);
				}else{
					Message msgLogin = new Message();
					msgLogin.arg1 = 2;
					h.sendMessage(msgLogin);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	boolean isLoginFirst = true;
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message message) {
			// Both checks are needed because onDestroy may have cleared resideMenu, or the stream
			// may not have decoded into a bitmap.
			if (message.arg1 == 1 && resideMenu != null && bgBitmap != null) {
				Drawable bd = BlurImageUtils.BoxBlurFilter(bgBitmap);
				resideMenu.setBackground(bd);
			}
		}
	};

	{// 动态代码块
		// Instance initializers run in textual order before the constructor body, so h is set long
		// before onResume starts the login Runnable that uses it.
		h = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// arg1 1 logs into the IM server as the server-returned userName with the cached
				// tencentImSign; the result goes to cb.
				if(message.arg1 == 1){
					// 登录IMserver
					TIMUser user = new TIMUser();
					user.setAccountType("YOUR_IM_ACCOUNT_TYPE");
					user.setAppIdAt3rd("YOUR_IM_APP_ID");
					user.setIdentifier(userName);
					
					TIMManager.getInstance().enableGroupInfoStorage(true);
					TIMManager.getInstance().login(1400010236, user, tencentImSign, cb);
				}else if(message.arg1 == 2){
					// arg1 2 means the server rejected the cached credentials: the login
					// preferences and push alias are cleared, push.db at the external storage root
					// is deleted, and the activity finishes.
					sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
					sp.edit().clear().commit();
					setAlias("");
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/push.db";
					File db = new File(path);
					db.delete();
					// 清除登录信息 退出
					MainActivity.this.finish();
				}
			}
		};
	}

	/**
	 * onError shows the IM error code and description in a toast. onSuccess stores the name and
	 * signature on the application, creates the PushUtil and MessageEvent instances, then sets the
	 * face URL and nickname from the login response.
	 */
	TIMCallBack cb = new TIMCallBack() {
		@Override
		public void onError(int i, String s) {
			Toast.makeText(MainActivity.this, "IMServer登录失败:"+i+":"+s, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess() {
			LocationApplication.getInstance().setUserName(userName);
			LocationApplication.getInstance().setUserSig(tencentImSign);
			PushUtil.getInstance();
			// 初始化消息监听
			MessageEvent.getInstance();
			
			// Both profile updates run after a successful IM login; their callbacks ignore the
			// outcome.
			TIMFriendshipManager.getInstance().setFaceUrl(avater, new TIMCallBack() {
				@Override
				public void onError(int code, String desc) {
					//错误码code和错误描述desc，可用于定位请求失败原因
				}

				@Override
				public void onSuccess() {
					//修改资料成功
				}
			});
			TIMFriendshipManager.getInstance().setNickName(aliasss, new TIMCallBack() {
				@Override
				public void onError(int code, String desc) {
					//错误码code和错误描述desc，可用于定位请求失败原因
				}

				@Override
				public void onSuccess() {
					//修改资料成功
				}
			});
		}
	};
}
