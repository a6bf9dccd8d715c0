/*
 * Shows three embedded activities as tabs of a TabHost, with a row of three TextViews acting as
 * the tab bar in place of the built-in indicators. Tapping a text view selects the tab with the
 * matching tag. The tab-change listener first resets all three to the default color, then
 * highlights the one whose tag matches in orange. onResume and onPause bracket a named page view
 * and a session duration with MobclickAgent, so each start call is paired with its end call.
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
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

public class MySaveMainActivity extends TabActivity {

	private TabHost mTabHost;
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	
	TextView saveProduct;
    TextView saveArticle;
    TextView saveDaRen;
    
    SharedPreferences sp = null;
	String userId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_save_main);
		
		// These intents must exist before setupIntent runs, because buildTabSpec hands each one to
		// a tab as the activity that tab launches.
		mAIntent = new Intent(this, SaveREProductActivity.class);
		mBIntent = new Intent(this, MySavePublicActivity.class);
		mCIntent = new Intent(this, MySaveDaRenActivity.class);
		
		// initView comes first so the text views exist before any listener colors them.
		// setupIntent assigns mTabHost, so the listener below can only be registered after it.
		initView();
		setupIntent();
		
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Resetting all three before highlighting one keeps a single text view orange when
				// the tab moves from one to another.
				initBottemBtn();
				if (tabId.equals("A_TAB")) {
					saveProduct.setTextColor(Color.parseColor("#e35122"));
				} else if (tabId.equals("B_TAB")) {
					saveArticle.setTextColor(Color.parseColor("#e35122"));
				} else if (tabId.equals("C_TAB")) {
					saveDaRen.setTextColor(Color.parseColor("#e35122"));
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a value stored while this screen was paused is picked up;
		// userId becomes "" when the key is absent.
		sp = getSharedPreferences("random", MODE_PRIVATE);
		userId = sp.getString("9random", "");
		// The page name passed here must equal the one in onPause, or the analytics start and end
		// calls do not pair up.
		MobclickAgent.onPageStart("我的收藏"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	protected void onPause() {
	  super.onPause();
	  MobclickAgent.onPageEnd("我的收藏"); 
	  MobclickAgent.onPause(this);
	}
	
	/**
	 * InitTextView
	 */
	public void initView() {
		 saveProduct = (TextView) findViewById(R.id.saveProduct);
		 saveArticle = (TextView) findViewById(R.id.saveArticle);
		 saveDaRen = (TextView) findViewById(R.id.saveDaRen);
		 saveProduct.setOnClickListener(myOnClickListener);
		 saveArticle.setOnClickListener(myOnClickListener);
		 saveDaRen.setOnClickListener(myOnClickListener);
	}
	
	/**
	 * BottemBtn
	 */
	private void initBottemBtn() {
		// A color is read from R.drawable.main_btn_color and used as the unselected text color of
		// all three tabs.
		saveProduct.setTextColor(getResources().getColor(R.drawable.main_btn_color));
		saveArticle.setTextColor(getResources().getColor(R.drawable.main_btn_color));
		saveDaRen.setTextColor(getResources()
				.getColor(R.drawable.main_btn_color));
	}
	
	private void setupIntent() {
		// getTabHost requires the layout set in onCreate to contain the TabHost with the
		// framework's expected id.
		mTabHost = this.getTabHost();

		// The tags "A_TAB", "B_TAB" and "C_TAB" are the same strings tested in onTabChanged and
		// used by the click handler; renaming one here means renaming it in both places.
		mTabHost.addTab(buildTabSpec("A_TAB", R.string.main_jcc, R.drawable.main_btn_jcc_style, this.mAIntent));
		mTabHost.addTab(buildTabSpec("B_TAB", R.string.main_jzj, R.drawable.main_btn_jzj_style, this.mBIntent));
		mTabHost.addTab(buildTabSpec("C_TAB", R.string.main_jzj, R.drawable.main_btn_jzj_style, this.mCIntent));
	}
	
	/**
	 * The tag identifies the tab for setCurrentTabByTag, the label and icon come from resources,
	 * and the intent starts the activity shown as the tab's content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}
	
	/**
	 * onClick
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.saveProduct:
				mTabHost.setCurrentTabByTag("A_TAB");
				break;
			case R.id.saveArticle:
				mTabHost.setCurrentTabByTag("B_TAB");
				break;
			case R.id.saveDaRen:
				mTabHost.setCurrentTabByTag("C_TAB");
				break;
			
			}
			
			// Colors the tapped text view directly, so the highlight does not depend on whether
			// the tab-change listener fires for this tap.
			switch(v.getId()) {
				case R.id.saveProduct:
					saveProduct.setTextColor(Color.parseColor("#e35122"));
					break;
				case R.id.saveArticle:
					saveArticle.setTextColor(Color.parseColor("#e35122"));
					break;
				case R.id.saveDaRen:
					saveDaRen.setTextColor(Color.parseColor("#e35122"));
					break;
			}
		}
	};
	
	/**
	 * onBack
	 * @param view
	 */
	public void back(View view) {
		// Finishing the TabActivity also ends the child activities hosted in its tabs.
		finish();
	}
}
