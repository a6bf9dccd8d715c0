/*
 * Shows a sponsored red packet after it is opened, filled entirely from intent extras, and offers
 * two exits: the sponsor's web page or the packet's detail list.
 */
package com.talrero.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.activity.WebViewActivity;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/*
 * 拆红包后的活动界面，显示赞助方信息和金额
 * 可以跳转到活动网页或红包详情
 */
public class SeparatePacketDatingActivity extends Activity {
	
	TextView moneyTV,yuanTV,contentTV;
	ImageView titleImage,head;
	/**
	 * Each value is read once in onCreate from the launching intent and reused by both buttons.
	 */
	String link,content,headImg,headBg,datingSponsor,amount,redpacketId;
	Button btn;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.packet_main_red_dating);
		moneyTV = (TextView) findViewById(R.id.moneyTV);
		yuanTV = (TextView) findViewById(R.id.textView3);
		contentTV = (TextView) findViewById(R.id.textView1);
		titleImage = (ImageView) findViewById(R.id.imageView1);
		head = (ImageView) findViewById(R.id.profile_image);
		btn = (Button) findViewById(R.id.button1);
		Intent intent = getIntent();
		redpacketId = intent.getStringExtra("redpacketId");
		content = intent.getStringExtra("content");
		link = intent.getStringExtra("link");
		headImg = intent.getStringExtra("headImg");
		datingSponsor = intent.getStringExtra("datingSponsor");
		amount = intent.getStringExtra("amount");
		headBg = intent.getStringExtra("headBg");
		// The sponsor name goes to the text view and content becomes the button label, while
		// headBg fills the top banner and headImg the avatar through the shared ImageLoader.
		contentTV.setText(datingSponsor);
		moneyTV.setText(amount);
		ImageLoader.getInstance().displayImage(headBg, titleImage);
		ImageLoader.getInstance().displayImage(headImg, head);
		btn.setText(content);
	}
//    关闭界面
	public void close(View view){
		finish();
	}
//    打开活动网页
	public void open1Y(View view){
    	Intent intent = new Intent(this,WebViewActivity.class);
    	intent.putExtra("title", content);
    	intent.putExtra("url", link);
    	startActivity(intent);
    	// Finishing here means going back from the web page skips this screen.
    	finish();
	}
//    跳转到红包详情
	public void openPub(View view){
		Intent intent = new Intent(this, GroupPacketsShowNew.class);
		intent.putExtra("data", redpacketId);
		intent.putExtra("content", content);
		intent.putExtra("headImg", headImg);
		intent.putExtra("datingSponsor", datingSponsor);
		// Sends kind 2 where SeparatePacketMainActivity sends main; unlike open1Y, this screen is
		// not finished, so back returns here.
		intent.putExtra("kind", "2");
		startActivity(intent);
	}
}
