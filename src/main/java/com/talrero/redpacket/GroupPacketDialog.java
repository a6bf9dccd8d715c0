/*
 * Dialog-style screen for a group red packet. It shows the sender and the message passed in intent
 * extras, and a status extra switches it to one of two fixed notices. Opening the packet hands the
 * packet id on to GroupPacketsShow and closes this screen.
 */
package com.talrero.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

public class GroupPacketDialog extends Activity{
	
	TextView userNameTV,contentTV,statusTV;
	/**
	 * data is never shown here; it is only forwarded to GroupPacketsShow, which uses it as the
	 * packet id.
	 */
	String userName,content,status,data;
	RelativeLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.packet_chat_group_dialog);
		userNameTV = (TextView) findViewById(R.id.userNameTV);
		contentTV = (TextView) findViewById(R.id.contentTV);
		statusTV = (TextView) findViewById(R.id.textView2);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		Intent intent = getIntent();
		data = intent.getStringExtra("data");
		userName = intent.getStringExtra("userName");
		content = intent.getStringExtra("content");
		status = intent.getStringExtra("status");
		
		userNameTV.setText(userName);
		contentTV.setText(content);
		
		// Status "1" and "2" hide the message, switch the background and set a notice. Any other
		// value, including a missing extra (null), keeps the message and the layout's own status
		// text and background.
		if ("1".equals(status)) {
			contentTV.setVisibility(View.GONE);
			mainLayout.setBackgroundResource(R.drawable.chat_red_bg2);
			statusTV.setText("手慢了，红包已抢完！");
		}else if ("2".equals(status)) {
			contentTV.setVisibility(View.GONE);
			mainLayout.setBackgroundResource(R.drawable.chat_red_bg2);
			statusTV.setText("很抱歉，红包已过期！");
		}
	}
	
	/**
	 * Has the public void (View) shape that android:onClick requires; nothing in this class calls
	 * it.
	 */
	public void close(View view){
		finish();
	}
	
	/**
	 * Finishes after starting the next screen, so Back from GroupPacketsShow skips this dialog.
	 */
	public void openPacket(View view){
		Intent intent = new Intent(GroupPacketDialog.this,GroupPacketsShow.class);
		intent.putExtra("data", data);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// System.gc only asks the runtime to collect garbage; the runtime may ignore the request.
		System.gc();
	}

}
