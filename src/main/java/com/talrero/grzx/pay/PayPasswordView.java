/*
 * Collects a payment password for a caller that started this screen for a result, showing the
 * amount from the monney extra after a currency sign.
 */
package com.talrero.grzx.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

/**
 * 输入支付密码：extra monney 为要付的金额；确定后把输入的密码作为 payValue 返回给调用者
 */
public class PayPasswordView extends Activity {
	EditText passET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_pay_password);
		((TextView) findViewById(R.id.monneyTV)).setText("¥ " + getIntent().getStringExtra("monney"));
		passET = (EditText) findViewById(R.id.passET);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Nothing is checked, so even an empty entry is returned with RESULT_OK. Leaving through back
	 * sets no result, so the caller gets RESULT_CANCELED.
	 */
	public void submit(View view) {
		Intent intent = new Intent();
		intent.putExtra("payValue", passET.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
