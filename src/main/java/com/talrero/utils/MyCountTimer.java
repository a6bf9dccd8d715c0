/*
 * Counts down 60 seconds on a button, ticking each second. Each tick disables the button, switches
 * to the timing colour and shows the seconds left. The finish restores the enabled state, the
 * normal colour and the text saved at construction.
 */
package com.talrero.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的 60 秒倒计时：计时中按钮不可点，显示剩余秒数并用 timingColor；
 * 结束后恢复原来的文字、normalColor，并可再次点击。
 */
public class MyCountTimer extends CountDownTimer {

	private static final long MILLIS = 60000;
	private TextView btn;
	private CharSequence text;
	private int normalColor;
	private int timingColor;

	public MyCountTimer(TextView btn, int normalColor, int timingColor) {
		super(MILLIS, 1000);
		this.btn = btn;
		this.text = btn.getText();
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		btn.setTextColor(timingColor);
		// Adding 999 rounds up, so 59001 ms shows 60 and 400 ms shows 1.
		btn.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		btn.setEnabled(true);
		btn.setTextColor(normalColor);
		btn.setText(text);
	}
}
