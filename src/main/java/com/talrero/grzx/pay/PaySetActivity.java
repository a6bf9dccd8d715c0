/*
 * Sets a first payment password entered twice. submit checks the entries on the main thread, then
 * a worker thread posts the password for MainActivity.userid to an address resolved through
 * JiaMiUtils. Handler h reports the result and closes the screen on success.
 */
package com.talrero.grzx.pay;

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
 * 设置支付密码（6位），输入两次
 */
public class PaySetActivity extends Activity {
	/**
	 * The password and its confirmation; both must match exactly.
	 */
	EditText passET, passET2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_pay_set);
		((TextView) findViewById(R.id.payTitle)).setText("设置支付密码");
		passET = (EditText) findViewById(R.id.passET);
		passET2 = (EditText) findViewById(R.id.passET2);
	}

	public void back(View view) {
		finish();
	}

	public void submit(View view) {
		final String pass = passET.getText().toString();
		// Only the length is checked, so any six characters are accepted.
		if (pass.length() != 6) {
			Toast.makeText(this, "请输入6位支付密码", Toast.LENGTH_SHORT).show();
		} else if (!pass.equals(passET2.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", MainActivity.userid);
					map.put("payPassWord", pass);
					Message msg = new Message();
					// Defaults to failure code 2; only a success value of "true" sets 1, so thrown
					// errors and other replies both show the failure toast.
					msg.arg1 = 2;
					try {
						// The address is RequestPath.url plus the path JiaMiUtils resolves for the
						// key setPayPassWordPath.
						String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url
								+ new JiaMiUtils(PaySetActivity.this).initPathDatas("setPayPassWordPath"),
								map, new ArrayList<String>());
						JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
						if ("true".equals(json.getString("success"))) {
							msg.arg1 = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent whether the call succeeded or threw, so the handler always runs once
					// per submit.
					h.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Runs on the main thread; on failure the screen stays open so the user can try again.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(PaySetActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(PaySetActivity.this, "设置失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
