/*
 * A popup menu of four search kinds. init() must run before showMoreWindow, because it installs
 * the content view and sizes the window. Tapping any option closes the popup and starts
 * MainSearchActivity with a kind extra naming the choice.
 */
package com.talrero.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jiuchacha.jcc.R;

/* 首页搜索栏弹出的选择框：选搜索的种类，打开 MainSearchActivity */
public class MoreWindow extends PopupWindow implements View.OnClickListener {
	private Activity mContext;

	public MoreWindow(Activity context) {
		mContext = context;
	}

	public void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.g1_more_window, null);
		view.findViewById(R.id.g1_searchProduct).setOnClickListener(this);
		view.findViewById(R.id.g1_searchShop).setOnClickListener(this);
		view.findViewById(R.id.g1_searchDating).setOnClickListener(this);
		view.findViewById(R.id.g1_searchFriend).setOnClickListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Focusable and outside-touchable with a background drawable, so a tap outside or the back
		// key dismisses it.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	/* 在 anchor 下面弹出，duration 毫秒淡入 */
	public void showMoreWindow(View anchor, int duration) {
		// Starts transparent and animates to opaque after showing, so it fades in over duration
		// ms, e.g. 300.
		getContentView().setAlpha(0f);
		showAsDropDown(anchor);
		getContentView().animate().alpha(1f).setDuration(duration);
	}

	@Override
	public void onClick(View v) {
		String kind;
		switch (v.getId()) {
		case R.id.g1_searchShop:
			kind = "shop";
			break;
		case R.id.g1_searchDating:
			kind = "dating";
			break;
		case R.id.g1_searchFriend:
			kind = "friend";
			break;
		// The product option and any other id both land here.
		default:
			kind = "prduct";
			break;
		}
		// Dismissed before the next screen starts, so the popup does not stay over it.
		dismiss();
		Intent intent = new Intent(mContext, MainSearchActivity.class);
		intent.putExtra("kind", kind);
		mContext.startActivity(intent);
	}
}
