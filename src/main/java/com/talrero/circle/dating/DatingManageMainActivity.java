/*
 * Hosts the management tabs for one dating event. onCreate reads the event id, type and theme from
 * its intent and builds one content intent per tab: datId goes to all four, and typeId also goes
 * to the first two. It then registers tabs tagged A_TAB to D_TAB. Tapping a bottom layout selects
 * its tab by tag; when the tab actually changes, this fires the change listener, which resets all
 * four icons. The click handler then sets that tab's pressed icon, so the pressed look stays on
 * the current tab.
 */
package com.talrero.circle.dating;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

/**
 * 经纪人的约会管理页面
 */
@SuppressWarnings("deprecation")
public class DatingManageMainActivity extends TabActivity {

	ImageView manageImage;
	ImageView baoImage;
	ImageView commentImage;
	ImageView zanImage;

	LinearLayout manageLayout;
	LinearLayout baoLayout;
	LinearLayout commentLayout;
	LinearLayout zanLayout;
	
	private TabHost mTabHost;
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;

	TextView title;
	String datId;
	String typeId;
	String voteIsNoName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
														// 这个调用必须放在setContentView之前执行
		setContentView(R.layout.grzx_mydating_main);
		
		Intent intent = getIntent();
		datId = intent.getStringExtra("datId");
		typeId = intent.getStringExtra("typeId");
		voteIsNoName = intent.getStringExtra("voteIsNoName");
		String theme = intent.getStringExtra("theme");
		// The content intents must be built before setupIntent, which hands them to the tabs. The
		// comment and zan tabs receive only datId.
		mAIntent = new Intent(this, DatingManageMActivity.class);
		mAIntent.putExtra("datId", datId);
		mAIntent.putExtra("typeId", typeId);
		mBIntent = new Intent(this, DatingManageBaoActivity.class);
		mBIntent.putExtra("datId", datId);
		mBIntent.putExtra("typeId", typeId);
		mCIntent = new Intent(this, DatingManageCommentActivity.class);
		mCIntent.putExtra("datId", datId);
		
		mDIntent = new Intent(this,DatingManageZanActivity.class);
		mDIntent.putExtra("datId", datId);
		initView();
		// setupIntent is where mTabHost is first assigned, so the listener below can only be
		// registered after this call.
		setupIntent();

		// 添加选项卡监听
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Clears any previous highlight before the chosen tab's icon is set.
				initBottemBtn();
				if (tabId.equals("A_TAB")) {// tabId是在mTabHost中创建TabSpec时设置的tag
					manageImage.setImageResource(R.drawable.dating_manage_m_style);
				} else if (tabId.equals("B_TAB")) {
					baoImage.setImageResource(R.drawable.dating_manage_bao_style);
				} else if (tabId.equals("C_TAB")) {
					commentImage.setImageResource(R.drawable.dating_manage_com_style);
				} else if (tabId.equals("D_TAB")) {
					zanImage.setImageResource(R.drawable.dating_manage_zan_style);
				}
			}

		});
		// theme comes from the launching intent, not from the loaded details. If it is absent, the
		// title stays empty.
		title.setText(theme);
	}
	
	public void initView() {
		title = (TextView) findViewById(R.id.title);
		manageImage =  (ImageView) findViewById(R.id.manageImage);
		baoImage = (ImageView) findViewById(R.id.baoImage);
		commentImage = (ImageView) findViewById(R.id.commentImage);
		zanImage = (ImageView) findViewById(R.id.zanImage);
		
		manageLayout = (LinearLayout)findViewById(R.id.manageLayout);
		baoLayout = (LinearLayout)findViewById(R.id.baoLayout);
		commentLayout = (LinearLayout)findViewById(R.id.commentLayout);
		zanLayout = (LinearLayout)findViewById(R.id.zanLayout);
		
		manageLayout.setOnClickListener(myOnClickListener);
		baoLayout.setOnClickListener(myOnClickListener);
		commentLayout.setOnClickListener(myOnClickListener);
		zanLayout.setOnClickListener(myOnClickListener);
	}
	
	/**
	 * Returns every tab icon to its selector drawable, so only the icon set afterwards stands out.
	 */
	private void initBottemBtn() {
		manageImage.setImageResource(R.drawable.dating_manage_m_style);
		baoImage.setImageResource(R.drawable.dating_manage_bao_style);
		commentImage.setImageResource(R.drawable.dating_manage_com_style);
		zanImage.setImageResource(R.drawable.dating_manage_zan_style);
	}

	/**
	 * 这里是四个跳转到具体activity。分别是四个底部菜单按钮
	 */
	private void setupIntent() {
		// The tags given here must match those used in the change listener and in
		// myOnClickListener.
		mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec("A_TAB", R.string.main_jcc,
				R.drawable.dating_manage_m_style, mAIntent));// style选择器用来切换选项卡的标题和图标
		mTabHost.addTab(buildTabSpec("B_TAB", R.string.main_jzj,
				R.drawable.dating_manage_bao_style, mBIntent));
		mTabHost.addTab(buildTabSpec("C_TAB", R.string.main_chat,
				R.drawable.dating_manage_com_style, mCIntent));
		mTabHost.addTab(buildTabSpec("D_TAB", R.string.main_cjj, 
				R.drawable.dating_manage_zan_style, mDIntent));
	}

	/**
	 * 根据tag、标题字符串资源、图标和Intent构建一个选项卡
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// Creates a tab from the tag, the label text read from resources, the icon drawable, and
		// the intent whose activity becomes the tab content.
		return mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// setCurrentTabByTag runs onTabChanged and its icon reset when the tab changes. The
			// pressed icon is set after that, so the reset does not undo it.
			switch (view.getId()) {
			case R.id.commentLayout :
				mTabHost.setCurrentTabByTag("C_TAB");
				commentImage.setImageResource(R.drawable.dating_manage_com_click);
				break;
			case R.id.manageLayout :
				mTabHost.setCurrentTabByTag("A_TAB");
				manageImage.setImageResource(R.drawable.dating_manage_m_click);
				break;
			case R.id.baoLayout :
				mTabHost.setCurrentTabByTag("B_TAB");
				baoImage.setImageResource(R.drawable.dating_manage_bao_click);
				break;
			case R.id.zanLayout :
				mTabHost.setCurrentTabByTag("D_TAB");
				zanImage.setImageResource(R.drawable.dating_manage_zan_click);
			}
		}
	};
	public void back(View v){
		finish();
	}
}
