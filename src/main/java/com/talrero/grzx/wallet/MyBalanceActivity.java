/*
 * Shows the wallet balance and links to withdrawal. Each onResume starts balanceLoader on a worker
 * thread, and balanceLoader posts the data string, or an empty message, to handler h. h then shows
 * the amount or a failure toast.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
 * 我的余额：显示钱包余额，可去提现
 */
public class MyBalanceActivity extends Activity {
	TextView balanceTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mywallet_balance);
		balanceTV = (TextView) findViewById(R.id.balanceTV);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate fetches the balance again when the user returns
		// from SubMoneyActivity.
		new Thread(balanceLoader).start();
	}

	public void back(View view) {
		finish();
	}

	// 提现
	public void subMoney(View view) {
		startActivity(new Intent(this, SubMoneyActivity.class));
	}

	Runnable balanceLoader = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			// msg.obj stays null unless the reply's success is "true"; that null is how the
			// handler detects failure.
			Message msg = new Message();
			try {
				// The address is RequestPath.url plus the path JiaMiUtils resolves for the key
				// getUserMoneyPath.
				String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url
						+ new JiaMiUtils(MyBalanceActivity.this).initPathDatas("getUserMoneyPath"),
						map, new ArrayList<String>());
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				if ("true".equals(json.getString("success"))) {
					// data is shown as given after the currency sign with no number formatting;
					// for example "12.5" shows as ¥ 12.5.
					msg.obj = json.getString("data");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			h.sendMessage(msg);
		}
	};

	/**
	 * Created on the main thread, so it may update balanceTV directly.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				balanceTV.setText("¥ " + msg.obj);
			} else {
				Toast.makeText(MyBalanceActivity.this, "获取余额失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
