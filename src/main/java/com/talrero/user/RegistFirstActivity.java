/*
 * First step of phone registration or binding: the user enters a phone number, it is posted to the
 * verification endpoint by a background MaTask, and on success the number is forwarded to
 * RegistActivity. Extras read in onCreate are kept in fields and passed on only when kind is
 * "third", which also retitles the screen. getMa shows the loading dialog before starting the
 * task, and onPostExecute dismisses it on both outcomes. The message field is shared: the worker
 * thread writes it and the UI thread shows it in the failure alert.
 */
package com.talrero.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.activity.WebViewActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegistFirstActivity extends Activity {

	/**
	 * Read twice: once when the request starts and again in onPostExecute, so the forwarded number
	 * is whatever the field holds when the task finishes.
	 */
	EditText telET;
	ImageView clear01;
	TextView titleTV;
	/**
	 * Replaced on every showLoadingDialog call, so dismissLoadingDialog only reaches the most
	 * recent dialog.
	 */
	public CircleLoadingDialog dialog = null;
	String message;
	String kind;
	String alias;
	String headImg;
	String aiteId;
	String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist_first);

		telET = (EditText) findViewById(R.id.telET);
		clear01 = (ImageView) findViewById(R.id.clear01);
		titleTV = (TextView) findViewById(R.id.textView1);
		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");
		alias = intent.getStringExtra("alias");
		headImg = intent.getStringExtra("headImg");
		aiteId = intent.getStringExtra("aiteId");
		userid = intent.getStringExtra("userid");
		if ("third".equals(kind)) {
			titleTV.setText("绑定手机");
		}
		telET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clicking clear01 calls setText(""), which fires this callback again and hides
				// the button. Typing a first digit shows it.
				if ("".equals(telET.getText().toString())) {
					clear01.setVisibility(View.GONE);
				} else {
					clear01.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		clear01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				telET.setText("");
			}
		});

	}

	/**
	 * Only an exactly empty string is rejected. Spaces or non-digits are sent as typed.
	 */
	public void getMa(View v) {
		String tel = telET.getText().toString();
		if ("".equals(tel)) {

			new AlertDialog.Builder(this).setMessage("请输入手机号")
					.setPositiveButton("确定", null).show();

		} else {
			// Shown before execute so it covers the whole request; both branches of onPostExecute
			// close it.
			showLoadingDialog();
			MaTask maTask = new MaTask();
			maTask.execute(tel);
		}
	}

	public void showLoadingDialog() {
		dialog = new CircleLoadingDialog(this, R.style.myTransparent);
		dialog.showDialog();
	}

	public void dismissLoadingDialog() {
		// The null check covers a call made before any dialog was ever created.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void back(View v){
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Opens a bundled asset page in WebViewActivity, which receives the page through the "title"
	 * and "url" extras.
	 */
	public void openXieYI(View v){
		Intent intent = new Intent(this,WebViewActivity.class);
		intent.putExtra("title", "酒查查用户协议");
		intent.putExtra("url", "file:///android_asset/protocol.html");
		startActivity(intent);
	}
	
	/**
	 * Reports its outcome to onPostExecute as the token "success" or "faile"; any other detail
	 * travels through the outer message field.
	 */
	class MaTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... args) {
			String tel = args[0];
			// Reset before each request so that any failure path keeps this default text unless
			// the server supplied its own.
			message = "获取验证码失败";
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.sendVerifyPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("telPhone",
					tel);
			parameters.add(nameValuePairs);

			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// A non-200 status skips parsing and falls through to "faile" with the default
				// message.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					// data is read before message, so a response missing "data" throws
					// JSONException with the default text still in place.
					resStr = jsonObject.getString("data");
					message = jsonObject.getString("message");
					// Only the exact string "true" succeeds. For example, data "false" with a
					// server message returns "faile", and that server message is shown in the
					// alert.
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
				// Runs on the success return and after every caught exception, releasing the
				// per-request client.
				hc.getConnectionManager().shutdown();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				Intent intent = new Intent(RegistFirstActivity.this,
						RegistActivity.class);
				intent.putExtra("tel", telET.getText().toString());
				// Third-party identity extras are forwarded only in the binding flow; a plain
				// registration carries just "tel".
				if ("third".equals(kind)) {
					intent.putExtra("kind", "third");
					intent.putExtra("alias", alias);
					intent.putExtra("aiteId", aiteId);
					intent.putExtra("userid", userid);
					intent.putExtra("headImg", headImg);
				}
				startActivity(intent);
				// Dismissed before finish so the dialog is closed while its activity is still
				// alive.
				dismissLoadingDialog();
				finish();
			} else {
				new AlertDialog.Builder(RegistFirstActivity.this)
						.setMessage(message).setPositiveButton("确定", null)
						.show();
				dismissLoadingDialog();
			}
		}

	}
}
