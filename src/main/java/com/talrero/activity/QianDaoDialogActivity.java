/*
 * A dialog-styled sign-in screen that shows only the seven weekday markers and the sign-in button.
 * onCreate builds the Monday-to-Sunday date list, and each onResume starts a worker that fetches
 * the sign-in map and posts arg1 = 1 to messageHandler. Sign-in submission posts arg1 = 2 on
 * success or 3 with a message, and the points-explanation request posts arg1 = 4 with a URL. The
 * handler runs on the main thread, applies these results to the views, and drops any message that
 * arrives after onDestroy has nulled the lists.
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
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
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

/**
 * 弹出框样式签到
 */
public class QianDaoDialogActivity extends Activity {
	ImageView image01;
	ImageView image02;
	ImageView image03;
	ImageView image04;
	ImageView image05;
	ImageView image06;
	ImageView image07;
	TextView qiandaoBtn;
	/**
	 * Filled from the server response but never displayed in this screen.
	 */
	String totalPoint;
	/**
	 * Date string (yyyy-MM-dd) to sign-in flag; only "true" counts as signed.
	 */
	JSONObject weekSign;
	String isQian;
	String message;
	/**
	 * Monday-to-Sunday dates; index i corresponds to images.get(i) and signedMarkers[i].
	 */
	List<String> week = new ArrayList<String>();
	/**
	 * Handed to uploadSubmit as the file list; it stays empty.
	 */
	List<String> list = new ArrayList<String>();
	List<ImageView> images = new ArrayList<ImageView>();
	private static final int FIRST_DAY = Calendar.MONDAY;
	int[] signedMarkers = { R.drawable.red_01, R.drawable.red_02, R.drawable.red_03, R.drawable.red_04, R.drawable.red_05,
			R.drawable.red_06, R.drawable.red_07 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jcc_qian_main_dialog);
		initview();
		initWeek();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume refetches, so the markers reflect sign-ins made elsewhere.
		new Thread(loadSignState).start();
		MobclickAgent.onPageStart("个人中心签到");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started, under the same page name.
		MobclickAgent.onPageEnd("个人中心签到");
		MobclickAgent.onPause(this);
	}

	public void initview() {

		image01 = (ImageView) findViewById(R.id.image01);
		image02 = (ImageView) findViewById(R.id.image02);
		image03 = (ImageView) findViewById(R.id.image03);
		image04 = (ImageView) findViewById(R.id.image04);
		image05 = (ImageView) findViewById(R.id.image05);
		image06 = (ImageView) findViewById(R.id.image06);
		image07 = (ImageView) findViewById(R.id.image07);
		qiandaoBtn = (TextView) findViewById(R.id.qiandaoBtn);
		images.add(image01);
		images.add(image02);
		images.add(image03);
		images.add(image04);
		images.add(image05);
		images.add(image06);
		images.add(image07);
	}

	/**
	 * Example: on a Wednesday the list starts two days back, on Monday, and ends on the coming
	 * Sunday.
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
		// Moves backward until Monday, up to six days when today is Sunday.
		while (calendar.get(Calendar.DAY_OF_WEEK) != FIRST_DAY) {
			calendar.add(Calendar.DATE, -1);
		}
	}

	/**
	 * The nested "data" JSON string must hold totalPoint and weekSign; an empty string sends
	 * nothing.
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
				if (!"".equals(NullFomat.nullSafeString2(res))) {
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
	 * A "true" success flag sends arg1 = 2; anything else sends arg1 = 3 with the server's
	 * message, possibly "".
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
				// Fixed failure text shown by the arg1 = 3 branch when the request or parsing
				// throws.
				message = "签到失败";
				Message msg = new Message();
				msg.arg1 = 3;
				messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Built during construction on the main thread, so handleMessage may update views directly.
	 */
	@SuppressLint("SimpleDateFormat")
	private Handler messageHandler = new Handler() {

		// Weekday captured once, when the handler is created: Sunday = 1 through Saturday = 7.
		Calendar c = Calendar.getInstance();
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		int index = Integer.parseInt(mWay);

		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			// Returns early once onDestroy has cleared these references, so late results touch
			// nothing.
			if (images == null || week == null || signedMarkers == null) {
				return;
			}
			if (msg.arg1 == 1) {
				// Sets the button colour on every date; the check for today below overrides it, so
				// the final colour reflects today only.
				for (int i = 0; i < week.size(); i++) {
					try {
						isQian = weekSign.getString(week.get(i));
						if ("true".equals(isQian)) {
							images.get(i).setImageResource(signedMarkers[i]);
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_gray);
						} else {
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_orange);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 周日
				if ("1".equals(mWay)) {
					try {
						// On Sunday, 1 + 5 = 6 selects the last date of the week.
						String isQian = weekSign.getString(week.get(index + 5));
						if ("true".equals(isQian)) {
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_gray);
						} else {
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_orange);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 其他
					try {
						// Otherwise Monday (2) − 2 = 0 … Saturday (7) − 2 = 5, today's slot.
						String isQian = weekSign.getString(week.get(index - 2));
						if ("true".equals(isQian)) {
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_gray);
						} else {
							qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_orange);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if (msg.arg1 == 2) {
				Toast.makeText(QianDaoDialogActivity.this, "签到成功", Toast.LENGTH_SHORT).show();

				qiandaoBtn.setBackgroundResource(R.drawable.btn_circle_style_gray);
				if ("1".equals(mWay)) {
					// Marks only today's slot red, using the same weekday mapping.
					images.get(index + 5).setImageResource(signedMarkers[index + 5]);
				} else {
					images.get(index - 2).setImageResource(signedMarkers[index - 2]);
				}
			} else if (msg.arg1 == 3) {
				Toast.makeText(QianDaoDialogActivity.this, message, Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				// The URL delivered by openJiFen in msg.obj.
				String data = msg.obj.toString();
				Intent intent = new Intent(QianDaoDialogActivity.this, WebViewActivity.class);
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
		// A fresh thread for every tap; nothing blocks duplicate submissions.
		new Thread(submitSignIn).start();
	}

	public void openShake(View v) {
		Intent intent = new Intent(QianDaoDialogActivity.this, ShakeNewActivity.class);
		QianDaoDialogActivity.this.startActivity(intent);
	}

	public void openJiFen(View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				try {
					List<String> files = new ArrayList<String>();
					// Sends an empty parameter map; the page opens only when success is "true".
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

	// 积分兑换
	public void openJiFenShop(View v) {
		Intent intent = new Intent(QianDaoDialogActivity.this, WebViewActivity.class);
		intent.putExtra("title", "积分兑换");
		// The exchange page receives the user id in its query string.
		intent.putExtra("url", RequestPath.url + "/pointsExchange/toPointsExchange?userId=" + MainActivity.userid);
		intent.putExtra("kind", "shopJiFen");
		QianDaoDialogActivity.this.startActivity(intent);
	}

	public void close(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		image01.setImageResource(0);
		image02.setImageResource(0);
		image03.setImageResource(0);
		image04.setImageResource(0);
		image05.setImageResource(0);
		image06.setImageResource(0);
		image07.setImageResource(0);
		// Nulling the lists here is what the handler's guard detects.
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
