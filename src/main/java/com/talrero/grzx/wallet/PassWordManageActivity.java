/*
 * Password settings screen. It switches the gesture lock on or off, starts gesture and pay
 * password changes, and decides whether the pay password must be set or changed. The gesture is
 * stored in the "gesture" SharedPreferences under "gestureNum", and an empty value means the lock
 * is off. onResume reads it again each time the screen comes back, so isGestureOn, the switch icon
 * and gestureLayout follow what the gesture screens saved. Turning the lock off goes through
 * GestureVerifyActivity and onActivityResult, while the pay password check runs on a worker thread
 * and reports to payPassHandler with a message code.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.gesture.GestureEditActivity;
import com.talrero.gesture.GestureVerifyActivity;
import com.talrero.grzx.pay.PayChangeVerifyActivity;
import com.talrero.grzx.pay.PaySetActivity;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

// 这个类是密码管理的类
public class PassWordManageActivity extends Activity {
	ImageView gestureSwitchIM; // 0.手势密码是否启动
	RelativeLayout gestureLayout; // 1.手势密码修改框
	boolean isGestureOn = false; // 是否启动
	String gesture; // 密码
	/**
	 * Set in onResume and reused by onActivityResult. Request code 1 can only come from a switch
	 * click, which happens after the screen has resumed.
	 */
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mywallet_pass);
		// 1.初始化组件
		gestureSwitchIM = (ImageView) findViewById(R.id.isPush);
		gestureLayout = (RelativeLayout) findViewById(R.id.gestureLayout);
		// 2.为gestureSwitchIM设置监听
		gestureSwitchIM.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isGestureOn is flipped before the verify screen returns. onResume runs afterwards and
				// resets isGestureOn and the icon from the saved gesture, so a cancelled verify leaves
				// the gesture on.
				if (isGestureOn) {// 2.1如果启动了，关闭
					isGestureOn = false;
					Intent intent = new Intent(PassWordManageActivity.this,
							GestureVerifyActivity.class);
					// Request code 1 sends the verify screen's answer to onActivityResult, which
					// looks for isClose "true".
					intent.putExtra("isClose", "true");
					intent.putExtra("gesture", gesture);
					startActivityForResult(intent, 1);
				} else {// 2.2如果没有启动，启动
					isGestureOn = true;
					gestureSwitchIM.setImageResource(R.drawable.open_icon);
					Intent intent = new Intent(PassWordManageActivity.this,
							GestureEditActivity.class);
					// Started without asking for a result. onResume reads whatever gesture the
					// edit screen saved and sets the switch back to off if none was saved.
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on each resume rather than in onCreate, so changes made by the gesture screens
		// appear when the user returns.
		sp = this.getSharedPreferences("gesture", MODE_PRIVATE);
		gesture = sp.getString("gestureNum", "");
		if ("".equals(gesture)) {
			gestureLayout.setVisibility(View.GONE);
			gestureSwitchIM.setImageResource(R.drawable.close_icon);
			isGestureOn = false;
		} else {
			gestureLayout.setVisibility(View.VISIBLE);
			gestureSwitchIM.setImageResource(R.drawable.open_icon);
			isGestureOn = true;
		}
	}

	// 3.设置返回键
	public void back(View v) {
		finish();
	}

	// 4.修改手势密码
	public void changeGesture(View v) {
		Intent intent = new Intent(PassWordManageActivity.this,
				GestureVerifyActivity.class);
		// Sends the stored gesture and isChange "true" and waits for no result. onResume updates
		// the switch afterwards.
		intent.putExtra("gesture", gesture);
		intent.putExtra("isChange", "true");
		startActivity(intent);
	}

	// 5.返回Activity调用的方法
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data can be null when the started screen ends without a result intent, so it is checked
		// before any extra is read.
		if (requestCode == 1 && data != null) {
			String isClose = data.getStringExtra("isClose");
			if ("true".equals(isClose)) {
				gestureSwitchIM.setImageResource(R.drawable.close_icon);
				// clear() removes every key in the "gesture" preferences file, not just
				// gestureNum. The onResume that follows then finds an empty gesture and sets
				// isGestureOn to false.
				sp.edit().clear().commit();
				gestureLayout.setVisibility(View.GONE);
			}
		}
	}

	// 6.修改支付密码
	public void changPayPass(View v) {
		Intent intent = new Intent(PassWordManageActivity.this,
				PayChangeVerifyActivity.class);
		startActivity(intent);
	}

	// 7.设置支付密码
	public void setPayPass(View v) {
		// The check calls the server, so it runs off the main thread and only sends messages to
		// payPassHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {// 1.获取要上传的数据map
				Map<String, String> map = new HashMap<String, String>();
				// The user id is read when the thread runs, from MainActivity's shared field.
				map.put("userId", MainActivity.userid);
				try {
					String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url
							+ new JiaMiUtils(PassWordManageActivity.this)
									.initPathDatas("judgeIsSetPath"), map,
							new ArrayList<>());
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject result2 = (JSONObject) commentsParser.nextValue();
					String data = result2.getString("data");
					// A server answer of "true" means a pay password already exists, so message 1
					// offers to change it. Any other value opens PaySetActivity. If the request
					// throws, message 3 shows a failure toast instead.
					if ("true".equals(data)) {
						Message msg = new Message();
						msg.arg1 = 1;
						payPassHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 2;
						payPassHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 3;
					payPassHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 6.判断支付密码的逻辑Handler
	private Handler payPassHandler = new Handler() {
		// The Handler is created on the main thread while the activity is built, so the dialog,
		// the activity start and the toast all happen on that thread.
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				new AlertDialog.Builder(PassWordManageActivity.this)
						.setMessage("您已经设置过密码，需要修改吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										PassWordManageActivity.this,
										PayChangeVerifyActivity.class);
								startActivity(intent);
							}
						}).setNegativeButton("取消", null).show();
			} else if (msg.arg1 == 2) {
				Intent intent = new Intent(PassWordManageActivity.this,
						PaySetActivity.class);
				startActivity(intent);
			} else if (msg.arg1 == 3) {
				Toast.makeText(PassWordManageActivity.this, "请求失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	// 7.销毁方法
	protected void onDestroy() {
		super.onDestroy();
		System.gc(); // 程序被销毁的时候释放内存
	}

	// 9.忘记密码
	public void forgetPayPass(View v){
		Intent intent = new Intent(PassWordManageActivity.this,
				ForgetPayPassActivity.class);
		startActivity(intent);
	}
}
