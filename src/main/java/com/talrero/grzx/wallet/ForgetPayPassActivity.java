/*
 * Checks the SMS code sent to a phone number before sending the user on to change the pay
 * password. Two text watchers keep the submit button clickable only while both the phone field and
 * the code field hold text. getMa runs MaTask, which posts the phone number and kind "5" to
 * RequestPath.getMaPath and starts a countdown on the jishi label when the reply's "data" is
 * "true". submit runs verifyCodeTask on a new thread; it posts the phone and code to the
 * "judgeVerifyCode" path and tells resultHandler whether the check passed, and on a pass
 * resultHandler opens PayChangeActivity and closes this screen.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.grzx.pay.PayChangeActivity;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.MyCountTimer;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ForgetPayPassActivity extends Activity {

	EditText telET;
	EditText maET;
	TextView jishi;
	Button subBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.grzx_forget_paypass);

		telET = (EditText) findViewById(R.id.telET);
		maET = (EditText) findViewById(R.id.maET);
		jishi = (TextView) findViewById(R.id.textView2);
		subBtn = (Button) findViewById(R.id.subBtn);

		// Both watchers test both fields, since an edit to either one can make the form complete
		// or incomplete; until the first edit the button keeps the state the layout gives it.
		telET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ("".equals(telET.getText().toString()) || "".equals(maET.getText().toString())) {
					// The masked background and setClickable(false) together show the button as
					// disabled and stop taps on it.
					subBtn.setBackgroundResource(R.drawable.red_btn_mask);
					subBtn.setClickable(false);
				} else {
					subBtn.setBackgroundResource(R.drawable.red_btn);
					subBtn.setClickable(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		maET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ("".equals(maET.getText().toString()) || "".equals(telET.getText().toString())) {
					subBtn.setBackgroundResource(R.drawable.red_btn_mask);
					subBtn.setClickable(false);
				} else {
					subBtn.setBackgroundResource(R.drawable.red_btn);
					subBtn.setClickable(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

	}

	public void back(View view) {
		finish();
	}

	/**
	 * Each tap starts a new thread, so quick repeated taps send repeated checks.
	 */
	public void submit(View view) {
		new Thread(verifyCodeTask).start();
	}

	Runnable verifyCodeTask = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("telPhone", telET.getText().toString());
			map.put("verifyCode", maET.getText().toString());

			try {
				String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(
						ForgetPayPassActivity.this).initPathDatas("judgeVerifyCode"), map,
						new ArrayList<String>());

				// 解析json数据
				JSONTokener commentsParser = new JSONTokener(result);

				JSONObject object2 = (JSONObject) commentsParser.nextValue();

				// Only the exact text "true" counts as a pass; any other value sends code 2.
				String success = object2.getString("success");

				if ("true".equals(success)) {
					Message msg = new Message();
					msg.arg1 = 1;
					resultHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					resultHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				// An exception sends no message, so the screen gives no feedback for that attempt.
				e.printStackTrace();
			}

		}
	};

	/**
	 * Code 1 means the code was accepted and code 2 means it was rejected; the handler runs on the
	 * main thread, so it may start activities and show toasts.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Intent intent = new Intent(ForgetPayPassActivity.this,
						PayChangeActivity.class);
				// The extra "kind" = "1" is passed through to PayChangeActivity, and finish()
				// removes this screen so that Back from there does not return here.
				intent.putExtra("kind", "1");
				startActivity(intent);
				finish();
			} else if (msg.arg1 == 2) {
				Toast.makeText(ForgetPayPassActivity.this, "验证码错误，请重试！", Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	public void getMa(View view) {

		String tel = telET.getText().toString();

		// Only the phone field is required here; the code field may still be empty when a code is
		// requested.
		if ("".equals(telET.getText().toString())) {
			new AlertDialog.Builder(this).setMessage("请输入电话号码")
					.setPositiveButton("确定", null).show();
		} else {
			MaTask maTask = new MaTask();
			String kind = "5";
			maTask.execute(new String[] { tel, kind });
		}

	}

	/**
	 * doInBackground returns "success" only for an HTTP 200 reply whose JSON "data" is the text
	 * "true"; every other outcome returns "faile". onPostExecute then shows the result on the main
	 * thread.
	 */
	class MaTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... params) {
			String tel = params[0];
			String kind = params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.getMaPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// 传参
			NameValuePair nameValuePairs = new BasicNameValuePair("telPhone",
					tel);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("kind", kind);
			// 把参数封装到List里面
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);

			try {
				// The phone number and kind are sent as a UTF-8 URL-encoded form body.
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");

					// 解析json数据
					JSONTokener commentsParser = new JSONTokener(res);

					JSONObject object2 = (JSONObject) commentsParser
							.nextValue();

					// getString throws JSONException when "data" is absent; that is caught below
					// and the method returns "faile".
					resStr = object2.getString("data");

					if (resStr.equals("true")) {
						return "success";
					}

				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// A client is created for each task, so its connection manager is shut down on
				// every path, including after an early return of "success".
				hc.getConnectionManager().shutdown();
			}
			// Reached for a status other than 200, for "data" other than "true", and after any of
			// the caught exceptions.
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// The countdown is shown on the jishi label and is passed two ARGB colour values.
				MyCountTimer myCount = new MyCountTimer(jishi, 0xFFFC7301,
						0xFFA3A3A3);
				myCount.start();
				Toast.makeText(ForgetPayPassActivity.this, "发送成功，请注意查看手机",
						Toast.LENGTH_SHORT).show();
			} else {
				// A dialog rather than a toast is used here, so the user has to dismiss it before
				// trying again.
				new AlertDialog.Builder(
						ForgetPayPassActivity.this).setMessage("发送失败，请确认手机号码是否正确")
						.setPositiveButton("确定", null).show();
			}
		}

	}

}
