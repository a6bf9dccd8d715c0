/*
 * Edits the remark name shown for another user. submit() sends the current user id, the target id
 * taken from the intent and the typed text to the remark endpoint on a background task. That task
 * reads the JSON "data" field as a count and reports success only when it is greater than zero. On
 * success the screen closes; otherwise the server's message is shown in a toast.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.NullFomat;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// 修改好友备注
public class BeiZhuActivity extends Activity {
	String targetUserId;
	EditText editET;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.grzx_beizhu);
		targetUserId = getIntent().getStringExtra("targetUserId");
		editET =(EditText) findViewById(R.id.editText1);
	}
	
	/**
	 * 返回键
	 * @param v
	 */
	public void back(View v){
		finish();
	}
	
	public void submit(View v){
		String reName = editET.getText().toString();
		ShowTask task = new ShowTask();
		// The order matters: doInBackground reads userId, targetUserId and reName by position 0, 1
		// and 2.
		task.execute(MainActivity.userid,targetUserId,reName);
	}
	
	 /**
	  * An inner (non-static) class, so onPostExecute can call finish() and show toasts on this
	  * activity.
	  */
	 class ShowTask extends AsyncTask<String, Integer, String> {
	    	String resStr=null; 
	    	Bundle bd = new Bundle();
			/**
			 * Stays 0 when "data" is empty, which makes the request count as a failure.
			 */
			int count = 0;
			/**
			 * Set in doInBackground and read in onPostExecute; it stays null if the request fails
			 * before the JSON is parsed.
			 */
			String message = null;
			@Override
			protected String doInBackground(String... params) {
				String userId = params[0];
				String targetUserId = params[1];
				String reName = params[2];
				 HttpClient hc = new DefaultHttpClient();
				 HttpPost request = new HttpPost(RequestPath.beizhuPath);
				 List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				 NameValuePair nameValuePairs = new BasicNameValuePair("userId",userId);
				 NameValuePair nameValuePairs2 = new BasicNameValuePair("targetUserId",targetUserId);
				 NameValuePair nameValuePairs3 = new BasicNameValuePair("reName",reName);
				 parameters.add(nameValuePairs);
				 parameters.add(nameValuePairs2);
				 parameters.add(nameValuePairs3);
				 try {
					// The form is encoded as UTF-8 so non-ASCII remark names reach the server
					// intact.
					HttpEntity entity = new UrlEncodedFormEntity(parameters,"UTF-8");
					request.setEntity(entity);
					HttpResponse response = hc.execute(request);
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						String res = EntityUtils.toString(response.getEntity(),"UTF-8");
						JSONTokener commentsParser = new JSONTokener(res);
						JSONObject jsonObject=(JSONObject) commentsParser.nextValue();
						resStr=jsonObject.getString("data");
						resStr=NullFomat.nullSafeString2(resStr);
						message = jsonObject.getString("message");
						// 空数据时不解析，避免数字格式异常
						if(!"".equals(resStr)){
							count = Integer.parseInt(resStr);
						}
						// For example, data "1" gives count 1 and "success"; data "0" falls
						// through to "faile".
						if(count>0){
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
					// Runs on every path, including the early "success" return, so the connection
					// is always released.
					hc.getConnectionManager().shutdown();
				}
				// This is reached on a non-200 status, on any caught exception, or when the count
				// is not positive.
				return "faile";
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if("success".equals(result)){
					Toast.makeText(BeiZhuActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					// This can show a server message even after a 200 response whose count was 0.
					Toast.makeText(BeiZhuActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
	    }
}
