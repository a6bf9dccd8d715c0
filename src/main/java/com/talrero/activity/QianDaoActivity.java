/*
 * A sign-in screen that loads the user's sign-in state for the current Monday-to-Sunday week and
 * lets the user sign in for today. onCreate fills the profile header from static MainActivity
 * fields and builds the seven dates of the week. Each onResume starts a worker thread that fetches
 * the point total and the per-date sign-in map, then posts arg1 = 1 to messageHandler. The sign-in
 * button posts arg1 = 2 or 3, and the points-explanation link posts arg1 = 4. The handler runs on
 * the main thread and applies each result to the views, reading fields that the workers wrote.
 */
package com.talrero.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.circle.shake.ShakeNewActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.ImageChick;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QianDaoActivity extends Activity {

	ImageView headImage;
	ImageView sex;
	TextView username;
	TextView jifenTV;
	ImageView image01;
	ImageView image02;
	ImageView image03;
	ImageView image04;
	ImageView image05;
	ImageView image06;
	ImageView image07;
	ImageView qianshow;
	ImageView title_bg;
	TextView qiandaoBtn;
	/**
	 * One-based index into ImageChick.imags, parsed from MainActivity.backImageId when no uploaded
	 * background URL exists.
	 */
	public int backImage;
	String totalPoint;
	/**
	 * Maps a yyyy-MM-dd date string to its sign-in flag; the handler treats only the string "true"
	 * as signed.
	 */
	JSONObject weekSign;
	String isQian;
	/**
	 * Toast text for arg1 = 3, written by submitSignIn on its worker thread before it posts the
	 * message.
	 */
	String message;
	/**
	 * Seven yyyy-MM-dd dates from Monday to Sunday; position i lines up with images.get(i) and
	 * signedMarkers[i].
	 */
	List<String> week = new ArrayList<String>();
	/**
	 * Passed as the file list to every uploadSubmit call; nothing is ever added to it here.
	 */
	List<String> list = new ArrayList<String>();
	List<ImageView> images = new ArrayList<ImageView>();
	private static final int FIRST_DAY = Calendar.MONDAY;
	/**
	 * Marker drawables indexed by weekday position, 0 = Monday through 6 = Sunday.
	 */
	int[] signedMarkers = { R.drawable.red_01, R.drawable.red_02, R.drawable.red_03, R.drawable.red_04, R.drawable.red_05,
			R.drawable.red_06, R.drawable.red_07 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jcc_qian_main);
		initview();
		initWeek();
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// Refetches on every resume, so returning from another screen refreshes the points and the
		// week markers.
		new Thread(loadSignState).start();
		MobclickAgent.onPageStart("首页签到");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页签到");
		MobclickAgent.onPause(this);
	}

	public void initview() {
		headImage = (ImageView) findViewById(R.id.profile_image);
		sex = (ImageView) findViewById(R.id.imageView2);
		username = (TextView) findViewById(R.id.username);
		jifenTV = (TextView) findViewById(R.id.textView2);
		image01 = (ImageView) findViewById(R.id.image01);
		image02 = (ImageView) findViewById(R.id.image02);
		image03 = (ImageView) findViewById(R.id.image03);
		image04 = (ImageView) findViewById(R.id.image04);
		image05 = (ImageView) findViewById(R.id.image05);
		image06 = (ImageView) findViewById(R.id.image06);
		image07 = (ImageView) findViewById(R.id.image07);
		qianshow = (ImageView) findViewById(R.id.imageView3);
		title_bg = (ImageView) findViewById(R.id.title_bg);
		qiandaoBtn = (TextView) findViewById(R.id.qiandaoBtn);
		images.add(image01);
		images.add(image02);
		images.add(image03);
		images.add(image04);
		images.add(image05);
		images.add(image06);
		images.add(image07);

		// Shows the alias when it is non-empty, otherwise the account username.
		if (!"".equals(NullFomat.nullSafeString2(MainActivity.alias))) {
			username.setText(MainActivity.alias);
		} else {
			username.setText(MainActivity.username);
		}
		// Only "0" selects the male icon; every other value, including null, gets the other icon.
		if ("0".equals(NullFomat.nullSafeString2(MainActivity.sex))) {
			sex.setImageResource(R.drawable.around_sex_man);
		} else {
			sex.setImageResource(R.drawable.around_sex_faman);
		}
		// An uploaded background URL takes priority; otherwise a built-in image is chosen by the
		// one-based id, e.g. "3" gives imags[2].
		if (!"".equals(NullFomat.nullSafeString2(MainActivity.uploadBackImage))) {
			ImageLoader.getInstance().displayImage(MainActivity.uploadBackImage, title_bg);
		} else if (!"".equals(NullFomat.nullSafeString2(MainActivity.backImageId))) {
			backImage = Integer.parseInt(MainActivity.backImageId);
			title_bg.setImageResource(ImageChick.imags[backImage - 1]);
		}
		ImageLoader.getInstance().displayImage(MainActivity.headimg, headImage);
	}

	/**
	 * Anchors the calendar to this week's Monday, then records seven consecutive days; on a Sunday
	 * the list runs from the Monday six days earlier up to today.
	 */
	public void initWeek() {
		Calendar calendar = Calendar.getInstance();
		setToFirstDay(calendar);
		for (int i = 0; i < 7; i++) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			week.add(dateFormat.format(calendar.getTime()));
			calendar.add(Calendar.DATE, 1);
		}
	}

	/**
	 * 将日历调整到周一
	 */
	public void setToFirstDay(Calendar calendar) {
		// Steps back one day at a time until Monday, at most six steps, so a Sunday belongs to the
		// week that began the previous Monday.
		while (calendar.get(Calendar.DAY_OF_WEEK) != FIRST_DAY) {
			calendar.add(Calendar.DATE, -1);
		}
	}

	/**
	 * Posts userId to the show-state endpoint; "data" holds a nested JSON string with totalPoint
	 * and weekSign, and the handler is notified only when that string is non-empty.
	 */
	Runnable loadSignState = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.qianShowPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject json = (JSONObject) commentsParser.nextValue();
				String res = json.getString("data");
				if(!"".equals(NullFomat.nullSafeString2(res))){
					JSONTokener commentsP = new JSONTokener(res);
					JSONObject json2 = (JSONObject) commentsP.nextValue();
					totalPoint = json2.getString("totalPoint");
					weekSign = json2.getJSONObject("weekSign");
					Message msg = new Message();
					msg.arg1 = 1;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posts userId to the submit endpoint; the success flag chooses arg1 = 2 (signed) or 3 (toast
	 * the server message).
	 */
	Runnable submitSignIn = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.qianSubPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				// optString yields "" instead of throwing when the server omits "message", so the
				// toast may be empty.
				message = jsonObject.optString("message");
				if ("true".equals(NullFomat.nullSafeString2(success))) {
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
				// An exception also routes to arg1 = 3, with a fixed failure text in place of a
				// server message.
				message = "签到失败";
				Message msg = new Message();
				msg.arg1 = 3;
				messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so every message is handled
	 * there and can touch views.
	 */
	@SuppressLint("SimpleDateFormat")
	private Handler messageHandler = new Handler() {

        // Today's weekday is read once, when the handler is created, not per message: Sunday = 1,
        // Monday = 2 … Saturday = 7.
        Calendar c = Calendar.getInstance();
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        int index = Integer.parseInt(mWay);
        
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			// After onDestroy has nulled these lists, results that arrive late are dropped here.
			if (week == null || images == null) {
				return;
			}
			if (msg.arg1 == 1) {


				jifenTV.setText(NullFomat.nullSafeString(totalPoint)+"积分");
				// Marks each signed day, then sets the banner and button per day; the check for
				// today that follows decides their final state.
				for (int i = 0; i < week.size(); i++) {
					try {
						isQian = weekSign.getString(week.get(i));
						if ("true".equals(isQian)) {
							images.get(i).setImageResource(signedMarkers[i]);
							qianshow.setImageResource(R.drawable.qian_qiandao);
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_gray);
						} else {
							qianshow.setImageResource(R.drawable.qian_weiqiandao);
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_orange);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				//周日
				if("1".equals(mWay)){
					// Sunday: index 1 + 5 = 6, the last entry of week, which is today's date.
					try {
						String isQian = weekSign.getString(week.get(index+5));
						if ("true".equals(isQian)) {
							qianshow.setImageResource(R.drawable.qian_qiandao);
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_gray);
						} else {
							qianshow.setImageResource(R.drawable.qian_weiqiandao);
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_orange);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
				//其他
					try {
						// Other days: index − 2 maps Monday (2) to 0 and Saturday (7) to 5,
						// today's position in week.
						String isQian = weekSign.getString(week.get(index-2));
						if ("true".equals(isQian)) {
							qianshow.setImageResource(R.drawable.qian_qiandao);
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_gray);
						} else {
							qianshow.setImageResource(R.drawable.qian_weiqiandao);
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_orange);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} else if (msg.arg1 == 2) {
				Toast.makeText(QianDaoActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
				
				qianshow.setImageResource(R.drawable.qian_qiandao);
				qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_gray);
				// Adds 50 to the total loaded earlier, without fetching again; this needs
				// totalPoint to hold an integer string.
				jifenTV.setText((Integer.parseInt(NullFomat.nullSafeString(totalPoint))+50)+"积分");
				if("1".equals(mWay)){
					// Same weekday-to-position mapping as the load branch, so only today's marker
					// turns red.
					images.get(index+5).setImageResource(signedMarkers[index+5]);
				}else{
					images.get(index-2).setImageResource(signedMarkers[index-2]);
				}
			} else if (msg.arg1 == 3) {
				Toast.makeText(QianDaoActivity.this, message, Toast.LENGTH_SHORT).show();
			}else if (msg.arg1 == 4) {
				// obj carries the "data" string from openJiFen, used as the page URL.
				String data= msg.obj.toString();
				Intent intent = new Intent(QianDaoActivity.this, WebViewActivity.class);
				intent.putExtra("title", "积分说明");
				intent.putExtra("url", data);
				startActivity(intent);
			}
		}
	};

	public void back(View v) {
		finish();
	}

	public void QianSub(View v) {
		// Each tap starts a new thread, so quick repeated taps send repeated sign-in requests.
		new Thread(submitSignIn).start();
	}

	public void openShake(View v) {
		Intent intent = new Intent(QianDaoActivity.this, ShakeNewActivity.class);
		QianDaoActivity.this.startActivity(intent);
	}

	public void openJiFen(View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				try {
					List<String> files = new ArrayList<String>();
					// Sends no parameters; only a "true" success flag leads to the explanation
					// page, and failures are only logged.
					String result = CommantUtil.uploadSubmit(RequestPath.getPointPath, map, files);
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					String success = jsonObject.getString("success");
					String data = jsonObject.getString("data");
					if ("true".equals(success)) {
						Message msg = new Message();
						msg.arg1 = 4;
						msg.obj = data;
						messageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	//积分兑换
	public void openJiFenShop(View v) {
		Intent intent = new Intent(QianDaoActivity.this, WebViewActivity.class);
		intent.putExtra("title", "积分兑换");
		// The exchange page URL carries the current user id as a query parameter.
		intent.putExtra("url", RequestPath.url+"/pointsExchange/toPointsExchange?userId="+MainActivity.userid);
		intent.putExtra("kind", "shopJiFen");
		QianDaoActivity.this.startActivity(intent);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		title_bg.setBackgroundResource(0);
		sex.setImageResource(0);
		image01.setImageResource(0);
		image02.setImageResource(0);
		image03.setImageResource(0);
		image04.setImageResource(0);
		image05.setImageResource(0);
		image06.setImageResource(0);
		image07.setImageResource(0);
		qianshow.setImageResource(0);
		// The lists are nulled after clearing, which is the state the handler's null guard tests
		// for.
		list.clear();
		list = null;
		images.clear();
		images = null;
		signedMarkers = null;
		week.clear();
		week = null;
		System.gc();
	}
}
