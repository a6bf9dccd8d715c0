/*
 * Lets the user write a reply under an expert review and posts it as a UTF-8 form to
 * RequestPath.DarenCommentPath. The launching intent supplies the review and parent ids, the name
 * being replied to and a position. submit shows a loading dialog and runs CommentTask, which posts
 * on a background thread and hands "success" or "faile" to onPostExecute. A successful post, the
 * back button and the back key all return the same extras to the caller with result code 0. After
 * a post, the typed text and the response's data value are included.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.custom.CircleLoadingDialog;
import com.talrero.utils.NullFomat;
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

public class DarenSubCommentActivity extends Activity {
	String commentId;
	String grandParentCommentId;
	String parentCommentId;
	String eachName;
	/**
	 * Holds the data value of the last response; written on the task's background thread and
	 * returned as the commentId extra on every exit path.
	 */
	String resStr;
	/**
	 * Read from the intent and handed back unchanged in every result.
	 */
	int position = 0;
	
	/**
	 * Static, so every instance shares it; submit sets it and onPostExecute reads it back into the
	 * result.
	 */
	public static String comment = null;
	
	private EditText content;
	
	String sendPoints;
	
	public CircleLoadingDialog dialog = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_subcomment);
		
		content = (EditText) findViewById(R.id.editText1);
		
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		commentId = intent.getStringExtra("commentId");
		grandParentCommentId = intent.getStringExtra("grandParentCommentId");
		parentCommentId = intent.getStringExtra("parentCommentId");
		eachName = intent.getStringExtra("eachName");  
		
		// A name turns into a hint such as 回复：name; without one the layout's own hint stays.
		if(!"".equals(NullFomat.nullSafeString2(eachName))) {
			content.setHint("回复："+eachName);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("达人评测评论"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("达人评测评论");

		MobclickAgent.onPause(this);
	}
	
	public void submit(View view) {
		
		showLoadingDialog();
		
		comment = content.getText().toString();
		
		CommentTask commentTask = new CommentTask();
		// Argument order must match the index reads in doInBackground: commentId, user id,
		// grandparent id, text, parent id.
		commentTask.execute(commentId, DaRenDetailActivity.userid, grandParentCommentId, comment, parentCommentId);
		
		
	}
	
	public void back(View view) {
		Intent intent = new Intent();
		intent.putExtra("comment", "");
		intent.putExtra("position", position);
		intent.putExtra("parentCommentId", parentCommentId);
		intent.putExtra("grandParentCommentId", grandParentCommentId);
		intent.putExtra("commentId", resStr);
		intent.putExtra("eachName", eachName);
		// Result code 0 is the value of Activity.RESULT_CANCELED and every exit uses it, so
		// callers can tell a posted reply apart only by the extras.
		DarenSubCommentActivity.this.setResult(0, intent);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Mirrors back(), so the hardware key returns the same extras; super.onKeyDown still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Intent intent = new Intent();
			intent.putExtra("comment", "");
			intent.putExtra("position", position);
			intent.putExtra("parentCommentId", parentCommentId);
			intent.putExtra("grandParentCommentId", grandParentCommentId);
			intent.putExtra("commentId", resStr);
			intent.putExtra("eachName", eachName);
			DarenSubCommentActivity.this.setResult(0, intent);

			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
		
	class CommentTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {  
			
			String commentId = params[0];
			String userid = params[1];
			String grandParentCommentId = params[2];
			String content = params[3];
			String parentCommentId = params[4];
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.DarenCommentPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			NameValuePair _pair1 = new BasicNameValuePair("userId", userid);
			NameValuePair _pair2 = new BasicNameValuePair("commentId", commentId);
			// Server field names differ from the local ones: grandParentCommentId is sent as
			// grandParentId and parentCommentId as parentId.
			NameValuePair _pair3 = new BasicNameValuePair("grandParentId", grandParentCommentId);
			NameValuePair _pair4 = new BasicNameValuePair("content", content);
			NameValuePair _pair5 = new BasicNameValuePair("parentId", parentCommentId);
			pairs.add(_pair1);
			pairs.add(_pair2);
			pairs.add(_pair3);
			pairs.add(_pair4);
			pairs.add(_pair5);
			try {
				// The UTF-8 form encoding carries non-ASCII reply text as typed.
				HttpEntity entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = httpClient.execute(request);
				
				// Any status other than 200 skips parsing and falls through to the failure value.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					JSONTokener commentParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentParser.nextValue();
					
					// data is read before success is checked, so resStr can be set even by a
					// rejected post; a missing key throws JSONException and yields failure.
					resStr = jsonObject.getString("data");
					
					String seccess = jsonObject.getString("success");
					if("true".equals(seccess)){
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
				// Runs in finally, so the connection manager is shut down after the early success
				// return as well as after failures and caught exceptions.
				httpClient.getConnectionManager().shutdown();
			}
			
			// Reached for non-200 responses, a success value other than "true", and each of the
			// caught exceptions.
			return "faile";
		}
		
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            if("success".equals(result)){
            	
            	if(!"".equals(NullFomat.nullSafeString2(sendPoints))) {
        	    	int points = Integer.parseInt(sendPoints);
        	    	if(points > 0) {
        	    		Intent intent = new Intent(DarenSubCommentActivity.this, SaoJiFenActivity.class);
        	    		intent.putExtra("presentPoints", sendPoints);
        	    		startActivity(intent);
        	    	}
        	    }
            	
            	Toast.makeText(DarenSubCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
        		Intent intent = new Intent();
        		if("".equals(comment)) {
        			intent.putExtra("comment", "");
        			intent.putExtra("position", position);
        			intent.putExtra("parentCommentId", parentCommentId);
        			intent.putExtra("grandParentCommentId", grandParentCommentId);
        			intent.putExtra("commentId", resStr);
        			intent.putExtra("eachName", eachName);
        		} else {
        			intent.putExtra("comment", comment);
        			intent.putExtra("position", position);
        			intent.putExtra("parentCommentId", parentCommentId);
        			intent.putExtra("grandParentCommentId", grandParentCommentId);
        			intent.putExtra("commentId", resStr);
        			intent.putExtra("eachName", eachName);
        		}
        		DarenSubCommentActivity.this.setResult(0, intent);
        		
        		// Dismissed before finish() so the dialog is closed along with the screen.
        		dismissLoadingDialog();
        		
        		finish();
            } else {

            	// On failure the dialog closes but the screen stays open with the typed text, and
            	// no message is shown.
            	dismissLoadingDialog();
            }
            
        }
		
	}
	
	public void showLoadingDialog() {
		// Each call makes a new dialog and replaces the field, so dismissLoadingDialog only closes
		// the most recent one.
		dialog = new CircleLoadingDialog(DarenSubCommentActivity.this, R.style.myTransparent);
		dialog.showDialog();
	}
	
	public void dismissLoadingDialog() {
		// The null and isShowing checks make a call with no dialog, or a repeat call, do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
}
