/*
 * Lets a user submit a free-text method for the product whose bar code came in the launching
 * intent. submitMessage reads the text field and starts MyTask with the bar code, the text and a
 * user id. On a worker thread the task posts these as a UTF-8 form to RequestPath.addMethodPath
 * and returns "success" when the reply's "data" parses to a positive integer. onPostExecute then
 * shows a toast and closes the screen. onResume and onPause pair the analytics page-start and
 * page-end calls for this page.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 添加真伪方法
 *
 */
public class AddMethodActivity extends Activity {
	
	/**
	 * Read from the "barCode" extra in onCreate and sent as the productBar form field; it is null
	 * when the extra is missing.
	 */
	String barCode;
	
	private EditText subMethodET;

	
	public void back(View view){
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addmethod);
		subMethodET = (EditText) findViewById(R.id.subMethodET);
		Intent intent = getIntent();
		barCode = intent.getStringExtra("barCode");
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("添加真伪方法"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加真伪方法"); // 保证 onPageEnd 在onPause之前调用
		MobclickAgent.onPause(this);
	}
	
	public void submitMessage(View view){
		
		String method = subMethodET.getText().toString();
		
		MyTask task = new MyTask();
		// When MainActivity.userid is the empty string, "0" is sent as the user id instead.
		if(!"".equals(MainActivity.userid)){
			task.execute(barCode,method,MainActivity.userid);
		}else{
			task.execute(barCode,method,"0");
		}
		
	}
	
	
	class MyTask extends AsyncTask<String,Integer,String>{
		/**
		 * Holds the raw "data" string of the reply and is written on the worker thread.
		 */
		String resStr = null;
		JSONObject jsonRes = null;
		
		@Override
		protected String doInBackground(String... params) {
			// The parameter order must match the execute call: bar code, method text, user id.
			String productBar = params[0];
			String method = params[1];
			String userId = params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.addMethodPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePair01 = new BasicNameValuePair("productBar", productBar);
			NameValuePair nameValuePair02 = new BasicNameValuePair("method", method);
			NameValuePair nameValuePair03 = new BasicNameValuePair("userId", userId);
			parameters.add(nameValuePair01);
			parameters.add(nameValuePair02);
			parameters.add(nameValuePair03);
			
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,"UTF-8");
				
				request.setEntity(entity);
				HttpResponse re = hc.execute(request);
				// Only an HTTP 200 reply is parsed; any other status falls through to the failure
				// result.
				if(re.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					
					String res = EntityUtils.toString(re.getEntity(), "UTF-8");
					JSONTokener parser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) parser.nextValue();
					resStr = jsonObject.getString("data");
					// Example: {"data":"3"} gives 3, which is above 0, so the task returns
					// "success"; "0" or a non-numeric value such as "ok" ends in "faile", the
					// latter through the NumberFormatException catch.
					int data = Integer.parseInt(resStr);
					if (data > 0)
						return "success";
				}
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				// Runs on every exit, including the early "success" return, so the client's
				// connections are always released.
				hc.getConnectionManager().shutdown();
			}
			
			return "faile";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only success is acted on; any other result leaves the screen open with no message.
			if("success".equals(result)){
				Toast.makeText(AddMethodActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				AddMethodActivity.this.finish();
			}
		}
	}

}
