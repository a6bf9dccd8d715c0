/*
 * Sends a reply to a circle post or to one of its comments. onCreate reads the target from the
 * starting intent. submit shows a loading dialog, stores the text in the static comment field and
 * starts CommentTask, which posts infoId, the user id from MainActivity, commentId and the text.
 * On success the screen returns result code 0 with the text, position, parentCommentId and
 * eachName; the back button and back key return the same extras with an empty comment.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 知己圈：回复知己圈某条动态
 * 
 **/
public class CircleSubCommentActivity extends Activity {
	String commentId;

	private EditText content;

	/**
	 * Static, so it is shared by every instance; submit writes it before the task starts and the
	 * result intents read it.
	 */
	public static String comment = null;

	// dialog
	public CircleLoadingDialog dialog = null;

	/**
	 * parentCommentId is only returned to the caller and never sent; the request sends commentId
	 * under the name parentCommentId.
	 */
	String infoId, parentCommentId, eachName;
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_subcomment);

		content = (EditText) findViewById(R.id.editText1);

		Intent intent = this.getIntent();
		// Missing extras give position 0 and null strings; a null commentId is not "0", so it also
		// makes parentCommentId "1".
		position = intent.getIntExtra("position", 0);
		infoId = intent.getStringExtra("infoId");
		parentCommentId = intent.getStringExtra("parentCommentId");
		eachName = intent.getStringExtra("eachName");
		commentId = intent.getStringExtra("commentId");

		// Example: with eachName "Li" the empty field hints " 回复Li:"; with no name it keeps the
		// layout's hint.
		if (!"".equals(NullFomat.nullSafeString2(eachName))) {
			content.setHint(" 回复" + eachName + ":");
		}
		
		// 回复的是某条评论时，commentId 不为 "0"
		if(!"0".equals(commentId)){
			// Example: commentId "17" returns parentCommentId "1" to the caller; commentId "0"
			// keeps the value passed in the intent.
			parentCommentId="1";
		}
	}

	/**
	 * 友盟统计方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause with the same page name string.
		MobclickAgent.onPageStart("知己圈评论"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("知己圈评论"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

	/**
	 * 回复评论
	 * 
	 * @param v
	 */
	public void submit(View v) {
		// The dialog is shown before the task starts and is dismissed in onPostExecute on both
		// outcomes; an empty text is sent as it is.
		showLoadingDialog();
		comment = content.getText().toString();
		CommentTask commentTask = new CommentTask();
		// Argument order must match doInBackground: infoId, user id, commentId, text.
		commentTask.execute(infoId, MainActivity.userid, commentId, comment);
	}

	/**
	 * 后台任务：回复评论
	 * 参数依次为：infoId、userid、commentId、评论内容
	 */
	class CommentTask extends AsyncTask<String, Integer, String> {

		String resStr = null;

		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0], userid = params[1], commentId = params[2], content = params[3];

			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.subEachComment);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair useridPair = new BasicNameValuePair("userId", userid);
			NameValuePair infoIdPair = new BasicNameValuePair("infoId", infoId);
			NameValuePair parentCommentIdPair = new BasicNameValuePair("parentCommentId", commentId);
			NameValuePair contentPair = new BasicNameValuePair("content",content);

			parameters.add(useridPair);
			parameters.add(infoIdPair);
			parameters.add(parentCommentIdPair);
			parameters.add(contentPair);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),"UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					
					// data is read before success, so a response without a data member throws and
					// counts as a failure even when success is true.
					resStr = jsonObject.getString("data");
					String seccess=jsonObject.getString("success");
					// getString turns a JSON boolean true into "true", so both a boolean and the
					// string count as success.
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
				hc.getConnectionManager().shutdown();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if ("success".equals(s)) {
				Toast.makeText(CircleSubCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				if ("".equals(comment)) {
					intent.putExtra("comment", "");
					intent.putExtra("position", position);
					intent.putExtra("parentCommentId", parentCommentId);
					intent.putExtra("eachName", eachName);
				} else {
					intent.putExtra("comment", comment);
					intent.putExtra("position", position);
					intent.putExtra("parentCommentId", parentCommentId);
					intent.putExtra("eachName", eachName);
				}
				// Sending, the back button and the back key all use result code 0, so callers can
				// tell them apart only by the comment extra, which is also empty after sending
				// empty text.
				setResult(0, intent);
				dismissLoadingDialog();
				finish();
			} else {
				// On failure the screen stays open with the typed text, so the user can submit
				// again.
				Toast.makeText(CircleSubCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		}
	}

	/**
	 * 返回（没发出的评论不带回上一个界面）
	 * 
	 * @param v
	 */
	public void back(View v) {
		// The unsent draft is not returned: the callers show any non-empty comment as posted.
		comment = "";
		Intent intent = new Intent();

		if ("".equals(comment)) {
			intent.putExtra("comment", "");
			intent.putExtra("position", position);
			intent.putExtra("parentCommentId", parentCommentId);
			intent.putExtra("eachName", eachName);
		} else {
			intent.putExtra("comment", comment);
			intent.putExtra("position", position);
			intent.putExtra("parentCommentId", parentCommentId);
			intent.putExtra("eachName", eachName);
		}

		setResult(0, intent);
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key builds a result; other keys go straight to the default handling below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns no comment: the callers show any non-empty comment as posted.
			comment = "";
			Intent intent = new Intent();
			if ("".equals(comment)) {
				intent.putExtra("comment", "");
				intent.putExtra("position", position);
				intent.putExtra("parentCommentId", parentCommentId);
				intent.putExtra("eachName", eachName);
			} else {
				intent.putExtra("comment", comment);
				intent.putExtra("position", position);
				intent.putExtra("parentCommentId", parentCommentId);
				intent.putExtra("eachName", eachName);
			}

			setResult(0, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示加载对话框
	 */
	public void showLoadingDialog() {
		// Each call makes a new dialog and overwrites the field, so dismissLoadingDialog only
		// closes the latest one.
		dialog = new CircleLoadingDialog(this, R.style.myTransparent);
		dialog.showDialog();
	}

	public void dismissLoadingDialog() {
		// The checks let this run when no dialog was shown or it is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
