/*
 * Lets the user write a reply in a comment thread, posts it to the comment endpoint on a
 * background AsyncTask, and hands the thread identifiers back to the launching screen. onCreate
 * copies the intent extras into fields. submit shows a loading dialog, stores the text in the
 * static comment field and starts CommentTask. The task's background step fills commentId and
 * sendPoints, which onPostExecute then reads on the UI thread to open a points screen if needed,
 * set the result and finish. The back button and back key return the same extras with an empty
 * comment, and each path that finishes the activity uses RESULT_CANCELED.
 */
package com.talrero.activity.pub;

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
import com.talrero.sao.SaoJiFenActivity;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PublicSubCommentActivity extends Activity {
	private EditText content;
	/**
	 * Static, so every instance shares it; submit writes it and onPostExecute reads it to choose
	 * what to return.
	 */
	public static String comment=null;
	/**
	 * Stays null until a successful response sets it, so leaving before posting returns a null
	 * commentId extra.
	 */
	String commentId;
	String sendPoints;
	int position=0;
	String infoId;
	String grandParentCommentId;
	String parentCommentId;
	String eachName;
	public CircleLoadingDialog dialog =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_subcomment);
		content = (EditText) findViewById(R.id.editText1);
		Intent intent = getIntent();
		// getIntExtra falls back to 0 when the caller gave no position.
		position = intent.getIntExtra("position", 0);
		infoId = intent.getStringExtra("infoId");
		grandParentCommentId=intent.getStringExtra("grandParentCommentId");
		parentCommentId = intent.getStringExtra("parentCommentId");
		eachName=intent.getStringExtra("eachName");
		// The "reply to" hint is set only when the formatted name is not an empty string;
		// otherwise the layout's own hint stays.
		if(!"".equals(NullFomat.nullSafeString2(eachName))){
			content.setHint("回复："+eachName);
		}
	}

	@Override
	protected void onResume() {
	        super.onResume();  
	        //友盟计数统计
	        MobclickAgent.onPageStart("自媒体评论页");  
	        MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    	//友盟计数统计
	        MobclickAgent.onPageEnd("自媒体评论页"); 
	        MobclickAgent.onPause(this);
	
	}	
	public void submit(View view) {
		// The dialog opens before the task starts, and both branches of onPostExecute dismiss it.
		showLoadingDialog();
		comment = content.getText().toString();
		CommentTask task = new CommentTask();
		// The argument order must match the params indexes read in doInBackground: 0 infoId, 1
		// userid, 2 grandParentCommentId, 3 content, 4 parentCommentId.
		task.execute(infoId, PersonalDetailActivity.userid,grandParentCommentId,comment,parentCommentId);

	}

	class CommentTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// 发表评论
			String infoId = params[0];
			String userid = params[1];
			String grandParentCommentId= params[2];
			String content=params[3];
			String parentCommentId=params[4];
			// A new client is built for each post, and its connection manager is shut down in the
			// finally block whatever the outcome.
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.commentPagePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair userId = new BasicNameValuePair("userId", userid);
			NameValuePair infoId1 = new BasicNameValuePair("infoId", infoId);
			NameValuePair gparentComId = new BasicNameValuePair("grandParentCommentId", grandParentCommentId);
			NameValuePair contentBasic = new BasicNameValuePair("content", content);
			NameValuePair parenComId = new BasicNameValuePair("parentCommentId", parentCommentId);

			parameters.add(userId);
			parameters.add(infoId1);
			parameters.add(gparentComId);
			parameters.add(contentBasic);
			parameters.add(parenComId);
			try {
				// The form body is encoded as UTF-8, and the response body is read the same way,
				// so Chinese reply text keeps its characters both ways.
				HttpEntity entity=new UrlEncodedFormEntity(parameters,"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Only a 200 status reads the body; any other status falls through to the failure
				// return.
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String res = EntityUtils.toString(response.getEntity(),"UTF-8");
					JSONTokener jsonParser = new JSONTokener(res);
					try {
						JSONObject resJson = (JSONObject) jsonParser.nextValue();
						// commentId and sendPoints are fields set on the background thread and read
						// later in onPostExecute; getString throws if "data" or "sendPoints" is
						// absent, so both keys are needed to reach success.
						commentId = resJson.getString("data");
						sendPoints = resJson.getString("sendPoints");
						String seccess= resJson.getString("success");
						// The success flag is compared as the string "true", so a value of "True"
						// or "1" counts as failure.
						if("true".equals(seccess)){
							return "success";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}
			// Any non-200 status, body that fails to parse, missing key or success value other
			// than "true" ends here, and onPostExecute then hides the dialog and shows a toast.
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// The points screen opens only for a non-empty sendPoints that parses to a
				// positive number; for example, "5" opens it with presentPoints "5", while "0"
				// skips it.
				if(!"".equals(NullFomat.nullSafeString2(sendPoints))){
					int points = Integer.parseInt(sendPoints);
					if(points>0){
						Intent intent = new Intent(PublicSubCommentActivity.this,
								SaoJiFenActivity.class);
						intent.putExtra("presentPoints", sendPoints);
						// This starts before finish, so the points screen opens in place of this
						// one instead of the calling screen.
						startActivity(intent);
					}
				}
		        Toast.makeText(PublicSubCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
		        Intent intent = new Intent();
		        // Both branches put the same keys and differ only in the comment value; when
		        // comment is empty they give the same intent.
		        if("".equals(comment)){
					intent.putExtra("comment", "");
					intent.putExtra("position", position);
					intent.putExtra("parentCommentId", parentCommentId);
					intent.putExtra("grandParentCommentId", grandParentCommentId);
					intent.putExtra("commentId", commentId);
					intent.putExtra("eachName", eachName);
		        }else{
		        	intent.putExtra("comment", comment);
					intent.putExtra("position", position);
					intent.putExtra("parentCommentId", parentCommentId);
					intent.putExtra("grandParentCommentId", grandParentCommentId);
					intent.putExtra("commentId", commentId);
					intent.putExtra("eachName", eachName);
		        }
				// The caller gets RESULT_CANCELED here, the same code the back paths use, so it
				// must use the non-empty comment and commentId extras to tell a posted reply
				// apart.
				setResult(RESULT_CANCELED, intent);
				dismissLoadingDialog();
				finish();
			} else {
				// On failure the activity stays open with its text still in place, so the user can
				// submit again.
				dismissLoadingDialog();
				Toast.makeText(PublicSubCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * Takes a View like submit, the form used for click handlers, and returns the thread
	 * identifiers with an empty comment.
	 */
	public void back(View view) {
		Intent intent = new Intent();
		intent.putExtra("comment", "");
		intent.putExtra("position", position);
		intent.putExtra("parentCommentId", parentCommentId);
		intent.putExtra("grandParentCommentId", grandParentCommentId);
		intent.putExtra("commentId", commentId);
		intent.putExtra("eachName", eachName);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key builds a result and finishes; all other keys go straight to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("comment", "");
			intent.putExtra("position", position);
			intent.putExtra("parentCommentId", parentCommentId);
			intent.putExtra("grandParentCommentId", grandParentCommentId);
			intent.putExtra("commentId", commentId);
			intent.putExtra("eachName", eachName);
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		// The superclass still handles the back key after finish has been called.
		return super.onKeyDown(keyCode, event);
	}
	public void showLoadingDialog() {
		// A new dialog is made on each call, and the field keeps only the latest one for
		// dismissLoadingDialog.
		dialog = new CircleLoadingDialog(this, R.style.myTransparent);
		dialog.showDialog();
	}
	public void dismissLoadingDialog(){
        // The null check covers a dismiss that runs before any dialog was shown.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
