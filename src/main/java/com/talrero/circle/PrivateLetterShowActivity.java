/*
 * Shows one private letter fetched from the server and lets the user reply to its sender or send a
 * red packet. onCreate reads feedBackId, targetUserId and position from the launching Intent, then
 * runs loadRunnable on a new thread. The worker threads fill the shared String fields and post a
 * Message whose arg1 tells the handler which UI update to make on the main thread: 1 means loaded,
 * 2 means the reply was sent and 3 means it failed. Each exit path shown sets result code 0 with
 * the same position extra, so the caller can find the item that was opened.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.redpacket.SendPersonalActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PrivateLetterShowActivity extends Activity{
	ImageView headImage;
	TextView contentTV;
	TextView contentTV2;
	EditText submitET;
	Button subBtn;
	TextView userNameTV;
	LinearLayout redLayout;
	String feedBackId;
	String targetUserId;
	String position;
	/**
	 * Filled by loadRunnable on a worker thread and read by the handler after message 1;
	 * subContent is set by the reply button before submitRunnable starts.
	 */
	String userName,userAlias,userReName,userHeadImage,content,typeId,amount,subContent;
	SharedPreferences sp;
	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			// Posts userId and feedBackId to fireLetterPath. The reply's data object must hold
			// every key read below: getString throws on a missing key, and the catch then drops
			// the load without sending any message, so the views stay unfilled.
			Map<String, String> map5 = new HashMap<String, String>();
			map5.put("userId", MainActivity.userid);
			map5.put("feedBackId", feedBackId);
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.fireLetterPath, map5, new ArrayList<String>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONObject jsonObject2=jsonObject.getJSONObject("data");
				userName=jsonObject2.getString("userName");
				userAlias=jsonObject2.getString("userAlias");
				userReName=jsonObject2.getString("userReName");
				userHeadImage=jsonObject2.getString("userHeadImage");
				content=jsonObject2.getString("content");
				typeId=jsonObject2.getString("typeId");
				amount=jsonObject2.getString("amount");
				if (!"null".equals(jsonObject2)) {
					// Sent only after all seven fields are assigned, so the handler reads a
					// complete set.
					Message msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Runnable submitRunnable = new Runnable() {
		@Override
		public void run() {
			// parentId is fixed at "0" here, whereas ReplyLetterActivity passes on the parentId it
			// was given.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("targetUserId", targetUserId);
			map.put("content", subContent);
			map.put("parentId", "0");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.leaveNotePath,
						map, new ArrayList<String>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				// The value is unused, but getString throws when data is missing, which routes the
				// reply to the failure message.
				jsonObject.getString("data");
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
					// The return skips the failure message below; any other success value or any
					// exception falls through to arg1 3.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.arg1 = 3;
			handler.sendMessage(msg);
		}
	};
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// typeId "2": letter with a red packet, "1": plain text letter
				if ("2".equals(typeId)) {
					redLayout.setVisibility(View.VISIBLE);
					headImage.setVisibility(View.VISIBLE);
					contentTV2.setText(content);
					// A red-packet letter also opens PrivateLetterRedDialog over this screen with
					// the sender's picture, the text, the amount and a display name.
					Intent intent=new Intent(PrivateLetterShowActivity.this, PrivateLetterRedDialog.class);
					intent.putExtra("userHeadImage", userHeadImage);
					intent.putExtra("content", content);
					// The display name is the first of userReName or userAlias that is not empty
					// after NullFomat.nullSafeString2, else userName; for example, an empty
					// userReName and a userAlias of "Ann" give "Ann".
					if (!"".equals(NullFomat.nullSafeString2(userReName))) {
						intent.putExtra("username",userReName );
					}else if (!"".equals(NullFomat.nullSafeString2(userAlias))) {
						intent.putExtra("username",userAlias );
					}else {
						intent.putExtra("username",userName );
					}
					intent.putExtra("amount", amount);
					startActivity(intent);
				}else if ("1".equals(typeId)) {
					contentTV.setVisibility(View.VISIBLE);
					headImage.setVisibility(View.VISIBLE);
					contentTV.setText(content);
				}

				ImageLoader.getInstance().displayImage(userHeadImage, headImage);
				// Same name order as the dialog extra above.
				if (!"".equals(NullFomat.nullSafeString2(userReName))) {
					userNameTV.setText(userReName);
				}else if (!"".equals(NullFomat.nullSafeString2(userAlias))) {
					userNameTV.setText(userAlias);
				}else{
					userNameTV.setText(userName);
				}
			}else if (msg.arg1==2) {
				Toast.makeText(PrivateLetterShowActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
				Intent intent = new Intent();
				intent.putExtra("position", position);
				// Result code 0 is the value of Activity.RESULT_CANCELED, so callers have to rely
				// on the position extra rather than on RESULT_OK.
				setResult(0, intent);
				finish();
			}else if (msg.arg1==3) {
				dismissLoadingDialog();
				Toast.makeText(PrivateLetterShowActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_privateletter_fire);
		headImage=(ImageView) findViewById(R.id.profile_image);
		contentTV=(TextView) findViewById(R.id.content);
		contentTV2 = (TextView) findViewById(R.id.contentTV);
		userNameTV = (TextView) findViewById(R.id.userNameTV);
		submitET = (EditText) findViewById(R.id.editText1);
		subBtn = (Button) findViewById(R.id.submit);
		redLayout = (LinearLayout) findViewById(R.id.redLayout);
		// isfirst defaults to true when unset, so LetterFireDialog is shown on the first visit and
		// the flag is then committed as false for later visits.
		sp=getSharedPreferences(
				"isfirstshow", MODE_PRIVATE);
		boolean isfirst=sp.getBoolean(
				"isfirst", true);
		if (isfirst) {
			Intent intent=new Intent(this,LetterFireDialog.class);
			startActivity(intent);
			SharedPreferences.Editor dEditor=sp.edit();
			dEditor.putBoolean(
					"isfirst", false);
			dEditor.commit();
		}
		Intent intent = getIntent();
		feedBackId = intent.getStringExtra("feedBackId");
		targetUserId=intent.getStringExtra("targetUserId");
		position = intent.getStringExtra("position");
		// The load starts only after the extras are read, because loadRunnable sends feedBackId.
		new Thread(loadRunnable).start();
		subBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The text is copied into the field before the thread starts, since submitRunnable
				// reads subContent rather than the EditText.
				subContent = submitET.getText().toString();
				showLoadingDialog();
				new Thread(submitRunnable).start();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, and never takes the shared count below zero.
		if (MainActivity.noteCount > 0) {
			MainActivity.noteCount--;
		}
	}

	public void back(View view) {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		setResult(0, intent);
		finish();

	}

	public void sendRed(View view) {
		Intent intent=new Intent(PrivateLetterShowActivity.this, SendPersonalActivity.class);
		intent.putExtra("kind", "isPrivate");
		intent.putExtra("targetUserId", targetUserId);
		// Request code 1 is matched in onActivityResult, which closes this screen whatever result
		// SendPersonalActivity returns.
		startActivityForResult(intent, 1);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			setResult(0, intent);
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

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			setResult(0, intent);
			finish();
		}
	}
}
