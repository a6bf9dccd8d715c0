/*
 * A ScrollView subclass that adds nothing beyond the two standard constructors, for use in code or
 * XML.
 */
package com.talrero.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 详情页外层的竖向滚动容器。
 */
public class MyScollview extends ScrollView {

	public MyScollview(Context context) {
		super(context);
	}

	public MyScollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
