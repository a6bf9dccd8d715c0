/*
 * Vertical LinearLayout that adds one child per adapter item when bindView is called, building
 * each with a null convert view. removeView clears the children and bindView does not, so binding
 * twice without clearing appends the rows again.
 */
package com.talrero.utils.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 朋友圈条目里的评论列表：竖向 LinearLayout，bindView() 为适配器的每一项加一行
 * （放在 ListView 里的列表不能再套 ListView）。
 */
public class MyLinearLayoutForListView extends LinearLayout {

	private BaseAdapter adapter;

	public MyLinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/** 清掉已有的行。 */
	public void removeView() {
		removeAllViews();
	}

	public void bindView() {
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
