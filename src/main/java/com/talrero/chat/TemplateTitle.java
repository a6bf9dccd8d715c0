/*
 * Builds a horizontal title bar in code from two styled attributes: a back label on the left, the
 * title text centred in the middle, and a text button on the right. The right button's click
 * action is set afterwards through setMoreTextAction.
 */
package com.talrero.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

/**
 * 标题栏：返回、标题、右侧文字按钮（tmplTitleText / tmplMoreText 属性）
 */
public class TemplateTitle extends LinearLayout {

	private TextView moreText;

	public TemplateTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 10 dp converted to pixels, e.g. density 3 gives 30 px of padding on every side.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TemplateTitle);
		String title = a.getString(R.styleable.TemplateTitle_tmplTitleText);
		String more = a.getString(R.styleable.TemplateTitle_tmplMoreText);
		// Both strings are read before recycling, because the TypedArray must not be used after
		// this.
		a.recycle();

		TextView back = new TextView(context);
		back.setText("返回");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an Activity context can be finished; with any other context the tap does
				// nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
		addView(back);

		TextView titleText = new TextView(context);
		titleText.setText(title);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(18);
		// Width 0 with weight 1 lets the title take all the space left between the two side
		// labels.
		addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		moreText = new TextView(context);
		moreText.setText(more);
		addView(moreText);
	}

	/**
	 * Sets the click handler of the right-hand text. The constructor must have run first, as it
	 * creates that view.
	 */
	public void setMoreTextAction(OnClickListener listener) {
		moreText.setOnClickListener(listener);
	}
}
