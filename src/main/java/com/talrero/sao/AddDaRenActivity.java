/*
 * Sends a written review of one product to the server. submit trims and checks the three fields, a
 * worker thread posts them with the user id and the productId extra, and a main-thread handler
 * reports the outcome, closing the screen on success. Page start and end are reported to Umeng
 * analytics in onResume and onPause.
 */
package com.talrero.sao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 达人评测上传：为 DaRenActivity 列表的商品（extra productId）写一篇评测。
 */
public class AddDaRenActivity extends Activity {

	EditText titleET, summaryET, contentET;
	/**
	 * Trimmed copies of the inputs, set by submit before the worker thread starts and read by it.
	 */
	String title, summary, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sao_add_daren);
		titleET = (EditText) findViewById(R.id.titleET);
		summaryET = (EditText) findViewById(R.id.summaryET);
		contentET = (EditText) findViewById(R.id.contentET);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("达人评测上传");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("达人评测上传");
		MobclickAgent.onPause(this);
	}

	public void back(View view) {
		finish();
	}

	public void submit(View view) {
		title = titleET.getText().toString().trim();
		summary = summaryET.getText().toString().trim();
		content = contentET.getText().toString().trim();
		// Summary may be empty; only the title and content are required.
		if ("".equals(title) || "".equals(content)) {
			Toast.makeText(this, "请填写标题和内容", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(submitRunnable).start();
	}

	Runnable submitRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			// The title is sent under the accName key.
			map.put("accName", title);
			map.put("summary", summary);
			map.put("content", content);
			map.put("productId", getIntent().getStringExtra("productId"));
			Message msg = new Message();
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.addDarenPath, map, new ArrayList<String>());
				Log.i("TTT", "result:" + result);
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				// Success only when the reply's success field reads exactly "true"; any other
				// value, a reply that isn't a JSON object, or an exception sends arg1 2.
				if ("true".equals(jsonObject.getString("success"))) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = 2;
			}
			handler.sendMessage(msg);
		}
	};

	/**
	 * arg1 1 shows the success toast and closes the screen; anything else shows the failure toast
	 * and keeps the entered text for another try.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(AddDaRenActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(AddDaRenActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
