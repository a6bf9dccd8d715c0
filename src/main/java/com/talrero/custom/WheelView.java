/*
 * A ScrollView holding a vertical column of fixed-height text rows. offset blank rows are placed
 * above and below the items, so every item can scroll to the middle row. When the finger lifts,
 * the view polls the scroll position every 50ms. Once it stops changing, the view snaps to the
 * nearest item, recolours the rows and calls the listener. Tapping a row takes the same
 * snap-and-select path directly.
 */
package com.talrero.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：一列文字，上下各留 offset 个空行，显示 offset*2+1 行，中间一行为选中项。
 * 滑动停下后对齐到最近的一项，点击某行也选中它；选中时回调 onSelected(index + offset, item)，
 * index 为 items 中的下标。
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	/**
	 * Must be set before setItems and before measuring, because both the blank padding rows and
	 * the view height are derived from it.
	 */
	private int offset = 1;
	/**
	 * 40dp in pixels. Scroll positions are converted to item indices with this value.
	 */
	private int itemHeight;
	/**
	 * An index into items, not into the row views. Only this item is drawn in the highlight
	 * colour.
	 */
	private int selected;
	/**
	 * -1 never matches a real scroll position, so the first poll after a lift always waits at
	 * least one more round.
	 */
	private int lastScrollY = -1;
	private OnWheelViewListener listener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	/**
	 * Setting this after setItems leaves the existing rows padded with the old count.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		views.removeAllViews();
		for (int i = 0; i < offset; i++) {
			views.addView(row("", -1));
		}
		for (int i = 0; i < items.size(); i++) {
			views.addView(row(items.get(i), i));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(row("", -1));
		}
		refresh();
	}

	/**
	 * Highlights the item and scrolls it to the middle without calling the listener. The scroll is
	 * posted because layout may not have run yet. For example, position 3 with itemHeight 80
	 * scrolls to y 240.
	 */
	public void setSeletion(int position) {
		selected = position;
		refresh();
		final int y = position * itemHeight;
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, y);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is fixed at offset*2+1 rows. For example, offset 1 and itemHeight 80 give
		// 240px.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ScrollView still handles dragging and flinging. Polling for the stop starts only when
		// the finger lifts or the gesture is cancelled.
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			lastScrollY = -1;
			postDelayed(checkStop, 50);
		}
		return handled;
	}

	// 每 50ms 看一次滚动是否停了，停了就对齐并选中
	private Runnable checkStop = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, 50);
				return;
			}
			// Rounds to the nearest row. For example, y 130 with itemHeight 80 gives 1.625, which
			// rounds to 2. With no items the clamp yields 0, and select() then returns without
			// effect.
			int index = Math.round((float) y / itemHeight);
			index = Math.max(0, Math.min(items.size() - 1, index));
			smoothScrollTo(0, index * itemHeight);
			select(index);
		}
	};

	private void select(int index) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		selected = index;
		refresh();
		if (listener != null) {
			// The index reported is the item index plus offset, not the raw item index.
			listener.onSelected(index + offset, items.get(index));
		}
	}

	/**
	 * Padding rows are created with index -1 and get no click listener.
	 */
	private TextView row(String text, final int index) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		if (index >= 0) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					smoothScrollTo(0, index * itemHeight);
					select(index);
				}
			});
		}
		return tv;
	}

	private void refresh() {
		// Item i sits at child offset+i, after the padding rows. The bound check stops the loop if
		// the rows do not match items.
		for (int i = 0; i < items.size() && offset + i < views.getChildCount(); i++) {
			TextView tv = (TextView) views.getChildAt(offset + i);
			tv.setTextColor(i == selected ? Color.parseColor("#0288CE") : Color.parseColor("#BBBBBB"));
		}
	}
}
