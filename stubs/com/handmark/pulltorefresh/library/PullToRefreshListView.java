// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which can't be had:
// the pull-to-refresh wrapper around a ListView. The start and end labels are the list's own header
// and footer rows, so the list's first item is at position 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				onListScrolled();
			}
		};
		list.setId(View.generateViewId());
		return list;
	}

	@Override
	protected void placeViews(View start, ListView list, View end) {
		FrameLayout header = new FrameLayout(getContext());
		header.addView(start);
		FrameLayout footer = new FrameLayout(getContext());
		footer.addView(end);
		list.addHeaderView(header, null, false);
		list.addFooterView(footer, null, false);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected int lastItemPosition() {
		ListView list = getRefreshableView();
		return list.getCount() - 1 - list.getFooterViewsCount();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
