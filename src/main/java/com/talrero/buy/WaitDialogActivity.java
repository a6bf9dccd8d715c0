/*
 * Shows a waiting screen with a running chronometer and a repeating circular progress animation
 * while a request to nearby sellers is pending; the title depends on the "kind" extra. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, listens for push messages and
 * reads sourceId and pushType from their JSON extras. It then opens the matching order or payment
 * screen and finishes this one. For the two price-negotiation push types it also posts UpdateCart
 * and ProductUpdate events, as close does when kind is "change".
 */
package com.talrero.buy;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class WaitDialogActivity extends Activity {

	private HoloCircularProgressBar mHoloCircularProgressBar;
	private ObjectAnimator mProgressBarAnimator;
	/**
	 * Checked when an animation ends: only when it is true does the loop stop instead of starting
	 * a new animator, and it is then reset to false.
	 */
	protected boolean mAnimationHasEnded = false;
	private Chronometer timer;
	TextView titleTV;
	String kind;
	
	/**
	 * Action the receiver filters on; push messages must be broadcast with this action and carry
	 * their JSON under KEY_EXTRAS.
	 */
	public final String MESSAGE_RECEIVED_ACTION = "com.talrero.activity.jpush.MESSAGE_RECEIVED_ACTION";
	public final String KEY_EXTRAS = "extras";
	MessageReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_wait_dialog);
		titleTV = (TextView)findViewById(R.id.titleTV);
		timer = (Chronometer) findViewById(R.id.chronometer);
		timer.start();
		mHoloCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar);
		mHoloCircularProgressBar.setProgressColor(Color.parseColor("#feab63"));
		mHoloCircularProgressBar.setProgressBackgroundColor(Color.parseColor("#fc7f11"));
		// Every end starts a new animator with this same listener, so the progress animation loops
		// until mAnimationHasEnded is set or the listeners are removed.
		animate(mHoloCircularProgressBar, new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(final Animator animation) {
				animation.end();
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				if (!mAnimationHasEnded) {
					animate(mHoloCircularProgressBar, this);
				} else {
					mAnimationHasEnded = false;
				}
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}

			@Override
			public void onAnimationStart(final Animator animation) {
			}
		});
	    kind = getIntent().getStringExtra("kind");
		if("change".equals(kind)){
			titleTV.setText("等待商家同意议价订单");
		}else{
			titleTV.setText("正在为您通知周围商家");
		}
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1005 lets this receiver run ahead of lower-priority receivers of an ordered
		// broadcast, and onReceive then aborts the broadcast so they do not also handle the
		// message.
		filter.setPriority(1005);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(receiver, filter);
	}
	
		@Override
		protected void onDestroy() {
			super.onDestroy();
			timer.stop();
			// Listeners are removed before cancel because cancel ends the animator, and the end
			// listener would otherwise start a fresh animator after the screen is gone.
			// mProgressBarAnimator is the latest animator, since each loop replaces it.
			mProgressBarAnimator.removeAllListeners();
			mProgressBarAnimator.cancel();
			unregisterReceiver(receiver);
		}
	
		@Override
		protected void onResume() {
			super.onResume();
			// Umeng page tracking: onPageStart and onResume here pair with onPageEnd and onPause
			// in onPause.
			MobclickAgent.onPageStart("抢单等待页面");
			MobclickAgent.onResume(this);
		}
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("抢单等待页面");
			MobclickAgent.onPause(this);
		}
	
	 private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					String messge = intent.getStringExtra(KEY_EXTRAS);
					// Malformed JSON or a missing sourceId or pushType is caught and printed, and
					// the screen stays open; an unknown pushType also leaves it open.
					try {
						JSONObject extraJson = new JSONObject(messge);
						String sourceId = extraJson.getString("sourceId");
						String pushType = extraJson.getString("pushType");
						if("pu_discuss_new".equals(pushType)){//商家提交议价
							Intent intent3 = new Intent(context, OrderChangePriceActivity.class);
							intent3.putExtra("kind" ,"yijia");
							intent3.putExtra("sourceId" ,sourceId);
							context.startActivity(intent3);
							EventBus.getDefault().post(new UpdateCart("finish"));
							EventBus.getDefault().post(new ProductUpdate("update"));
							finish();
						}else if("pu_discuss_confirm".equals(pushType)){//买家确认
							Intent intent3 = new Intent(context, QiangPayActivity.class);
							intent3.putExtra("kind" ,"order");
							intent3.putExtra("sourceId" ,sourceId);
							context.startActivity(intent3);
							EventBus.getDefault().post(new UpdateCart("finish"));
							EventBus.getDefault().post(new ProductUpdate("update"));
							finish();
						}else if("pu_challenge_order_geted".equals(pushType)){//抢单
							Intent intent3 = new Intent(context, QiangPayActivity.class);
							intent3.putExtra("sourceId" ,sourceId);
							context.startActivity(intent3);
							finish();
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
		}
	}
	 
	 //动画效果
	private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener) {
		// One loop lasts 3000 ms toward a target progress of 2.0.
		final int duration = 3000;
		final float progress = 2.0f;
		animate(progressBar, listener, progress, duration);
	}
	
	private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener,final float progress, final int duration) {
		// Each call makes a new animator on the bar's progress property and stores it in
		// mProgressBarAnimator, replacing the previous reference.
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
		mProgressBarAnimator.setDuration(duration);
	
		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(final Animator animation) {
			}
	
			@Override
			public void onAnimationEnd(final Animator animation) {
				// Pins the bar to the target value when the run ends.
				progressBar.setProgress(progress);
			}
	
			@Override
			public void onAnimationRepeat(final Animator animation) {
			}
	
			@Override
			public void onAnimationStart(final Animator animation) {
			}
		});
	
		if (listener != null) {
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
	
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				// Feeds each animated value into the bar, so it redraws throughout the run.
				progressBar.setProgress((Float) animation.getAnimatedValue());
			}
		});
		progressBar.setMarkerProgress(progress);
		mProgressBarAnimator.start();
	}

	/**
	 * For a "change" request, posts the same cart and product refresh events as the negotiation
	 * pushes before finishing; otherwise it only finishes.
	 */
	public void close(View v) {
		if("change".equals(kind)){
			EventBus.getDefault().post(new UpdateCart("finish"));
			EventBus.getDefault().post(new ProductUpdate("update"));
			finish();
		}else{
			finish();
		}
	};
}
