/*
 * Verifies a drawn gesture lock and then routes the user according to intent flags. onCreate reads
 * the string extras first, because setUpViews hands the "gesture" value to the GestureContentView
 * together with the success and failure callbacks. On success, the isChange flag opens the gesture
 * editor, the isClose flag returns a result, and otherwise the wallet screen opens. forget() wipes
 * the login and gesture preferences and the push alias, then sends the user to login.
 */
package com.talrero.gesture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.talrero.activity.MainActivity;
import com.talrero.grzx.wallet.MyWalletMainActivity;
import com.talrero.user.LoginActivity;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class GestureVerifyActivity extends Activity {
	/** 解锁手势密码 */
	private static final long DELAYTIME = 600l;// 设置延迟时间
	
	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	/**
	 * These hold raw intent extras; a flag counts only when it equals the string "true", so a
	 * missing flag (null) means false.
	 */
	String gesture;
	String isChange;
	String isClose;
	String userMoney;

	private RelativeLayout mTopLayout;
	private TextView mTextTip;
	private FrameLayout mGestureContainer;
	private GestureContentView mGestureContentView;
	private TextView mTextForget;
	private TextView mTextOther;

	private ImageView mImgUserLogo;
	private TextView mTextPhoneNumber;
	private String mParamPhoneNumber;
	private int mParamIntentCode;
	private long mExitTime = 0L;
	private SharedPreferences sp = null;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gesture_verify);
		Intent intent = getIntent();
		gesture = intent.getStringExtra("gesture");
		isChange = intent.getStringExtra("isChange");
		isClose = intent.getStringExtra("isClose");
		userMoney = intent.getStringExtra("userMoney");

		// getIntExtra falls back to 0 when PARAM_INTENT_CODE is absent.
		ObtainExtraData();
		setUpViews();
		

		ImageLoader.getInstance().displayImage(MainActivity.headimg, mImgUserLogo);

		// Only an alias equal to the empty string falls back to the username; a null alias takes
		// the first branch.
		if (!"".equals(MainActivity.alias)) {
			mTextPhoneNumber.setText(MainActivity.alias);
		} else {
			mTextPhoneNumber.setText(MainActivity.username);
		}
	}

	@SuppressWarnings("unused")
	private void ObtainExtraData() {
		mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
		mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
	}

	@SuppressLint("WrongViewCast")
	private void setUpViews() {
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mImgUserLogo = (ImageView) findViewById(R.id.profile_image);
		mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mTextForget = (TextView) findViewById(R.id.text_forget_gesture);

		mGestureContentView = new GestureContentView(this, true, gesture,
				new GestureDrawline.GestureCallBack() {
					@Override
					public void onGestureCodeInput(String inputCode) {

					}

					@Override
					public void checkedSuccess() {
						// A delay of 0 clears the drawn path at once, since the screen is about to
						// be left.
						mGestureContentView.clearDrawlineState(0L);
						Toast.makeText(GestureVerifyActivity.this, "密码正确",
								1000).show();
						// isChange is checked before isClose, so when both are "true" the editor
						// wins.
						if ("true".equals(isChange)) {
							Intent intent = new Intent(
									GestureVerifyActivity.this,
									GestureEditActivity.class);
							startActivity(intent);
							GestureVerifyActivity.this.finish();
						} else if ("true".equals(isClose)) {
							Intent intent = new Intent();
							intent.putExtra("isClose", "true");
							// Result code 0 has the same value as RESULT_CANCELED; the outcome is
							// carried by the "isClose" extra.
							setResult(0, intent);
							GestureVerifyActivity.this.finish();
						} else {
							Intent intent = new Intent(
									GestureVerifyActivity.this,
									MyWalletMainActivity.class);
							// The userMoney extra received on entry is forwarded unchanged to the
							// wallet screen.
							intent.putExtra("userMoney", userMoney);
							startActivity(intent);
							GestureVerifyActivity.this.finish();
						}

					}

					@Override
					public void checkedFail() {
						mGestureContentView.clearDrawlineState(DELAYTIME
								+ 700L);
						mTextTip.setVisibility(View.VISIBLE);
						mTextTip.setText(Html
								.fromHtml("<font color='#c70c1e'>密码错误</font>"));
						Animation shakeAnimation = AnimationUtils
								.loadAnimation(GestureVerifyActivity.this,
										R.anim.shake);
						mTextTip.startAnimation(shakeAnimation);
					}
				});

		// The view is attached to the container here; before this call nothing is drawn on screen.
		mGestureContentView.setParentView(mGestureContainer);

	}

	/**
	 * Masks the middle four digits of the first 11 characters, for example "13812345678" becomes
	 * "138****5678"; input that is empty or shorter than 11 characters gives "".
	 */
	private String getProtectedMobile(String mobile) {
		String targetString = "";
		if (!TextUtils.isEmpty(mobile) && mobile.length() >= 11) {
			StringBuilder builder = new StringBuilder();
			builder.append(mobile.subSequence(0, 3)).append("****")
					.append(mobile.subSequence(7, 11));
			targetString = builder.toString();
		}
		return targetString;
	}

	public void forget(View v) {
		// Login state is cleared first so the login screen starts with no stored session.
		sp = getSharedPreferences("isLogin", MODE_PRIVATE);
		sp.edit().clear().commit();
		// An empty alias is sent so the push channel stops addressing this user.
		setAlias("");
		String rootDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String filePath = rootDir + "/push.db";
		File f = new File(filePath);
		// The delete result is ignored, so a missing file is not an error.
		f.delete();
		// Clearing the gesture preferences removes the stored pattern, so a new one must be set
		// after login.
		sp = getSharedPreferences("gesture", MODE_PRIVATE);
		sp.edit().clear().commit();
		Intent inten = new Intent(GestureVerifyActivity.this,
				LoginActivity.class);
		startActivity(inten);
		finish();
	}

	private void setAlias(String str) {
		JPushInterface.setAlias(getApplicationContext(), str, null);
	}

}
