/*
 * Sends a friend request with a typed message to the user given by the friendId extra. Clicking
 * submit copies the text into message and runs addFriendTask on a new thread. That task posts
 * userId, friendId, type "2" and the message, then signals messageHandler with arg1 1 on success
 * or 2 otherwise. On success the handler shows a toast, calls SimpleMessageActivity.changeView
 * when kind is "1" and finishes.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Intent;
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
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SimpleSendMessageActivity extends Activity{
	EditText inputET;
	Button subBtn;
	String friendId="";
	String kind="";
	String message="";
	List<String> list = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(	Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_message);
		
		inputET=(EditText)findViewById(R.id.inputET);
		subBtn=(Button)findViewById(R.id.subBtn);
		
		subBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is read on the main thread before the thread starts, so the task works
				// on this value; an empty message is still sent.
				message=inputET.getText().toString();
				new Thread(addFriendTask).start();
			}
		});
		
		Intent intent = getIntent();
		// Assigned after the listener is set, but onCreate finishes before any click can run the
		// task.
		friendId = intent.getStringExtra("friendId");
		kind = intent.getStringExtra("kind");
	}
	
	
	Runnable addFriendTask = new Runnable() {
		public void run(){
			Map<String, String> map=new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("friendId", friendId);
			map.put("type", "2");
			map.put("message", message);
			
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.addFriPath ,map  ,list);
				
				Log.i("TTT", "result:" + result);
	    		
	    		JSONTokener commentsParser = new JSONTokener(result);
	    		JSONObject json = (JSONObject) commentsParser.nextValue();
	    		
	    		String resStr=json.getString("data");
	    		// Only the data value "21" counts as success. Any other value shows the retry
	    		// toast, as do exceptions.
	    		if("21".equals(resStr)){
		    		Message msg=new Message();
					msg.arg1=1;
					messageHandler.sendMessage(msg);
				}else{
					Message msg=new Message();
					msg.arg1=2;
					messageHandler.sendMessage(msg);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.arg1=2;
				messageHandler.sendMessage(msg);
			}
		}
	};
	
	
	private Handler messageHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(SimpleSendMessageActivity.this, "添加好友成功", Toast.LENGTH_SHORT).show();
				// Kind "1" is set by SimpleMessageActivity, whose add-friend button is then shown
				// as sent.
				if("1".equals(kind)){
					SimpleMessageActivity.changeView();
				}
				finish();
			} else if(msg.arg1 ==2){
				// On failure the activity stays open so the user can submit again.
				Toast.makeText(SimpleSendMessageActivity.this, "添加好友失败,请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	public void back(View v){
		finish();
	}
}
