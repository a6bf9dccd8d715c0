/*
 * A GridView that measures to the full height of all its cells so it can sit inside a scrolling
 * list. It uses three columns unless the layout sets numColumns.
 */
package com.talrero.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表条目里的图片九宫格：自身不滚动，高度按全部格子撑开。布局没写列数时为 3 列。
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
		setNumColumns(3);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs must be non-null here; the grid falls back to 3 columns only when
		// android:numColumns is absent.
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null) {
			setNumColumns(3);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size within the bits a MeasureSpec leaves for size.
		// AT_MOST then lets the grid take its whole content height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
