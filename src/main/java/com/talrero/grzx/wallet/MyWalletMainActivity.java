/*
 * Hub screen of the wallet. Each public method taking a View opens one wallet feature: either a
 * native activity, or a web page shown in PhoneWebViewActivity or WebViewActivity with "title" and
 * "url" extras. onCreate only inflates the layout and keeps dialogIM as the anchor for the pop-up
 * menu. PopupWindows builds and shows its menu in its constructor, so creating one is enough to
 * display it. Each menu button closes the menu after it acts.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talrero.activity.WebViewActivity;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

// 这个类是我的钱包的类
public class MyWalletMainActivity extends Activity {
	ImageView dialogIM;

	// 1.Activity回调
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mywallet_main);
		// 0.初始化
		dialogIM = (ImageView) findViewById(R.id.dialogIM);
	};

	// 2.Resume回调
	protected void onResume() {
		super.onResume();
		// The page name matches the one given to onPageEnd in onPause, so the analytics calls pair
		// up.
		MobclickAgent.onPageStart("我的钱包");
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的钱包");
		MobclickAgent.onPause(this);
	}

	// 3.Back返回
	public void back(View v) {
		finish();
	}

	// 4.打开我的账户
	public void openMyPacket(View v) {
		Intent intent = new Intent(MyWalletMainActivity.this,
				MyBalanceActivity.class);
		startActivity(intent);
	}

	// 5.打开我的红包
	public void openRed(View v) {
		Intent intent = new Intent(MyWalletMainActivity.this,
				MyWalletActivity.class);
		startActivity(intent);
	}

	// 6.打开交易管理
	public void dealManage(View v) {
		Intent intent = new Intent(MyWalletMainActivity.this,
				MyDealManageActivity.class);
		startActivity(intent);
	}

	// 7.打开话费
	public void openTel(View v) {
		Intent intent = new Intent(MyWalletMainActivity.this,
				PhoneWebViewActivity.class);
		// The page is passed as a "title" and "url" pair of extras, the same keys that openBuy and
		// openDidi use.
		intent.putExtra("title", "话费充值");
		intent.putExtra("url", "http://chong.qq.com/promote/mobile/wx/index_21423.shtml");
		startActivity(intent);
	}

	// 8.打开Buy
	public void openBuy(View v) {
		Intent intent = new Intent(MyWalletMainActivity.this,
				WebViewActivity.class);
		intent.putExtra("title", "京东酒水");
		intent.putExtra("url", "http://ok.jd.com/m/index-127240.htm");
		startActivity(intent);
	}

	// 9.打开滴滴出行
	public void openDidi(View v) {
		Intent intent = new Intent(MyWalletMainActivity.this,
				PhoneWebViewActivity.class);
		intent.putExtra("title", "滴滴出行");
		intent.putExtra(
				"url",
				"https://common.diditaxi.com.cn/general/webEntry?wx=true&bizid=257&channel=70365&code=YOUR_DIDI_CODE&state=123");
		startActivity(intent);
	}

	// 10.打开尚未开放
	public void openCard(View v) {
		// A null positive listener only closes the dialog, so this entry opens no screen.
		new AlertDialog.Builder(this).setMessage("暂未开放，敬请期待！")
				.setPositiveButton("确定", null).show();
	}

	// 11.打开菜单
	public void openDialog(View v) {
		// No reference is kept. The constructor shows the window, and the window is closed from
		// its own buttons or by a touch outside it.
		new PopupWindows(MyWalletMainActivity.this, dialogIM);
	}

	// 12.这个内部类是用来展示弹出类
	public class PopupWindows extends PopupWindow {
		/**
		 * Suppresses the warnings for FILL_PARENT and the no-argument BitmapDrawable constructor,
		 * both deprecated in the framework.
		 */
		@SuppressWarnings("deprecation")
		public PopupWindows(final Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.jzj_circle_popupwindow,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// The empty background drawable, together with focusable and outside-touchable, lets a
			// touch outside the window or the back key close it on older platform versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown at the bottom of the parent's window with no offset. With full-screen size, it
			// covers the whole screen.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			// The buttons reuse ids from a shared layout and get new labels here. bt3 keeps its
			// layout text and only closes the menu.
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			bt1.setText("交易记录");
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			bt2.setText("密码管理");
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyWalletMainActivity.this,
							DealDetailActivity.class);
					startActivity(intent);
					// dismiss runs after startActivity, so the pop-up is gone when the user comes
					// back to this screen.
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyWalletMainActivity.this,
							PassWordManageActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
