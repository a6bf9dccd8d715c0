/*
 * Dialog-style screen for a one-to-one red packet. It shows the sender and message from the intent
 * extras and forwards the packet id in data to PersonalPacketShow when the packet is opened.
 */
package com.talrero.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

public class PersonalPacketDialog extends Activity{
	
	TextView userNameTV,contentTV;
	/**
	 * headImage is declared but never assigned here; data is only forwarded, never shown.
	 */
	String userName,content,headImage,data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.packet_chat_personal_dialog);
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		content = intent.getStringExtra("content");
		data = intent.getStringExtra("data");
		
		userNameTV = (TextView) findViewById(R.id.userNameTV);
		contentTV = (TextView) findViewById(R.id.contentTV);
		
		// A missing extra gives null, which setText shows as empty text.
		userNameTV.setText(userName);
		contentTV.setText(content);
	}
	
	public void close(View view){
		finish();
	}
	
	/**
	 * Finishes after starting PersonalPacketShow, so Back skips this dialog.
	 */
	public void openPacket(View view){
		Intent intent = new Intent(PersonalPacketDialog.this,PersonalPacketShow.class);
		intent.putExtra("data", data);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
