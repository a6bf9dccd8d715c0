/*
 * Shows an account's intro and toggles following it. onCreate posts the account request with code
 * 1. look() posts add-follow with code 2 or remove-follow with code 3, depending on isGuanZhu.
 * Each post runs on a new thread and passes the parsed reply with its code to handler on the main
 * thread. handler fills the header on a code-1 success, sets isGuanZhu from the code on any other
 * success, and toasts the server message on failure. history() either returns or opens the
 * account's history list, depending on the isFinish extra.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 公众号介绍：头像、名字、简介，关注 / 取消关注，查看历史消息。
 * extras: accId；isFinish "true" 表示从历史消息页来，“查看历史消息”直接返回
 */
public class PersonalDetailShowActivity extends Activity {
	/**
	 * isFinish is compared with "true"; any other value, including null, opens the history list.
	 */
	private String accId, isFinish;
	/**
	 * Follow state; it decides both the button label and which endpoint look() calls.
	 */
	private boolean isGuanZhu;
	private ImageView headImage;
	private TextView nameTV, signatureTV;
	private Button lookBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.g1_pub_show);
		accId = getIntent().getStringExtra("accId");
		isFinish = getIntent().getStringExtra("isFinish");
		headImage = (ImageView) findViewById(R.id.g1_showHead);
		nameTV = (TextView) findViewById(R.id.g1_showName);
		signatureTV = (TextView) findViewById(R.id.g1_showSignature);
		lookBtn = (Button) findViewById(R.id.g1_showLook);
		Map<String, String> map = new HashMap<String, String>();
		// MainActivity.userid is sent as is, even when no one is logged in.
		map.put("userId", MainActivity.userid);
		map.put("accId", accId);
		post(RequestPath.personDetailShowPath, map, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("公众号详情页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公众号详情页");
		MobclickAgent.onPause(this);
	}

	private void post(final String path, final Map<String, String> map, final int what) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String result = CommantUtil.uploadSubmit(path, map, new ArrayList<String>());
					Message msg = new Message();
					msg.arg1 = what;
					// If the request or parse throws, no message is sent and the screen keeps its
					// empty fields.
					msg.obj = new JSONTokener(result).nextValue();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				JSONObject json = (JSONObject) msg.obj;
				// Only a successful code-1 reply reads data. A failed code-1 reply falls to the
				// toast branch.
				if (msg.arg1 == 1 && "true".equals(json.optString("success"))) {
					JSONObject data = (JSONObject) new JSONTokener(json.getString("data")).nextValue();
					ImageLoader.getInstance().displayImage(data.optString("headImage"), headImage);
					nameTV.setText(data.optString("accName"));
					signatureTV.setText(NullFomat.nullSafeString2(data.optString("signature")));
					isGuanZhu = "true".equals(data.optString("isGuanZhu"));
					lookBtn.setText(isGuanZhu ? "取消关注" : "关注");
				} else if ("true".equals(json.optString("success"))) {
					// 2 关注成功，3 取消关注成功
					isGuanZhu = msg.arg1 == 2;
					lookBtn.setText(isGuanZhu ? "取消关注" : "关注");
					Toast.makeText(PersonalDetailShowActivity.this, isGuanZhu ? "关注成功" : "已取消关注",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PersonalDetailShowActivity.this,
							NullFomat.nullSafeString2(json.optString("message")), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void look(View view) {
		// A blank user gets the login prompt. Returning from LoginActivity does not resend the
		// follow, so it must be tapped again.
		if ("".equals(NullFomat.nullSafeString2(MainActivity.userid))) {
			new AlertDialog.Builder(this).setMessage("请先登录")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(PersonalDetailShowActivity.this, LoginActivity.class));
						}
					}).setNegativeButton("取消", null).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", MainActivity.userid);
		map.put("accId", accId);
		// The endpoint follows the current state, so the same button both follows and unfollows.
		if (isGuanZhu) {
			post(RequestPath.deleteLookPath, map, 3);
		} else {
			post(RequestPath.addLookPath, map, 2);
		}
	}

	public void history(View view) {
		// When opened from the history list, this returns there instead of stacking another list
		// on top.
		if ("true".equals(isFinish)) {
			finish();
		} else {
			Intent intent = new Intent(this, PublicPersonalActivity.class);
			intent.putExtra("accId", accId);
			startActivity(intent);
		}
	}

	public void back(View view) {
		finish();
	}
}
