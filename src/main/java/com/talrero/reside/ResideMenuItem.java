/*
 * One side menu row: a horizontal, clickable layout with 12 dp padding, an optional icon and a
 * white title.
 */
package com.talrero.reside;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/* 侧边菜单的一行：图标（0 表示无）和标题，可点击 */
public class ResideMenuItem extends LinearLayout {

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setClickable(true);
		// An icon id of 0 adds no ImageView, so the row shows only the title; the icon's right
		// padding spaces it from the text.
		if (icon != 0) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(icon);
			iv.setPadding(0, 0, pad, 0);
			addView(iv);
		}
		TextView tv = new TextView(context);
		tv.setText(title);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(16);
		addView(tv);
	}
}
