/*
 * A FrameLayout that shows only the adapter's first item as a card and turns horizontal drags into
 * swipe decisions. Touches are intercepted once they pass the touch slop. onTouchEvent then moves
 * and tilts the card and, on release, chooses between a click, a swipe out or snapping back.
 * Swipes go through exit, which relies on the listener removing the item from the adapter; the
 * data observer then rebuilds the top card with showTop.
 */
package com.talrero.circle.around;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 左右滑卡片：显示适配器的第一项；把它往左/右拖过四分之一宽度松手（或调用 selectLeft/selectRight）
 * 即划走：先回调 removeFirstObjectInAdapter()（调用方从数据里删掉它并刷新），再回调
 * onLeftCardExit/onRightCardExit（带这张卡的数据）；剩下不多于 3 项时再回调 onAdapterAboutToEmpty。
 * 拖动中回调 onScroll（-1..1，向右为正）；点一下卡片回调 onItemClicked(0, 数据)。
 */
public class SwipeFlingAdapterView extends FrameLayout {

	public interface onFlingListener {
		void removeFirstObjectInAdapter();

		void onLeftCardExit(Object dataObject);

		void onRightCardExit(Object dataObject);

		void onAdapterAboutToEmpty(int itemsInAdapter);

		void onScroll(float scrollProgressPercent);
	}

	public interface OnItemClickListener {
		void onItemClicked(int itemPosition, Object dataObject);
	}

	/** 顶上那张卡的操作。 */
	public class TopCardListener {
		public void selectLeft() {
			exit(true);
		}

		public void selectRight() {
			exit(false);
		}

		/** 当作点了一下顶上的卡片，返回它的数据（没有卡片时为 null）。 */
		public Object onClicked() {
			if (adapter == null || adapter.getCount() == 0) {
				return null;
			}
			Object data = adapter.getItem(0);
			if (itemClickListener != null) {
				itemClickListener.onItemClicked(0, data);
			}
			return data;
		}
	}

	/**
	 * After a swipe, a remaining count of this many or fewer triggers onAdapterAboutToEmpty.
	 */
	private static final int MIN_ADAPTER_STACK = 3;
	private Adapter adapter;
	private onFlingListener flingListener;
	private OnItemClickListener itemClickListener;
	private TopCardListener topCardListener = new TopCardListener();
	/**
	 * The view built for item 0, or null when the adapter is empty or unset.
	 */
	private View topCard;
	private int touchSlop;
	private float downX;
	private boolean dragging;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showTop();
		}

		@Override
		public void onInvalidated() {
			showTop();
		}
	};

	public SwipeFlingAdapterView(Context context) {
		this(context, null);
	}

	public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// adapter must be non-null. The old adapter is detached first so its changes no longer
		// rebuild this view.
		adapter.registerDataSetObserver(observer);
		showTop();
	}

	public void setFlingListener(onFlingListener flingListener) {
		this.flingListener = flingListener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public View getSelectedView() {
		return topCard;
	}

	public TopCardListener getTopCardListener() {
		return topCardListener;
	}

	private void showTop() {
		// A fresh view is requested each time, without recycling, so a new card starts with no
		// leftover translation or rotation.
		removeAllViews();
		topCard = null;
		if (adapter != null && adapter.getCount() > 0) {
			topCard = adapter.getView(0, null, this);
			addView(topCard);
		}
	}

	/**
	 * Reads the data before asking the listener to remove it, so the exit callback still receives
	 * the swiped item. Nothing happens when no listener is set.
	 */
	private void exit(boolean left) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		Object data = adapter.getItem(0);
		if (flingListener == null) {
			return;
		}
		flingListener.removeFirstObjectInAdapter();
		if (left) {
			flingListener.onLeftCardExit(data);
		} else {
			flingListener.onRightCardExit(data);
		}
		// Counts after removal, e.g. with 4 items one swipe leaves 3, so onAdapterAboutToEmpty(3)
		// fires. This holds only if the removal updated the adapter at once.
		if (adapter.getCount() <= MIN_ADAPTER_STACK) {
			flingListener.onAdapterAboutToEmpty(adapter.getCount());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Child views keep receiving touches until the finger moves horizontally past the
			// slop; from then on this view takes the gesture.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (topCard == null) {
			return false;
		}
		// downX is recorded on ACTION_DOWN, here or in onInterceptTouchEvent, so dx is measured
		// from the press.
		float dx = ev.getX() - downX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				topCard.setTranslationX(dx);
				// The tilt grows with distance, e.g. dx 400 on an 800 px wide view gives 7.5
				// degrees.
				topCard.setRotation(dx / getWidth() * 15);
				if (flingListener != null) {
					// Progress reaches ±1 at a quarter of the width, e.g. with width 800, dx 100
					// gives 0.5 and dx -300 is clamped to -1.
					flingListener.onScroll(Math.max(-1f, Math.min(1f, dx / (getWidth() / 4f))));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				topCardListener.onClicked();
			} else if (Math.abs(dx) > getWidth() / 4f) {
				exit(dx < 0);
			} else {
				topCard.setTranslationX(0);
				topCard.setRotation(0);
				if (flingListener != null) {
					flingListener.onScroll(0);
				}
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture puts the card back without reporting a click or a swipe.
			topCard.setTranslationX(0);
			topCard.setRotation(0);
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
