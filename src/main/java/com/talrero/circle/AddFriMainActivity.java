/*
 * Entry screen for adding friends: it shows the current user's number and sends the user on to a
 * contact-based add screen or a search screen. onResume and onPause report page start and end to
 * MobclickAgent under one page name. The View-taking methods only start activities or finish.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.user.AddFriendActivity;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class AddFriMainActivity extends Activity {


	String resStr = null;
	JSONObject jsonRes = null;
	
	Message msg;
	private TextView myJcc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_addfriend_main);

		myJcc = (TextView) findViewById(R.id.myJcc);
		// MainActivity.username is read once at creation; if it is null, string concatenation
		// shows the text "null".
		myJcc.setText("我的知己号：" + MainActivity.username);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the two calls pair
		// up.
		MobclickAgent.onPageStart("添加好友首页"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加好友首页");
		MobclickAgent.onPause(this);
	}


	public void openTong(View view) {
		Intent intent = new Intent(AddFriMainActivity.this,
				AddFriendActivity.class);
		startActivity(intent);
	}

	public void back(View view) {
		finish();
	}

	public void openSearch(View view) {
		Intent intent = new Intent(AddFriMainActivity.this,
				AddFriSouActivity.class);
		startActivity(intent);
	}
}
