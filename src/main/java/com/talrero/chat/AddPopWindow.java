/*
 * A drop-down menu with five entries that appears under an anchor view. Four entries, for adding a
 * friend, creating a group chat, publishing and writing a nearby post, check MainActivity.userid.
 * A non-empty id opens the matching screen and an empty one opens LoginActivity instead, and in
 * both cases the menu closes. The scan entry opens MipcaActivityCapture whether or not the user is
 * logged in. showPopupWindow switches the menu between shown and hidden.
 */
package com.talrero.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talrero.activity.MainActivity;
import com.talrero.activity.pub.MyAddrPublicActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.circle.AddFriMainActivity;
import com.talrero.sao.MipcaActivityCapture;
import com.talrero.user.AddrActivity;
import com.talrero.user.LoginActivity;
import com.jiuchacha.jcc.R;

public class AddPopWindow extends PopupWindow {

	private Activity mContext;
	
	private View conentView;

	@SuppressLint("InflateParams")
	public AddPopWindow(final Activity context) {
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popupwindow_add, null);
		this.setContentView(conentView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable together let the back key or a touch outside dismiss the
		// window. On older platform versions, outside dismissal works only when a background
		// drawable is set, which is why a transparent ColorDrawable is applied below.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);

		RelativeLayout re_addfriends =  (RelativeLayout) conentView.findViewById(R.id.re_addfriends);
		RelativeLayout re_chatroom =  (RelativeLayout) conentView.findViewById(R.id.re_chatroom);
		RelativeLayout re_public =  (RelativeLayout) conentView.findViewById(R.id.re_public);
		RelativeLayout re_addr =  (RelativeLayout) conentView.findViewById(R.id.re_addr);
		RelativeLayout re_sao =  (RelativeLayout) conentView.findViewById(R.id.re_sao);
		
		re_addfriends.setOnClickListener(new OnClickListener() {  //添加好友
			public void onClick(View v) {
				// Only the empty string counts as logged out; any other value, including null,
				// opens the target screen.
				if(!"".equals(MainActivity.userid)){
					Intent intent = new Intent(mContext, AddFriMainActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}else{
					Intent intent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}
			}
		});

		re_chatroom.setOnClickListener(new OnClickListener() { //创建群聊
			public void onClick(View v) {
				if(!"".equals(MainActivity.userid)){
					Intent intent = new Intent(mContext, CreateGroupActivity.class);
					// The group screen is told to create a Private group.
					intent.putExtra("type", "Private");
					mContext.startActivity(intent);
					dismiss();
				}else{
					Intent intent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}
			}
		});

		re_public.setOnClickListener(new OnClickListener() {  //发布新品
			@Override
			public void onClick(View view) {
				if(!"".equals(MainActivity.userid)){
					Intent intent = new Intent(mContext, MyAddrPublicActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}else{
					Intent intent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}
			}
		});
		
		re_addr.setOnClickListener(new OnClickListener() { //写附近
			
			@Override
			public void onClick(View view) {
				if(!"".equals(MainActivity.userid)){
					Intent intent = new Intent(mContext, AddrActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}else{
					Intent intent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}
			}
		});
		
		re_sao.setOnClickListener(new OnClickListener() { //二维码
			
			@Override
			public void onClick(View view) {
				// Unlike the other entries, this one needs no login and never calls dismiss, so
				// the menu is still showing when the user returns from the scanner.
				Intent intent = new Intent(mContext, MipcaActivityCapture.class);
				intent.putExtra("kind", "1");
				intent.putExtra("prince", BuyShopMainActivity.mLocationProvince);
				intent.putExtra("city", BuyShopMainActivity.mLocationCity);
				intent.putExtra("isMain","true");
				// The userid extra is added only for a logged-in user; the location extras are
				// always sent.
				if(!"".equals(MainActivity.userid)){
					intent.putExtra("userid",MainActivity.userid);
				}
				mContext.startActivity(intent);
			}
		});
	}

	//显示popWindow窗口
	public void showPopupWindow(View parent) {
		// A call while the menu is showing hides it, so one anchor button can both open and close
		// the menu.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}

}
