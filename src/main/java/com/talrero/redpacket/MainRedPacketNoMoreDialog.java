/*
 * Dialog-style screen for a main red packet. It only reads the packet id from the extras. One
 * button forwards that id to GroupPacketsShowNew with kind "main", another opens a WebViewActivity
 * page, and each action then finishes this screen.
 */
package com.talrero.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.jiuchacha.jcc.R;

public class MainRedPacketNoMoreDialog extends Activity{
	
	TextView contentTV;
	String amount,content,status,redpacketId;
	RelativeLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.packet_main_red_nomore);
		
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		Intent intent = getIntent();
		// redpacketId is the only extra read here; it is used only by openPub.
		redpacketId = intent.getStringExtra("redpacketId");
	}
	
	public void close(View view){
		finish();
	}
	
	/**
	 * Does the same as close, so two views in the layout can each dismiss the screen.
	 */
	public void close2(View view){
		finish();
	}
	
	/**
	 * Passes the id under the extra name data, together with fixed content text and kind "main".
	 */
	public void openPub(View view){
		Intent intent = new Intent(MainRedPacketNoMoreDialog.this,GroupPacketsShowNew.class);
		intent.putExtra("data", redpacketId);
		intent.putExtra("content", "星云官方红包");
		intent.putExtra("kind", "main");
		startActivity(intent);
		finish();
	}
	
	public void open1Y(View view){
		Intent intent2 = new Intent(MainRedPacketNoMoreDialog.this,
				WebViewActivity.class);
		intent2.putExtra("title", "一元众酒");
		// Only an empty userid picks the plain address. A null userid takes the second branch,
		// where string concatenation inserts the text null.
		if ("".equals(MainActivity.userid)) {
			
			intent2.putExtra("url", "http://y.vendor.example/");
		}else {
			// Builds a per-user address by appending MainActivity fields as path segments.
			intent2.putExtra("url", "http://y.vendor.example/index.php/mobile/user/appLogin/"
					+MainActivity.username+"/"+MainActivity.password);
		}
		
		// Also sets kind "1yuan" and a title for WebViewActivity to read.
		intent2.putExtra("kind", "1yuan");
		startActivity(intent2);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
