/*
 * A FrameLayout that puts a spinner header over its content view and pulls the content down by
 * translationY. The intercept step decides when a downward drag belongs to the layout, and
 * onTouchEvent then moves the content. On release it either snaps back or locks at the header
 * height and reports refreshing(). The refreshing flag blocks further drags until the caller calls
 * finishRefreshing().
 */
package com.talrero.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新容器：内容已在顶部时往下拉，松手时拉过一个头部高度就转圈并回调 refreshing()，
 * finishRefreshing() 收起并回调 completeRefresh()。
 */
public class CircleRefreshLayout extends FrameLayout {

	public interface OnCircleRefreshListener {
		void refreshing();

		void completeRefresh();
	}

	private OnCircleRefreshListener listener;
	private ProgressBar header;
	/**
	 * 56dp in pixels. For example, at density 2 this is 112px, the pull distance that triggers a
	 * refresh and where the content rests while refreshing.
	 */
	private int headerHeight;
	private int touchSlop;
	private float startY;
	/**
	 * The current translationY of the content. It is read on release to choose between refreshing
	 * and snapping back.
	 */
	private float offset;
	private boolean dragging;
	private boolean refreshing;

	public CircleRefreshLayout(Context context) {
		this(context, null);
	}

	public CircleRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new ProgressBar(context);
		header.setVisibility(View.GONE);
		addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		headerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnCircleRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * The caller must call this after handling refreshing(). Until then refreshing stays true and
	 * every new pull is ignored.
	 */
	public void finishRefreshing() {
		refreshing = false;
		setOffset(0);
		if (listener != null) {
			listener.completeRefresh();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The layout takes the gesture only after a downward move past the touch slop, while
			// no refresh is running and nothing inside the content can still scroll up. After
			// that, MOVE events go to onTouchEvent.
			if (!refreshing && ev.getY() - startY > touchSlop && !canScrollUp(content())) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && !canScrollUp(content())) {
				// The content follows half of the finger distance, and upward motion clamps to 0.
				// For example, a 240px pull at density 2 gives offset 120, which is at least 112,
				// so releasing starts a refresh.
				setOffset(Math.max(0, ev.getY() - startY) / 2);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (!refreshing) {
				if (offset >= headerHeight) {
					refreshing = true;
					setOffset(headerHeight);
					if (listener != null) {
						listener.refreshing();
					}
				} else {
					setOffset(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setOffset(float y) {
		offset = y;
		View c = content();
		if (c != null) {
			c.setTranslationY(y);
		}
		header.setVisibility(y > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The header is added in the constructor, before any children inflated from XML. Scanning from
	 * the end therefore finds the last non-header child, or null if there is none.
	 */
	private View content() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) != header) {
				return getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Returns true if the view or any of its descendants can still scroll toward the top. This
	 * keeps a pull from starting while a nested list is scrolled down.
	 */
	private static boolean canScrollUp(View v) {
		if (v == null) {
			return false;
		}
		if (v.canScrollVertically(-1)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (canScrollUp(g.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
