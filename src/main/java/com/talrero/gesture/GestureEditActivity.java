/*
 * A two-step gesture setup flow. A first drawing of at least four dots is kept. A matching second
 * drawing is saved to prefs and closes the page, and a mismatch restarts from the first step. The
 * drawline is reset right after every input so the next drawing can begin.
 */
package com.talrero.gesture;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jiuchacha.jcc.R;

/* 设置手势密码：画两遍，一致就存进 prefs "gesture" 的 "gestureNum" */
public class GestureEditActivity extends Activity {
	private TextView mTextTip;
	private GestureContentView mGestureContentView;
	/**
	 * null means the flow is waiting for the first drawing, and any other value is the code to
	 * confirm.
	 */
	private String firstCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.g1_gesture_edit);
		mTextTip = (TextView) findViewById(R.id.g1_gestureTip);
		FrameLayout container = (FrameLayout) findViewById(R.id.g1_gestureContainer);
		// Setup mode never verifies, so the empty password is never compared.
		mGestureContentView = new GestureContentView(this, false, "",
				new GestureDrawline.GestureCallBack() {
					@Override
					public void onGestureCodeInput(String inputCode) {
						if (firstCode == null) {
							// The code has one digit per dot, so a length below 4 means fewer than
							// four dots.
							if (inputCode.length() < 4) {
								mTextTip.setText("至少连接4个点，请重新绘制");
							} else {
								firstCode = inputCode;
								mTextTip.setText("请再次绘制手势密码");
							}
						} else if (firstCode.equals(inputCode)) {
							// commit() writes synchronously before the page finishes.
							getSharedPreferences("gesture", MODE_PRIVATE).edit()
									.putString("gestureNum", inputCode).commit();
							Toast.makeText(GestureEditActivity.this, "手势密码设置成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							// After a mismatch, both drawings must be repeated.
							firstCode = null;
							mTextTip.setText("与上次绘制不一致，请重新绘制");
						}
						// A delay of 0 unlocks the drawline for the next attempt.
						mGestureContentView.clearDrawlineState(0L);
					}

					@Override
					public void checkedSuccess() {
					}

					@Override
					public void checkedFail() {
					}
				});
		mGestureContentView.setParentView(container);
	}

	public void back(View view) {
		finish();
	}
}
