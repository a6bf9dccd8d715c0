package com.talrero.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 获取验证码按钮的 60 秒倒计时：计时中按钮不可点，显示剩余秒数并用 timingColor；
 * 结束后恢复原来的文字、normalColor，并可再次点击。同一按钮上倒计时未完又开新的一个时，
 * 原来的文字取自第一次记下的那份。
 */
public class MyCountTimer extends CountDownTimer {

	private static final long MILLIS = 60000;
	private static Map<TextView, CharSequence> originals = new WeakHashMap<TextView, CharSequence>();
	private TextView btn;
	private CharSequence text;
	private int normalColor;
	private int timingColor;

	public MyCountTimer(TextView btn, int normalColor, int timingColor) {
		super(MILLIS, 1000);
		this.btn = btn;
		if (btn.isEnabled() || !originals.containsKey(btn)) {
			originals.put(btn, btn.getText());
		}
		this.text = originals.get(btn);
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		btn.setTextColor(timingColor);
		btn.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		btn.setEnabled(true);
		btn.setTextColor(normalColor);
		btn.setText(text);
	}
}
