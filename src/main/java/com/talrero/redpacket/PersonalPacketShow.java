/*
 * Shows one red packet exchanged between two users, from the sender's side or the receiver's side.
 * onCreate reads the packet id ("data") and the "own" flag from the intent and starts a worker
 * thread that posts to one of two endpoints and copies the reply's JSON values into the shared
 * String fields. The worker then sends a message whose arg1 picks how the handler fills the views
 * on the main thread. The fields are written before the message is sent, so the handler always
 * reads the values from the finished request.
 */
package com.talrero.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.grzx.wallet.MyBalanceActivity;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonalPacketShow extends Activity {

	ImageView headImg, myHead;
	TextView nameTV, contentTV, countTV, moneyTV, timeTV, getUser, noneTV;
	LinearLayout moneyLayout;
	RelativeLayout myLayout;
	/**
	 * Written only by the worker thread and read by the handler. After a failed request the fields
	 * stay null and the handler receives code 3, which does not read them.
	 */
	String data, own, headImgs, alias, userName, amount, desc, getTime, status;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.packet_chat_personal_show);

		Intent intent = getIntent();
		data = intent.getStringExtra("data");
		own = intent.getStringExtra("own");

		headImg = (ImageView) findViewById(R.id.profile_image);
		myHead = (ImageView) findViewById(R.id.profile_image2);
		nameTV = (TextView) findViewById(R.id.nameTV);
		contentTV = (TextView) findViewById(R.id.contentTV);
		countTV = (TextView) findViewById(R.id.countTV);
		getUser = (TextView) findViewById(R.id.getUser);
		moneyTV = (TextView) findViewById(R.id.moneyTV);
		timeTV = (TextView) findViewById(R.id.timeTV);
		noneTV = (TextView) findViewById(R.id.noneTV);
		moneyLayout = (LinearLayout) findViewById(R.id.moneyLayout);
		myLayout = (RelativeLayout) findViewById(R.id.myLayout);

		// Only the exact string "true" selects the sender branch. A missing extra (null) or any
		// other value falls through to the receiver branch.
		if ("true".equals(own)) {
			// Sender's view: load who received the packet
			new Thread(new Runnable() {
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("redpacketId", data);
					// The sender request sends the current user as "userId", while the receiver
					// branch sends it as "getUserId".
					map.put("userId", MainActivity.userid);
					try {
						JiaMiUtils mUtils = new JiaMiUtils(
								PersonalPacketShow.this);
						String path = mUtils.initPathDatas("getHxSinglePath");
						String api_path = RequestPath.url + path;

						String reslut = JiaMiCommantUtil.uploadSubmit(
								api_path, map,
								new ArrayList<>());

						JSONTokener commentsParser = new JSONTokener(reslut);
						JSONObject jsonObject = (JSONObject) commentsParser
								.nextValue();
						// getJSONObject and getString throw if a key is missing, so any incomplete
						// reply ends in the catch block and posts code 3.
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");

						headImgs = jsonObject2.getString("getUserHeadImg");// 图像
						alias = jsonObject2.getString("getUserAlias");// 昵称
						userName = jsonObject2.getString("getUserName");// 用户名
						amount = jsonObject2.getString("amount");// 金额
						desc = jsonObject2.getString("desc");// 说明
						getTime = jsonObject2.getString("getTime");// 领取时间
						// The status is read only in this branch, and only code 2 in the handler
						// uses it.
						status = jsonObject2.getString("status"); // 红包状态

						Message msg = new Message();
						// 2 tells the handler to use the sender layout, 1 the receiver layout, and 3 a
						// failed load.
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}
			}).start();
		} else {

			// Receiver's view: load who sent the packet
			new Thread(new Runnable() {
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("redpacketId", data);
					map.put("getUserId", MainActivity.userid);
					try {
						JiaMiUtils mUtils = new JiaMiUtils(
								PersonalPacketShow.this);
						String path = mUtils.initPathDatas("hxGetSinglePath");
						String api_path = RequestPath.url + path;

						String reslut = JiaMiCommantUtil.uploadSubmit(
								api_path, map,
								new ArrayList<>());

						JSONTokener commentsParser = new JSONTokener(reslut);
						JSONObject jsonObject = (JSONObject) commentsParser
								.nextValue();
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("data");
						// The receiver reply nests the sender's details one level deeper, under
						// data.red, while the sender reply keeps them directly under data.
						JSONObject jsonObject3 = jsonObject2
								.getJSONObject("red");

						headImgs = jsonObject3.getString("headImg");// 图像
						alias = jsonObject3.getString("alias");// 昵称
						userName = jsonObject3.getString("userName");// 用户名
						amount = jsonObject3.getString("amount");// 金额
						desc = jsonObject3.getString("desc");// 说明
						getTime = jsonObject3.getString("getTime");// 领取时间

						Message msg = new Message();
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * Closes the screen without affecting the worker thread, which may still post to the handler.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Opens the current user's balance screen on top of this one.
	 */
	public void openWallet(View view) {
		Intent intent = new Intent(this, MyBalanceActivity.class);
		startActivity(intent);
	}

	/**
	 * Built without an explicit Looper during activity construction, so it runs on the main thread
	 * and can safely touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				ImageLoader.getInstance().displayImage(headImgs, headImg);
				// The title uses the alias when it is non-empty and otherwise the user name, for
				// example alias "Tom" gives "Tom的红包".
				if (!"".equals(NullFomat.nullSafeString2(alias))) {
					String name = alias + "的红包";
					nameTV.setText(name);
				} else {
					String name = userName + "的红包";
					nameTV.setText(name);
				}
				contentTV.setText(desc);
				if (!"".equals(NullFomat.nullSafeString2(amount))) {
					// The amount must parse as a decimal. Rounding half-up to two places turns "5"
					// into "5.00" and "12.345" into "12.35".
					BigDecimal bd = new BigDecimal(amount);
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
					countTV.setText(bd.toString());
					moneyTV.setText(bd.toString() + "元");
				}
				// In the receiver layout the lower row is the current user, taken from
				// MainActivity's static fields rather than from the reply.
				ImageLoader.getInstance().displayImage(MainActivity.headimg, myHead);
				if (!"".equals(MainActivity.alias)) {
					getUser.setText(MainActivity.alias);
				} else {
					getUser.setText(MainActivity.username);
				}

				if (!"".equals(NullFomat.nullSafeString2(getTime))) {
					// getTime is read as epoch milliseconds and shown as the hour and minute in
					// the device's default time zone.
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					String d = sdf.format(new Date(Long.parseLong(getTime)));
					timeTV.setText(d);
				}
			} else if (msg.arg1 == 2) {
				// The roles are swapped here: the sender (the current user) fills the header, and
				// the receiver from the reply fills the lower row.
				moneyLayout.setVisibility(View.GONE);
				// A status of "0" replaces the receiver row with the noneTV notice. The sender's
				// name and the other fields are still filled in below.
				if ("0".equals(status)) {
					myLayout.setVisibility(View.GONE);
					noneTV.setVisibility(View.VISIBLE);
				}
				ImageLoader.getInstance().displayImage(MainActivity.headimg, headImg);
				if (!"".equals(MainActivity.alias)) {
					String name = MainActivity.alias + "" + "的红包";
					nameTV.setText(name);
				} else {
					String name = MainActivity.username + "" + "的红包";
					nameTV.setText(name);
				}
				contentTV.setText(desc);

				ImageLoader.getInstance().displayImage(headImgs, myHead);
				if (!"".equals(NullFomat.nullSafeString2(alias))) {
					getUser.setText(alias);
				} else {
					getUser.setText(userName);
				}

				if (!"".equals(NullFomat.nullSafeString2(amount))) {
					BigDecimal bd = new BigDecimal(amount);
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
					moneyTV.setText(bd.toString() + "元");
				}

				if (!"".equals(NullFomat.nullSafeString2(getTime))) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					String d = sdf.format(new Date(Long.parseLong(getTime)));
					timeTV.setText(d);
				}
			} else if (msg.arg1 == 3) {
				// On failure only a toast appears, and every view keeps its layout default.
				Toast.makeText(PersonalPacketShow.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// System.gc is only a request to the runtime. It does not guarantee that memory is
		// reclaimed.
		System.gc();
	}

}
