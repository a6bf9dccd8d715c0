/*
 * Runs the shake screen. On start, a worker thread fetches recent wins and builds a ticker string,
 * which the handler shows after an arg1 == 2 message. Each shake detected by ShakeListener hides
 * the previous result, plays the shake animation, vibration and sound, stops the listener and runs
 * shakeRunnable. That request posts an arg1 == 1 message, and the handler then shows a no-result
 * image, a matched user card, points or a red packet according to resultType. It restarts the
 * listener unless onDestroy has set isClose; the type chosen in choose decides which kind of shake
 * is requested.
 */
package com.talrero.circle.shake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.circle.around.SelectableRoundedImageView;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.user.ShakeListener;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShakeNewActivity extends Activity {

	ShakeListener mShakeListener = null;
	Vibrator mVibrator;
	MediaPlayer mp;
	ImageView shakeImage;
	Animation shake;
	TextView aroundTV;
	TextView jifenTV;
	TextView saleTV;
	ImageView jiImage;
	ImageView nomeImage;
	SelectableRoundedImageView headImg;
	LinearLayout haveLayout;
	TextView nameTV;
	TextView contentTV;
	TextView rollingTV;
	AlphaAnimation alpha;
	/**
	 * Written by the shakeRunnable worker thread and read by the handler on the main thread after
	 * the arg1 == 1 message; shakeUsers stays null until a request succeeds.
	 */
	JSONArray shakeUsers;
	String resultType;
	String sendPoints;
	String sendRed;
	/**
	 * Set only in onDestroy, so a result message arriving after teardown does not restart the
	 * shake listener.
	 */
	boolean isClose = false;
	/**
	 * Sent as the "type" request parameter; defaults to "1", and choose switches it between "1"
	 * and "2".
	 */
	String type = "1";
	/**
	 * Ticker text built up by the startup worker; it starts empty and each fetched entry is
	 * appended to it.
	 */
	String rollingStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shake);

		// One player is created here, replayed on every shake and released in onDestroy.
		mp = MediaPlayer.create(this, R.raw.shake_sound_male);
		shake = AnimationUtils.loadAnimation(this, R.anim.home_item_shake);
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

		shakeImage = (ImageView) this.findViewById(R.id.shakeImage);
		aroundTV = (TextView) this.findViewById(R.id.aroundTV);
		jifenTV = (TextView) this.findViewById(R.id.jifenTV);
		saleTV = (TextView) this.findViewById(R.id.saleTV);
		jiImage = (ImageView) this.findViewById(R.id.jiImage);
		nomeImage = (ImageView) this.findViewById(R.id.nomeImage);
		haveLayout = (LinearLayout) this.findViewById(R.id.haveLayout);
		nameTV = (TextView) this.findViewById(R.id.nameTV);
		contentTV = (TextView) this.findViewById(R.id.contentTV);
		rollingTV = (TextView) this.findViewById(R.id.rollingTV);
		// All four corners are rounded to 10 dp.
		headImg = (SelectableRoundedImageView) this.findViewById(R.id.helloText);
		headImg.setCornerRadiiDP(10, 10, 10, 10);

		// Shared fade-in from transparent to opaque over 500 ms, attached to whichever result view
		// is shown.
		alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(500);

		// Fetches the first page of up to 20 recent wins off the main thread; any failure is only
		// logged and the ticker keeps its layout text.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("page", "1");
				map.put("pageSize", "20");
				try {
					String result = CommantUtil.uploadSubmit(RequestPath.getUserShakePath, map, new ArrayList<File>());
					Log.i("TTT", "result:" + result);
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					JSONArray list = jsonObject.getJSONArray("data");
					// An empty list sends no message, so rollingTV is never changed.
					if (list.length() > 0) {
						for (int i = 0; i < list.length(); i++) {
							JSONTokener commentsP = new JSONTokener(list.get(i).toString());
							JSONObject json = (JSONObject) commentsP.nextValue();

							String userName = json.getString("userName");
							String alias = json.getString("alias");
							String type = json.getString("type");
							String amount = json.getString("amount");
							// Alias wins over userName when it is non-empty after null-safe
							// formatting. Example: alias "Tom", type "1", amount "50" gives
							// "Tom抽中了50积分,", and any other type gives "Tom抽中了50元红包,".
							if (!"".equals(NullFomat.nullSafeString2(alias))) {
								rollingStr = rollingStr + alias + "抽中了";
							} else {
								rollingStr = rollingStr + userName + "抽中了";
							}
							if ("1".equals(type)) {
								rollingStr = rollingStr + amount + "积分";
							} else {
								rollingStr = rollingStr + amount + "元红包";
							}
							// Every entry ends with a comma, including the last one.
							rollingStr = rollingStr + ",";
						}

						// Views may only be touched on the main thread, so arg1 == 2 asks the
						// handler to copy rollingStr into rollingTV.
						Message msg = new Message();
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				// Clears the previous result before the new request starts.
				nomeImage.setVisibility(View.GONE);
				haveLayout.setVisibility(View.GONE);
				startAnim();
				// Stopping the listener ignores further shakes until the handler has shown this
				// result and restarted it.
				mShakeListener.stop();
				startVibrato();
				mp.start();
				new Thread(shakeRunnable).start();
			}

		});

	}

	public void startAnim() {

		// fillAfter keeps the image in the animation's end state once it finishes.
		shake.setFillAfter(true);
		shakeImage.startAnimation(shake);
	}

	// 开启震动
	public void startVibrato() {
		// Pattern alternates off and on, starting with off: wait 500 ms, vibrate 200 ms, wait 500
		// ms, vibrate 200 ms; -1 plays it once without repeating.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	/**
	 * Sends userId and the current type. The four result fields are written on this worker thread
	 * and read by the handler only after the arg1 == 1 message. A missing key throws, and then
	 * resultType is cleared and the message is still sent, so no view changes.
	 */
	Runnable shakeRunnable = new Runnable() {
		public void run() {

			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("type", type);

			try {
				// The request URL is RequestPath.url followed by the path JiaMiUtils returns for
				// the "getShakeInfoPath" key.
				String result = JiaMiCommantUtil.uploadSubmit(
						RequestPath.url
								+ new JiaMiUtils(ShakeNewActivity.this)
										.initPathDatas("getShakeInfoPath"), map, new ArrayList<File>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONObject data = jsonObject.getJSONObject("data");
				resultType = data.getString("resultType");

				sendPoints = data.getString("sendPoints");
				sendRed = data.getString("sendRed");
				shakeUsers = data.getJSONArray("shakeUsers");

				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				resultType = null;
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may update views;
	 * arg1 selects shake result (1) or ticker text (2).
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				// "0" shows only the no-result image, fading in.
				if ("0".equals(resultType)) {
					nomeImage.setVisibility(View.VISIBLE);
					nomeImage.setAnimation(alpha);
				} else if ("1".equals(resultType)) {
					// "1" shows the first user in shakeUsers as a card; an empty array falls back
					// to the no-result image without the fade.
					if (shakeUsers.length() > 0) {
						jiImage.setVisibility(View.GONE);
						headImg.setVisibility(View.VISIBLE);
						nomeImage.setVisibility(View.GONE);
						haveLayout.setVisibility(View.VISIBLE);
						haveLayout.setAnimation(alpha);
						try {
							JSONTokener commentsParser = new JSONTokener(shakeUsers.get(0).toString());
							JSONObject json = (JSONObject) commentsParser.nextValue();
							final String headImgs = json.getString("headImg");
							String userName = json.getString("userName");
							String alias = json.getString("alias");
							String signature = json.getString("signature");
							final String userId = json.getString("userId");
							// Alias is shown when non-empty after null-safe formatting; otherwise
							// userName is shown.
							if (!"".equals(NullFomat.nullSafeString2(alias))) {
								nameTV.setText(alias);
							} else {
								nameTV.setText(userName);
							}
							contentTV.setText(NullFomat.nullSafeString2(signature));
							ImageLoader.getInstance().displayImage(headImgs, headImg);
							// Tapping the card opens SimpleMessageActivity from the current user
							// to the matched userId.
							haveLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ShakeNewActivity.this, SimpleMessageActivity.class);
									intent.putExtra("userId", MainActivity.userid);
									intent.putExtra("targetUserId", userId);
									startActivity(intent);
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						nomeImage.setVisibility(View.VISIBLE);
						haveLayout.setVisibility(View.GONE);
					}
				} else if ("2".equals(resultType)) {
					// "2" shows a points card; sendPoints "20" gives name "20积分", while "0" shows
					// the no-result image instead.
					if (!"0".equals(sendPoints)) {
						jiImage.setImageResource(R.drawable.shake_jifen_icon);
						headImg.setVisibility(View.GONE);
						nomeImage.setVisibility(View.GONE);
						jiImage.setVisibility(View.VISIBLE);
						haveLayout.setVisibility(View.VISIBLE);
						haveLayout.setAnimation(alpha);
						// Turns off clicks so a listener left from an earlier user card does not
						// fire on the points card.
						haveLayout.setClickable(false);
						nameTV.setText(sendPoints + "积分");
						contentTV.setText("恭喜获得");
					} else {
						nomeImage.setVisibility(View.VISIBLE);
						nomeImage.setAnimation(alpha);
						haveLayout.setVisibility(View.GONE);
					}
				} else if ("3".equals(resultType)) {
					// "3" shows a red-packet card; sendRed "5" gives content "5元", while "0" shows
					// the no-result image instead.
					if (!"0".equals(sendRed)) {
						jiImage.setImageResource(R.drawable.shake_red_icon);
						headImg.setVisibility(View.GONE);
						nomeImage.setVisibility(View.GONE);
						jiImage.setVisibility(View.VISIBLE);
						haveLayout.setVisibility(View.VISIBLE);
						haveLayout.setAnimation(alpha);
						haveLayout.setClickable(false);
						nameTV.setText("恭喜发财");
						contentTV.setText(sendRed + "元");
					} else {
						nomeImage.setVisibility(View.VISIBLE);
						nomeImage.setAnimation(alpha);
						haveLayout.setVisibility(View.GONE);
					}
				}
				// Shake detection is re-armed after every result message, whatever resultType was,
				// unless the screen has been destroyed.
				if (!isClose) {
					mShakeListener.start();
				}

			} else if (msg.arg1 == 2) {
				// Ticker text from the startup request.
				rollingTV.setText(rollingStr);
			}
		}
	};

	public void back(View view) {
		finish();
	}

	/**
	 * Switches the request type and the tab highlight: the selected tab gets white text on red and
	 * the others red text with no background. saleTV only shows a dialog and leaves type
	 * unchanged.
	 */
	public void choose(View view) {
		switch (view.getId()) {
		case R.id.aroundTV:
			type = "1";
			aroundTV.setBackgroundResource(R.drawable.shake_btn_left);
			aroundTV.setTextColor(Color.parseColor("#ffffff"));
			jifenTV.setTextColor(Color.parseColor("#e74143"));
			jifenTV.setBackgroundResource(0);
			saleTV.setTextColor(Color.parseColor("#e74143"));
			saleTV.setBackgroundResource(0);
			break;

		case R.id.jifenTV:
			type = "2";
			aroundTV.setBackgroundResource(0);
			aroundTV.setTextColor(Color.parseColor("#e74143"));
			jifenTV.setTextColor(Color.parseColor("#ffffff"));
			jifenTV.setBackgroundColor(Color.parseColor("#e74143"));
			saleTV.setTextColor(Color.parseColor("#e74143"));
			saleTV.setBackgroundResource(0);
			break;

		case R.id.saleTV:
			new AlertDialog.Builder(this).setMessage("暂未开放，敬请期待！").setPositiveButton("确定", null).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking for analytics, paired with the calls in onPause.
		MobclickAgent.onPageStart("摇一摇");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("摇一摇");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops shake detection, cancels any vibration and releases the player, then sets isClose
		// so a late result message cannot restart the listener.
		mShakeListener.stop();
		mVibrator.cancel();
		mp.release();
		isClose = true;
		System.gc();
	}
}
