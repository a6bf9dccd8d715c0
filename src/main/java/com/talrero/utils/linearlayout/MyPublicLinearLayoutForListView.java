/*
 * Vertical LinearLayout that turns each adapter item into a clickable child on bindView. Clicks
 * are routed to the current OnItemClickListener with the row, the item and its index. Clear with
 * removeView before binding again, or the rows are duplicated.
 */
package com.talrero.utils.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 达人点评条目里的回复列表：竖向 LinearLayout，bindView() 为适配器的每一项加一行；点击一行时回调
 * 当时设置的 OnItemClickListener（行视图、该项数据、下标）。
 */
public class MyPublicLinearLayoutForListView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClicked(View view, Object item, int index);
	}

	private BaseAdapter adapter;
	private OnItemClickListener listener;

	public MyPublicLinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MyPublicLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** 清掉已有的行。 */
	public void removeView() {
		removeAllViews();
	}

	public void bindView() {
		if (adapter == null) {
			return;
		}
		// Capturing the adapter keeps each click tied to the adapter that built its row, even if
		// setAdapter changes it afterwards.
		final BaseAdapter a = adapter;
		for (int i = 0; i < a.getCount(); i++) {
			final int index = i;
			final View row = a.getView(i, null, this);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at click time, so a listener installed after bindView still works and a
					// null one silently ignores clicks.
					if (listener != null) {
						listener.onItemClicked(row, a.getItem(index), index);
					}
				}
			});
			addView(row);
		}
	}
}
