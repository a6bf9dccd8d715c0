/*
 * A modal spinner dialog whose only content is a bare ProgressBar, shown through showDialog().
 */
package com.talrero.custom;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中对话框：只有一个转圈的进度条，用调用方给的主题（通常是透明的 myTransparent）。
 */
public class CircleLoadingDialog extends Dialog {

	public CircleLoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
		// A tap outside does not dismiss it. The back key keeps the Dialog default.
		setCanceledOnTouchOutside(false);
	}

	public void showDialog() {
		show();
	}
}
