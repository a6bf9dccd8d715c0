/*
 * Tops up the user's balance through Alipay. submit checks the typed amount, builds an order
 * string and starts a worker thread. The worker asks the server to sign the order, passes the
 * signed string to the Alipay SDK, and posts the outcome to a main-thread handler that shows a
 * toast and closes the screen on success. The price, number and orderInfo fields carry one order
 * from submit to the worker, so submit fills all three before the thread starts.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talrero.activity.MainActivity;
import com.talrero.grzx.pay.PayResult;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 余额充值：扫到写有自己用户 id 的商家充值码（/businessPayPartner）时打开。输入金额，用支付宝付款
 */
public class RechargeChooseActivity extends Activity {
	EditText countET;
	String price;
	String number;
	String orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mywallet_recharge_choose);
		countET = (EditText) findViewById(R.id.countET);
	}

	public void back(View view) {
		finish();
	}

	public void submit(View view) {
		price = countET.getText().toString();
		// Text that isn't a number parses as 0 here, so the single check below rejects it; "abc"
		// gives 0 and "-5" gives -5, and both show the prompt.
		double amount;
		try {
			amount = Double.parseDouble(price);
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if ("".equals(price) || amount <= 0) {
			Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// Order number is the current time as yyyyMMddHHmmss (14 digits) followed by the user id;
		// getOrderInfo reads this field, so it must be set first.
		number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + MainActivity.userid;
		orderInfo = getOrderInfo("余额充值", "余额充值", price);
		// The signing request and PayTask.pay both block, so they run off the main thread.
		new Thread(signRunnable).start();
	}

	// 服务器为订单签名，再交给支付宝
	Runnable signRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("outTradeNo", number);
			map.put("totalFee", price);
			map.put("orderDetail", orderInfo);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.addAliplyOrderPath, map, new ArrayList<String>());
				Log.i("TTT", "result:" + result);
				// The reply must be a JSON object whose data field holds the signature; an empty
				// signature is reported as a failed order.
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				String sign = json.getString("data");
				if ("".equals(sign)) {
					Message msg = new Message();
					msg.arg1 = 1;
					h.sendMessage(msg);
					return;
				}
				// Appends the URL-encoded signature and the RSA sign type to the unsigned order
				// string to form the full payment string.
				String payInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
				// pay blocks until the Alipay flow ends and returns its raw result string, which
				// PayResult decodes in the handler.
				String payResult = new PayTask(RechargeChooseActivity.this).pay(payInfo);
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = payResult;
				h.sendMessage(msg);
			} catch (Exception e) {
				// Any network, JSON or encoding failure is reported the same way as an empty
				// signature.
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 1;
				h.sendMessage(msg);
			}
		}
	};

	/**
	 * arg1 1 means the order could not be signed or sent; arg1 2 carries the Alipay result string
	 * in obj.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(RechargeChooseActivity.this, "订单创建失败", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 2) {
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				// "9000" 支付成功，"8000" 等待支付结果确认，其他为失败
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(RechargeChooseActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(RechargeChooseActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RechargeChooseActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Builds the unsigned order as key="value" pairs joined by &, taking out_trade_no from the
	 * number field; the same string goes to the server for signing and later forms the start of
	 * the signed payment string.
	 */
	String getOrderInfo(String subject, String body, String price) {
		String orderInfo = "partner=" + "\"" + "ALIPAY_PARTNER_ID" + "\"";
		orderInfo += "&seller_id=" + "\"" + "seller@shop.example" + "\"";
		orderInfo += "&out_trade_no=" + "\"" + number + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + RequestPath.url + "/alipay/getAlipayReturn" + "\"";
		orderInfo += "&service=" + "\"" + "mobile.securitypay.pay" + "\"";
		orderInfo += "&payment_type=" + "\"" + "1" + "\"";
		orderInfo += "&_input_charset=" + "\"" + "utf-8" + "\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}
}
