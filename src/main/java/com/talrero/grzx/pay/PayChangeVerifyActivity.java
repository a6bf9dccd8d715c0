/*
 * First step of changing the payment password. submit sends the typed old password for
 * MainActivity.userid on a worker thread. The handler opens PayChangeActivity only when the server
 * confirms it, and otherwise shows an error toast.
 */
package com.talrero.grzx.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
 * 修改支付密码第一步：验证原支付密码，通过后进入 PayChangeActivity
 */
public class PayChangeVerifyActivity extends Activity {
	EditText passET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_pay_verify);
		passET = (EditText) findViewById(R.id.passET);
	}

	public void back(View view) {
		finish();
	}

	public void submit(View view) {
		final String payValue = passET.getText().toString();
		// Only an empty entry is stopped here; any non-empty value, whatever its length, is sent
		// to the server.
		if ("".equals(payValue)) {
			Toast.makeText(this, "请输入原支付密码", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				map.put("payPassWord", payValue);
				Message msg = new Message();
				// Failure code 2 is the default; exceptions leave it unchanged.
				msg.arg1 = 2;
				try {
					// The address is RequestPath.url plus the path JiaMiUtils resolves for the key
					// verifyPayPassWordPath.
					String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url
							+ new JiaMiUtils(PayChangeVerifyActivity.this).initPathDatas("verifyPayPassWordPath"),
							map, new ArrayList<String>());
					JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
					// Both success and data must be the string "true"; a successful call with any
					// other data counts as a wrong password.
					if ("true".equals(json.getString("success")) && "true".equals(json.getString("data"))) {
						msg.arg1 = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendMessage(msg);
			}
		}).start();
	}

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// No kind extra is passed, so PayChangeActivity shows its change title rather than
				// the reset one. finish removes this step from the back stack.
				startActivity(new Intent(PayChangeVerifyActivity.this, PayChangeActivity.class));
				finish();
			} else {
				Toast.makeText(PayChangeVerifyActivity.this, "支付密码错误，请重试！", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
