/*
 * Resets a forgotten password in two server steps. getMa checks that a phone number was typed,
 * starts a countdown on the jishi label and runs MaTask to request a verification code with kind
 * "2". login checks the code, phone and both password fields, then runs RegistTask to submit the
 * new password. Both tasks post UTF-8 forms on a background thread and report in onPostExecute;
 * the screen closes only when the server's data field parses to a positive number.
 */
package com.talrero.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.utils.MyCountTimer;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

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

public class ForgetActivity extends Activity {
	
	TextView jishi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 窗体布局文件
		setContentView(R.layout.activity_login_forget);
		
		telNumET=(EditText) findViewById(R.id.telNumET);
		maET=(EditText) findViewById(R.id.maET);
		passwordET=(EditText) findViewById(R.id.passwordET);
		passwordET2=(EditText) findViewById(R.id.passwordET2);
		jishi=(TextView) findViewById(R.id.jishi);
		
		//两次密码的验证
		passwordET2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//获取焦点为ture，失去焦点为false
					if(!hasFocus){
						String pass1=passwordET.getText().toString();
						String pass2=passwordET2.getText().toString();
						if(!pass1.equals(pass2)){
							AlertDialog dialog=new AlertDialog.Builder(ForgetActivity.this).
									setMessage("两次输入的密码不一致").setPositiveButton("确定", null).show();
						}
					}
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name and session are reported to the analytics library; onPause ends the same
		// page name.
		MobclickAgent.onPageStart("忘记密码"); // 统计页面
		MobclickAgent.onResume(this);
	}
	
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码");
		MobclickAgent.onPause(this);
	};
	
	
	public void back(View view) {
		finish();
	}
	
	private EditText telNumET; 
	private EditText maET;
	private EditText passwordET;
	private EditText passwordET2;
	/**
	 * Bound from the layout. An empty phone field only shows a dialog; otherwise the countdown
	 * starts at once, before the code request returns, so the timer runs even if the request
	 * fails.
	 */
	public void getMa(View view){
		String tel=telNumET.getText().toString();
		if("".equals(tel)){
			AlertDialog dialog=new AlertDialog.Builder(ForgetActivity.this).
					setMessage("请输入手机号").setPositiveButton("确定", null).show();
		}else{
			MyCountTimer myCount=new MyCountTimer(jishi, 0xfffc7301, 0xffa3a3a3);
			myCount.start();
			MaTask maTask=new MaTask();
			maTask.execute(tel,"2");
		}
	}
	
	/**
	 * Checks run in this order and only the first failing one is shown: code, phone, password,
	 * repeat, then equality. The task gets phone, code and new password, the order RegistTask
	 * reads from params.
	 */
	public void login(View view){
		String tel=telNumET.getText().toString();
		String ma=maET.getText().toString();
		String pass=passwordET.getText().toString();
		String pass2=passwordET2.getText().toString();
		if("".equals(ma)){
			AlertDialog dialog=new AlertDialog.Builder(ForgetActivity.this).
					setMessage("请输入验证码").setPositiveButton("确定", null).show();
		}else if("".equals(tel)){
			AlertDialog dialog=new AlertDialog.Builder(ForgetActivity.this).
					setMessage("请输入电话号码").setPositiveButton("确定", null).show();
		}else if("".equals(pass)){
			AlertDialog dialog=new AlertDialog.Builder(ForgetActivity.this).
					setMessage("请输入密码").setPositiveButton("确定", null).show();
		}else if("".equals(pass2)){
			AlertDialog dialog=new AlertDialog.Builder(ForgetActivity.this).
					setMessage("请再次输入密码").setPositiveButton("确定", null).show();
		}else if(!pass.equals(pass2)){
			AlertDialog dialog=new AlertDialog.Builder(ForgetActivity.this).
					setMessage("两次输入的密码不一致").setPositiveButton("确定", null).show();
		}else{
			RegistTask registTask=new RegistTask();
			registTask.execute(tel,ma,pass);
		}
	}
	
//	请求接口获取验证码
	class MaTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... params) {
			// params are the phone number and the request kind, as passed by getMa.
			String tel = params[0];
			String kind=params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.getMaPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair parameterTel = new BasicNameValuePair("telPhone", tel);
			NameValuePair parameterKind = new BasicNameValuePair("kind", kind);
			parameters.add(parameterTel);
			parameters.add(parameterKind);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity); // 设置参数，并使用utf-8编码
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");

					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonRes = (JSONObject) commentsParser.nextValue();
					resStr = jsonRes.getString("data");
					// Only the exact string "true" in data counts as sent; any other reply, a
					// non-200 status or a caught exception ends at "faile".
					if(resStr.equals("true")){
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
				hc.getConnectionManager().shutdown();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A successful send shows nothing; the user only hears about a failure.
			if(!"success".equals(result)){
				AlertDialog dialog=new AlertDialog.Builder(ForgetActivity.this).
						setMessage("发送失败，请确认手机号码是否正确").setPositiveButton("确定", null).show();
			}
		}
	}
	
	
	/**
	 * Set by RegistTask on the worker thread and shown by its onPostExecute on failure. It holds
	 * the server's message when a reply was parsed, or a network notice after an IOException.
	 */
	String message=null;
	//重置密码提交
	class RegistTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... params) {
			// params order is phone, code, new password, as passed by login; the form sends them
			// as newPassWord, telPhone and verifyCode.
			String tel=params[0];
			String ma=params[1];
			String pass=params[2];
			
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.forgetPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair parameterPass = new BasicNameValuePair("newPassWord", pass);
			NameValuePair parameterTel= new BasicNameValuePair("telPhone", tel);
			NameValuePair parameterMa= new BasicNameValuePair("verifyCode", ma);
			parameters.add(parameterPass);
			parameters.add(parameterTel);
			parameters.add(parameterMa);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity); // 设置参数，并使用utf-8编码
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");

					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonRes = (JSONObject) commentsParser.nextValue();
					resStr = jsonRes.getString("data");
					message=jsonRes.getString("message");
					// An empty data field counts as failure. Otherwise it is read as an integer
					// and only values above zero mean success, so "1" succeeds and "0" fails.
					if(!"".equals(resStr)){
						int ress=Integer.parseInt(resStr);
						if(ress>0){
							return "success";
						}
					}
					
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				message = "网络异常，请稍后重试";
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}
			
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On success a toast is shown and the screen finishes; otherwise the dialog shows
			// whatever message holds.
			if("success".equals(result)){
				Toast.makeText(ForgetActivity.this, "重置成功",Toast.LENGTH_SHORT).show();
				finish();
			}else{
				AlertDialog dialog=new AlertDialog.Builder(ForgetActivity.this).
						setMessage(message).setPositiveButton("确定", null).show();
			}
		}
	}
	
	
}
