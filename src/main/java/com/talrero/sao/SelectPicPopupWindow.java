/*
 * Bottom pop-up for choosing a picture. It stretches to full width and wraps its height, and the
 * caller's single listener tells the two picture buttons apart by view id.
 */
package com.talrero.sao;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jiuchacha.jcc.R;

/**
 * 选图片的底部弹窗："拍照"（btn_take_photo）和"从相册选择"（btn_pick_photo）交给调用方的
 * 点击监听处理，"取消"关闭弹窗。
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.widgets_select_pic_popup, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.widgets_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// The transparent ColorDrawable gives the window a non-null background. PopupWindow needs
		// that, together with being focusable, to dismiss the window on outside touches and the
		// back key.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
