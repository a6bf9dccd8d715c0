/*
 * Binds a withdrawal account. onCreate picks a payTypeId and the title and hint from the kind
 * extra. submit sends the account for MainActivity.userid on a worker thread, and handler h shows
 * the result and closes the screen on success.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 绑定提现账号：extra kind "ali"（支付宝，payTypeId "1"）或 "wx"（微信，payTypeId "2"）
 */
public class PaymentInputActivity extends Activity {
	EditText accountET;
	/**
	 * Set once in onCreate and read later by the worker thread started in submit.
	 */
	String payTypeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mywallet_payment_input);
		accountET = (EditText) findViewById(R.id.accountET);
		TextView title = (TextView) findViewById(R.id.payTitle);
		// Only the exact value "ali" picks type 1; any other value, including a missing extra,
		// falls to type 2.
		if ("ali".equals(getIntent().getStringExtra("kind"))) {
			payTypeId = "1";
			title.setText("绑定支付宝");
			accountET.setHint("请输入支付宝账号");
		} else {
			payTypeId = "2";
			title.setText("绑定微信");
			accountET.setHint("请输入微信账号");
		}
	}

	public void back(View view) {
		finish();
	}

	public void submit(View view) {
		final String account = accountET.getText().toString();
		// Only empty input is rejected; the account format is not checked before sending.
		if ("".equals(account)) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				map.put("payTypeId", payTypeId);
				map.put("account", account);
				Message msg = new Message();
				// Failure code 2 is the default, so exceptions and non-"true" replies both show
				// the failure toast.
				msg.arg1 = 2;
				try {
					// The address is RequestPath.url plus the path JiaMiUtils resolves for the key
					// bundlingUserPayPath.
					String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url
							+ new JiaMiUtils(PaymentInputActivity.this).initPathDatas("bundlingUserPayPath"),
							map, new ArrayList<String>());
					JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
					if ("true".equals(json.getString("success"))) {
						msg.arg1 = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after the try block in every case, so each submit produces exactly one
				// toast.
				h.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the main thread; on failure the screen stays open with the typed account kept.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(PaymentInputActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(PaymentInputActivity.this, "绑定失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
