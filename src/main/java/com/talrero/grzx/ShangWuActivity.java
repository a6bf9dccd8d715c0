/*
 * Reuses the feedback layout as a business cooperation form: it shows the name row, hides two
 * other sections and replaces the title, hint and button text. Submit reads the name, phone and
 * content on the main thread, then posts them on a worker thread with the user id. If no user is
 * logged in, it sends a stored random id instead. The handler reports code 1 with a toast and
 * closes the screen, or code 2 with a failure toast.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ShangWuActivity extends Activity {
	EditText nameET, telET, contentET;
	Button btn;
	LinearLayout nameLayout, xingLayout, ImageLayout;
	SharedPreferences sp = null;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yijian);
		nameLayout = (LinearLayout) findViewById(R.id.nameLayout);
		// The shared layout's optional rows are switched here, so this screen shows only name,
		// phone and content.
		nameLayout.setVisibility(View.VISIBLE);
		xingLayout = (LinearLayout) findViewById(R.id.xingLayout);
		xingLayout.setVisibility(View.GONE);
		ImageLayout = (LinearLayout) findViewById(R.id.ImageLayout);
		ImageLayout.setVisibility(View.GONE);
		contentET = (EditText) findViewById(R.id.contentET);
		contentET.setHint("请输入合作范围的简要说明");
		btn = (Button) findViewById(R.id.btn_query);
		btn.setText("提交");
		title = (TextView) findViewById(R.id.textView1);
		title.setText("商务合作");
		telET = (EditText) findViewById(R.id.telET);
		nameET = (EditText) findViewById(R.id.nameET);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fields are read on the main thread and captured as finals, because the
				// worker thread must not touch the views.
				final String name = nameET.getText().toString();
				final String tel = telET.getText().toString();
				final String content = contentET.getText().toString();
				new Thread(new Runnable() {

					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						// Fall back to the stored random id when not logged in
						if (!"".equals(MainActivity.userid)) {
							map.put("userId", MainActivity.userid);
						} else {
							sp = getSharedPreferences("random", MODE_PRIVATE);
							// When nothing is stored under this key, the id sent is an empty
							// string.
							String userId = sp.getString("9random", "");
							map.put("userId", userId);
						}
						map.put("name", name);
						map.put("telPhone", tel);
						map.put("cooperationContent", content);
						List<String> list = new ArrayList<String>();
						try {
							String result = CommantUtil.uploadSubmit(RequestPath.cooperationMessagePath, map, list);
							Log.i("TTT", "result:" + result);
							JSONTokener commentsParser = new JSONTokener(result);
							JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
							// Discarded, but a missing "data" key throws and sends code 2.
							jsonObject.getString("data");
							String success = jsonObject.getString("success");
							// Any other success value sends no message, so the screen stays open
							// with no toast.
							if ("true".equals(success)) {
								Message msg = new Message();
								msg.arg1 = 1;
								h.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.arg1 = 2;
							h.sendMessage(msg);
						}
					}
				}).start();

			}
		});
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Runs on the main thread. After code 1, finish closes the form.
	 */
	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(ShangWuActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.arg1 == 2) {
				Toast.makeText(ShangWuActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		};
	};
}
