/*
 * Horizontal settings row built in code: a label from the lcvName XML attribute, a right-aligned
 * value that fills the remaining width, and a " >" marker that stays hidden unless enabled. After
 * construction only the value and the marker can change.
 */
package com.talrero.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

/**
 * 设置行：左边名称（lcvName 属性），右边内容，可进入时显示箭头
 */
public class LineControllerView extends LinearLayout {

	private TextView contentText;
	private TextView navArrow;

	public LineControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Padding of 12dp on all sides, for example 24 px at density 2.0.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineControllerView);
		String name = a.getString(R.styleable.LineControllerView_lcvName);
		// The TypedArray must be recycled after use; the name has already been read out of it.
		a.recycle();

		TextView nameText = new TextView(context);
		nameText.setText(name);
		addView(nameText);

		contentText = new TextView(context);
		contentText.setGravity(Gravity.RIGHT);
		// Width 0 with weight 1 makes the value fill the space between the label and the arrow,
		// which pushes the arrow to the right edge.
		addView(contentText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		navArrow = new TextView(context);
		navArrow.setText(" >");
		// Takes no space until setCanNav(true).
		navArrow.setVisibility(GONE);
		addView(navArrow);
	}

	public void setContent(String content) {
		contentText.setText(content);
	}

	public String getContent() {
		return contentText.getText().toString();
	}

	public void setCanNav(boolean canNav) {
		navArrow.setVisibility(canNav ? VISIBLE : GONE);
	}
}
