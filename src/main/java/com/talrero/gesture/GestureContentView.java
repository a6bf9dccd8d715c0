/*
 * A FrameLayout that wraps one GestureDrawline and attaches it to a page container. The verify
 * flag, password and callback are handed straight to that drawline.
 */
package com.talrero.gesture;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/* 手势密码区域：装着九宫格 GestureDrawline，放进页面上的容器里 */
public class GestureContentView extends FrameLayout {
	private GestureDrawline drawline;

	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		drawline = new GestureDrawline(context, isVerify, passWord, callBack);
		addView(drawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Adds this view to the given parent at full width, so it should be called once per instance.
	 */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Forwards the delayed reset to the drawline.
	 */
	public void clearDrawlineState(long delayTime) {
		drawline.clearDrawlineState(delayTime);
	}
}
