/*
 * Closes the activity after 5*60*1000 = 300000 ms with no onActivity call. Each onActivity removes
 * the queued finisher before posting it again, so at most one is pending, and shutdown cancels it.
 */
package com.talrero.sao.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * 5分钟没有扫到东西就关掉扫描界面。
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	/**
	 * The no-argument Handler uses the looper of the thread that builds the timer, so that thread
	 * must have one.
	 */
	private final Handler handler = new Handler();
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}
