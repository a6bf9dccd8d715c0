/*
 * A horizontally scrolling bar chart. An Adapter supplies one view per bar, and each bar goes into
 * a bottom-aligned horizontal LinearLayout with a fixed 60dp width. A DataSetObserver rebuilds the
 * whole row each time the adapter reports a change.
 */
package com.talrero.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 柱状图：适配器每一项（一根柱子，宽 60dp）从左到右排成一行、底部对齐，放不下时可横向滑动；
 * 数据变化时重排。
 */
public class HistogramView extends HorizontalScrollView {

	private LinearLayout bars;
	private Adapter adapter;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutBars();
		}
	};

	public HistogramView(Context context) {
		this(context, null);
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With fillViewport set, the bar row stretches to at least the view's width when there are
		// few bars.
		setFillViewport(true);
		bars = new LinearLayout(context);
		bars.setOrientation(LinearLayout.HORIZONTAL);
		bars.setGravity(Gravity.BOTTOM);
		addView(bars, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Only one adapter is observed at a time. The argument must not be null, because
	 * registerDataSetObserver is called on it directly.
	 */
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		layoutBars();
	}

	/**
	 * Every call removes all bars and asks the adapter again for each one, with a null
	 * convertView, so no view is reused. For example, 5 items at density 3 give five bars 180px
	 * wide.
	 */
	private void layoutBars() {
		bars.removeAllViews();
		int width = (int) (60 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			View bar = adapter.getView(i, null, bars);
			bars.addView(bar, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
