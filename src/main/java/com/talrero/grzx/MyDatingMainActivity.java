/*
 * Shows two tabs in one TabActivity, tagged A_TAB and B_TAB, which host MyDatingActivity and
 * MyJoinActivity as their content. onCreate builds both intents, then setupIntent adds the tabs,
 * and only then attaches the tab-change listener, since mTabHost is first assigned in setupIntent.
 * Every tab switch resets both labels to the normal colour and then highlights the chosen one.
 * Tapping a label selects its tab by tag.
 */
package com.talrero.grzx;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrero.circle.dating.AddDatingActivity;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

public class MyDatingMainActivity extends TabActivity {
	
	TextView saoPrice, saoTrue;// 两个TAB的文字
	SharedPreferences sp = null;
	private Intent mAIntent;
	private Intent mBIntent;
	private TabHost mTabHost;
	
	String userId;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mydating_main);
		
		mAIntent = new Intent(this, MyDatingActivity.class);
		mBIntent = new Intent(this, MyJoinActivity.class);
		initView();
		// setupIntent must run after the intents are built, because it passes mAIntent and
		// mBIntent into the tab specs, and before the next line, which uses mTabHost.
		setupIntent();
		// 为TAB加载颜色变换
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				initBottemBtn();  //将所有TAB都变为未选中的颜色，然后设置选中的那个
				// These tags must match the ones given in setupIntent; any other tag leaves both
				// labels in the reset colour.
				if (tabId.equals("A_TAB")) {
					saoPrice.setTextColor(Color.parseColor("#e35122"));
				} else if (tabId.equals("B_TAB")) {
					saoTrue.setTextColor(Color.parseColor("#e35122"));
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); //友盟
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initView() {
		saoPrice = (TextView) findViewById(R.id.saoPrice);
		saoTrue = (TextView) findViewById(R.id.saoTrue);
		saoPrice.setOnClickListener(myOnClickListener);
		saoTrue.setOnClickListener(myOnClickListener);
	}

	// 初始化颜色
	private void initBottemBtn() {
		// Both labels are reset first so that, after the caller highlights one, only one label
		// shows the highlight colour.
		saoPrice.setTextColor(this.getResources().getColor(R.drawable.main_btn_color));
		saoTrue.setTextColor(this.getResources().getColor(R.drawable.main_btn_color));
	}

	// 设置选择Intent
	private void setupIntent() {
		this.mTabHost = this.getTabHost();
		mTabHost.addTab(buildTabSpec("A_TAB", R.string.main_jcc, R.drawable.main_btn_jcc_style, this.mAIntent));
		mTabHost.addTab(buildTabSpec("B_TAB", R.string.main_jzj, R.drawable.main_btn_jzj_style, this.mBIntent));
	}

	// 设置选中的选项
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	// 监听事件
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.saoPrice:
				// If this tab is already current, TabHost makes no change and fires no listener,
				// so the highlight colour is also set directly here.
				mTabHost.setCurrentTabByTag("A_TAB");
				saoPrice.setTextColor(Color.parseColor("#e35122"));
				break;
			case R.id.saoTrue:
				mTabHost.setCurrentTabByTag("B_TAB");
				saoTrue.setTextColor(Color.parseColor("#e35122"));
				break;
			default:
				break;
			}
		}
	};

	public void back(View v) {
		finish();
	}
	public void addDating(View v) {
		//点击＋跳到约活动页面
		Intent intent = new Intent(MyDatingMainActivity.this, AddDatingActivity.class);
		startActivity(intent);
		// finish() takes this screen off the back stack, so leaving the add page returns to
		// whatever opened this one.
		finish();
	}
	
}
