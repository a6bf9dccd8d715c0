/*
 * Shows the payment-success screen for one order, taking the order id from the launching intent's
 * "orderId" extra. The layout's handlers either open that order's detail page, passing the same id
 * on, or just close. Page-view analytics start in onResume and end in onPause.
 */
package com.talrero.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 付款成功：可查看该订单，或关闭。
 */
public class PaySuccessActivity extends Activity {

	String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_pay_success);
		orderId = getIntent().getStringExtra("orderId");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("付款成功页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("付款成功页面");
		MobclickAgent.onPause(this);
	}

	public void showOrder(View v) {
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		startActivity(intent);
		// Finishing after starting the detail page keeps this screen off the back stack, so Back
		// from the order detail skips it.
		finish();
	}

	public void back(View v) {
		finish();
	}
}
