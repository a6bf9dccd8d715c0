/*
 * Lets the user type a reply note to targetUserId under parentId and posts it to leaveNotePath.
 * The button stores the text in content, shows a loading dialog and runs submitRunnable on a new
 * thread. That thread writes resultData and success, then signals the handler with arg1 1 when
 * success is "true" and with an empty message (arg1 0) otherwise. The handler finishes with result
 * code 2, carrying content and position, only when data parses to a count above zero; the back
 * exits use the same code with empty content.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ReplyLetterActivity extends Activity {
	private EditText inputET;
	private Button subBtn;
	/**
	 * msg, resultData and success are written on the worker thread before the message is sent,
	 * then read by the handler on the main thread.
	 */
	Message msg;
	String resultData, success;
	String targetUserId, parentId, position, content;
	List<String> list = new ArrayList<String>();
	/**
	 * Runs on a worker thread and stores "data" and "success" in fields for the handler. A parse
	 * failure is logged and reported to the handler as a failed reply.
	 */
	Runnable submitRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("targetUserId", targetUserId);
			map.put("content", content);
			map.put("parentId", parentId);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.leaveNotePath,
						map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				resultData = jsonObject.getString("data");
				success = jsonObject.getString("success");
				if ("true".equals(success)) {
					msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// data must be a decimal integer; for example, "1" counts as success, while "0"
				// shows the failure toast, closes the dialog and keeps the screen open for another
				// try.
				int resultCount = Integer.parseInt(resultData);
				if (resultCount > 0) {
					Toast.makeText(ReplyLetterActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("content", content);
					intent.putExtra("position", position);
					setResult(2, intent);
					finish();
					dismissLoadingDialog();
				} else {
					dismissLoadingDialog();
					Toast.makeText(ReplyLetterActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				dismissLoadingDialog();
				Toast.makeText(ReplyLetterActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_leavenote);
		Intent intent = getIntent();
		targetUserId = intent.getStringExtra("targetUserId");
		parentId = intent.getStringExtra("parentId");
		position = intent.getStringExtra("position");
		inputET = (EditText) findViewById(R.id.inputET);
		subBtn = (Button) findViewById(R.id.subBtn);
		subBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				content = inputET.getText().toString();
				showLoadingDialog();
				new Thread(submitRunnable).start();
			}
		});
	}

	public void back(View view) {
		Intent intent = new Intent();
		// Empty content under code 2 marks that no reply text was sent, in the same extras shape
		// as the success path.
		intent.putExtra("content", "");
		intent.putExtra("position", position);
		setResult(2, intent);
		finish();

	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("content", "");
			intent.putExtra("position", position);
			setResult(2, intent);
			finish();
		}
		// Super is still called after finish, so the default back handling runs as well.
		return super.onKeyDown(keyCode, event);
	}
	public CircleLoadingDialog dialog = null;

	public void showLoadingDialog() {
		// Each call dismisses any earlier dialog and then makes a new one.
		dismissLoadingDialog();
		dialog = new CircleLoadingDialog(this,R.style.myTransparent);
		dialog.showDialog();
	}

	public void dismissLoadingDialog() {
		// dialog is null until the first showLoadingDialog call, so an earlier dismiss does
		// nothing.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
