// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which can't be had.
// A small working replacement: a vertical LinearLayout holding a list (ListView or GridView) and a
// label at its start and at its end. Dragging down while the list is at its top calls
// onPullDownToRefresh; dragging up at its bottom, or scrolling the list until its last item shows,
// calls onPullUpToRefresh (as the Mode allows). The label shows the pull / release / refreshing text
// until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static interface OnRefreshListener2<V extends AbsListView> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** One label (start or end) and its three texts. */
	class Label implements ILoadingLayout {
		final TextView view;
		CharSequence pull, release, refreshing;

		Label(Context context, String pull, String release, String refreshing) {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
			view.setVisibility(View.GONE);
			this.pull = pull;
			this.release = release;
			this.refreshing = refreshing;
		}

		void show(CharSequence text) {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}

		void hide() {
			view.setVisibility(View.GONE);
		}

		public void setPullLabel(CharSequence pullLabel) {
			pull = pullLabel;
			if (mState == STATE_PULL_START && this == mStart || mState == STATE_PULL_END && this == mEnd) {
				view.setText(pull);
			}
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			refreshing = refreshingLabel;
			if (mState == STATE_REFRESHING && view.getVisibility() == View.VISIBLE) {
				view.setText(refreshing);
			}
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			release = releaseLabel;
		}
	}

	/** Sets the texts of the start and/or the end label. */
	private class Proxy implements ILoadingLayout {
		final boolean start, end;

		Proxy(boolean start, boolean end) {
			this.start = start;
			this.end = end;
		}

		public void setPullLabel(CharSequence label) {
			if (start) mStart.setPullLabel(label);
			if (end) mEnd.setPullLabel(label);
		}

		public void setRefreshingLabel(CharSequence label) {
			if (start) mStart.setRefreshingLabel(label);
			if (end) mEnd.setRefreshingLabel(label);
		}

		public void setReleaseLabel(CharSequence label) {
			if (start) mStart.setReleaseLabel(label);
			if (end) mEnd.setReleaseLabel(label);
		}
	}

	private static final int STATE_IDLE = 0, STATE_PULL_START = 1, STATE_PULL_END = 2, STATE_REFRESHING = 3;

	final Label mStart, mEnd;
	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private int mState = STATE_IDLE;
	private final int mThreshold;
	private float mDownY;
	private boolean mDownAtStart, mDownAtEnd;
	private int mLastFirstVisible;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
		mStart = new Label(context, "下拉刷新", "松开刷新", "正在刷新…");
		mEnd = new Label(context, "上拉加载更多", "松开加载", "正在加载…");
		mRefreshableView = createRefreshableView(context, attrs);
		placeViews(mStart.view, mRefreshableView, mEnd.view);
	}

	/** Makes the wrapped list. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the start label, the list and the end label in this layout. */
	protected void placeViews(View start, T list, View end) {
		addView(start, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(end, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new Proxy(includeStart, includeEnd);
	}

	public void onRefreshComplete() {
		mState = STATE_IDLE;
		mStart.hide();
		mEnd.hide();
	}

	private boolean startAllowed() {
		return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
	}

	private boolean endAllowed() {
		return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
	}

	private boolean isAtStart() {
		T list = mRefreshableView;
		if (list.getCount() == 0 || list.getChildCount() == 0) return true;
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/** Position of the list's last item (the end label comes after it). */
	protected int lastItemPosition() {
		return mRefreshableView.getCount() - 1;
	}

	private boolean isAtEnd() {
		T list = mRefreshableView;
		int last = lastItemPosition();
		if (last < 0 || list.getChildCount() == 0) return true;
		int index = last - list.getFirstVisiblePosition();
		if (index < 0 || index >= list.getChildCount()) return false;
		return list.getChildAt(index).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	private void refresh(boolean fromStart) {
		mState = STATE_REFRESHING;
		if (fromStart) {
			mEnd.hide();
			mStart.show(mStart.refreshing);
		} else {
			mStart.hide();
			mEnd.show(mEnd.refreshing);
		}
		if (mListener != null) {
			if (fromStart) mListener.onPullDownToRefresh(this);
			else mListener.onPullUpToRefresh(this);
		}
	}

	/** Watches the drag without taking it from the list. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mState != STATE_REFRESHING) {
			float dy = ev.getY() - mDownY;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDownAtStart = startAllowed() && isAtStart();
				mDownAtEnd = endAllowed() && isAtEnd();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownAtStart && dy > 0) {
					mState = STATE_PULL_START;
					mStart.show(dy >= mThreshold ? mStart.release : mStart.pull);
				} else if (mDownAtEnd && dy < 0) {
					mState = STATE_PULL_END;
					mEnd.show(-dy >= mThreshold ? mEnd.release : mEnd.pull);
				} else if (mState != STATE_IDLE) {
					onRefreshComplete();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDownAtStart && dy >= mThreshold) {
					refresh(true);
				} else if (mDownAtEnd && -dy >= mThreshold) {
					refresh(false);
				} else {
					onRefreshComplete();
				}
				mDownAtStart = mDownAtEnd = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				mDownAtStart = mDownAtEnd = false;
				onRefreshComplete();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Called by the list whenever it scrolls: reaching its last item loads more. */
	void onListScrolled() {
		T list = mRefreshableView;
		if (list == null) return; // still being built
		int first = list.getFirstVisiblePosition();
		boolean movedOn = first > mLastFirstVisible; // scrolled towards the end
		mLastFirstVisible = first;
		if (movedOn && mState == STATE_IDLE && endAllowed() && isAtEnd()) {
			refresh(false);
		}
	}
}
