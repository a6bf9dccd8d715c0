/*
 * Lets the user write a note to the user whose id arrives in the "targetUserId" intent extra, and
 * submits it. A click shows a loading dialog, copies the typed text into content, and starts a
 * worker thread that runs uploadRunnable. uploadRunnable posts the form to the leave-note request
 * path, stores the reply's "data" and "success" fields in res and success, and sends a Message to
 * uiHandler. uiHandler runs on the main thread, dismisses the dialog, shows a result toast and
 * closes the screen on success; onResume and onPause report page start and end to Umeng analytics.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.custom.CircleLoadingDialog;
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

public class LeaveNoteActivity extends Activity {

	private Button subBtn;
	private EditText inputET;
	String res,success;
	/**
	 * Nothing in this class adds to this list, so each upload passes it empty.
	 */
	List<String> list = new ArrayList<String>();
	Message msg;
	String content;
	String targetUserId;
	/**
	 * 活动界面出现加载框
	 */
	public CircleLoadingDialog dialog = null;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_leavenote);
		targetUserId = this.getIntent().getStringExtra("targetUserId");
		inputET = (EditText) this.findViewById(R.id.inputET);
		subBtn = (Button) this.findViewById(R.id.subBtn);
		subBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingDialog();
				// The text is read here on the UI thread, before the worker starts, because the
				// worker reads only the content field and not the view.
				content = inputET.getText().toString();
				// Every click shows its own dialog and starts its own upload thread.
				Thread t = new Thread(uploadRunnable);
				t.start();

			}
		});

	}

	Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("targetUserId", targetUserId);
			map.put("content", content);
			map.put("parentId", "0");
			map.put("type", "1");

			try {
				String result = CommantUtil.uploadSubmit(RequestPath.leaveNotePath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				// A reply that is not a JSON object fails this cast; the catch below handles it
				// like any other failure and posts arg1 = 0.
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				res = jsonObject.getString("data");
				success = jsonObject.getString("success");
					
				// A message with arg1 = 1 is posted only when success is the string "true". Any other
				// value, or an exception while uploading or parsing, posts arg1 = 0.
				msg =new Message();
				msg.arg1 = "true".equals(success) ? 1 : 0;
				uiHandler.sendMessage(msg);
			} catch (Exception e1) {
				e1.printStackTrace();
				msg =new Message();
				msg.arg1 = 0;
				uiHandler.sendMessage(msg);
			}

		}
	};
	/**
	 * Built in a field initializer while the activity is constructed, so it is bound to the main
	 * looper. handleMessage therefore runs on the UI thread, where toasts and dialogs may be
	 * touched.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.arg1==1){
				// "data" must hold an integer string. The screen shows the success toast and closes
				// only when that number is above zero.
				int count = Integer.parseInt(res);
				if(count>0){
					Toast.makeText(LeaveNoteActivity.this, "留言成功", Toast.LENGTH_SHORT).show();
					// finish only schedules the screen to close, so the dialog can still be
					// dismissed on the next line.
					LeaveNoteActivity.this.finish();
					dismissLoadingDialog();
				} else {
					dismissLoadingDialog();
					Toast.makeText(LeaveNoteActivity.this, "留言失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				dismissLoadingDialog();
				Toast.makeText(LeaveNoteActivity.this, "留言失败", Toast.LENGTH_SHORT).show();
			}

		}
	};
	public void back(View v) {
		this.finish();
	}

	/**
	 * 统计
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("发私信");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发私信");
		MobclickAgent.onPause(this);
	}
	/**
	 * Each call replaces the dialog field, so dismissLoadingDialog can only reach the most
	 * recently shown dialog.
	 */
	public void showLoadingDialog() {
		dialog = new CircleLoadingDialog(this, R.style.myTransparent);
		dialog.showDialog();
	}

	public void dismissLoadingDialog() {
		// The null check covers a dismiss that comes before any dialog has been shown.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
