package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

// 写文字动态
public class AddTextActivity extends Activity {

	private EditText inputET;
	private Button subBtn;
	String res;
	List<String> list = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_text);

		inputET = (EditText) findViewById(R.id.inputET);
		subBtn = (Button) findViewById(R.id.subBtn);
		subBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled while an upload is running.
				subBtn.setEnabled(false);
				new Thread(r).start();
			}
		});

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("写文字动态"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("写文字动态");
		MobclickAgent.onPause(this);
	}


	/**
	 * 回退事件
	 * @param view
	 */
	public void back(View view) {
		finish();
	}


	/**
	 * The text is read on this worker thread when it runs, not at the moment of the tap. Failures
	 * are printed and reported to the handler.
	 */
	Runnable r = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			// 添加文本参数
			map.put("userId", MainActivity.userid);
			map.put("content", inputET.getText().toString());
			try {
				// 上传资源返回结果
				String result = CommantUtil.uploadSubmit(
						RequestPath.AndTextPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser
						.nextValue();
				res = jsonObject.getString("data");
				// data must be a decimal integer; anything else is reported as a failure.
				Integer.parseInt(res);


				Message msg = new Message();
				msg.arg1 = 1;
				h.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 2;
				h.sendMessage(msg);
			}

		}
	};

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				int ress = Integer.parseInt(res);
				// Only a positive value counts as success. Zero or negative re-enables the button
				// with no message.
				if (ress > 0){
					Toast.makeText(AddTextActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(AddTextActivity.this,CircleActivity.class);
					startActivity(intent);
					finish();
				} else {
					subBtn.setEnabled(true);
				}
			} else if (msg.arg1 == 2) {
				Toast.makeText(AddTextActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
				subBtn.setEnabled(true);
			}
		}
	};
}
