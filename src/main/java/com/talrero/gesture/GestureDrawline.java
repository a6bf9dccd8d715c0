/*
 * A square view that lays out nine dots in a 3x3 grid. Dots under the finger are collected in
 * touch order, and lines are drawn through them with a trailing line to the finger. When the
 * finger lifts, the indices become a digit string. Input is then locked until clearDrawlineState
 * resets the selection, the error colour and drawEnable.
 */
package com.talrero.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/*
 * 九宫格手势：画 3x3 个圆点，手指划过的点按顺序连线，抬起时得到由点号 1-9 组成的手势码。
 * 校验模式下和 passWord 比较，回调 checkedSuccess / checkedFail；设置模式下回调 onGestureCodeInput。
 */
public class GestureDrawline extends View {

	public interface GestureCallBack {
		void onGestureCodeInput(String inputCode);

		void checkedSuccess();

		void checkedFail();
	}

	private static final int COLOR_NORMAL = 0xffcccccc;
	private static final int COLOR_SELECTED = 0xfffe8012;
	private static final int COLOR_ERROR = 0xffc70c1e;

	private boolean isVerify;
	private String passWord;
	private GestureCallBack callBack;
	/**
	 * Dot centres by index 0–8, row by row. They are filled in onSizeChanged.
	 */
	private float[] cx = new float[9], cy = new float[9];
	private float radius;
	/**
	 * Dot indices in the order they were touched, with no repeats. Its order decides both the
	 * lines and the code.
	 */
	private List<Integer> selected = new ArrayList<Integer>();
	/**
	 * -1 means no finger is down, so no trailing line is drawn.
	 */
	private float fingerX = -1, fingerY = -1;
	/**
	 * Cleared after a non-empty gesture ends. While false, touches are swallowed unchanged.
	 */
	private boolean drawEnable = true;
	private boolean error = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GestureDrawline(Context context, boolean isVerify, String passWord,
			GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The height is forced to equal the width, which keeps the grid cells square.
		setMeasuredDimension(w, w);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each cell is a third of the shorter side. For example, w 900 gives cell 300 and radius
		// 75, so dot 4 (the centre) sits at (450,450).
		float cell = Math.min(w, h) / 3f;
		radius = cell / 4;
		for (int i = 0; i < 9; i++) {
			cx[i] = cell * (i % 3) + cell / 2;
			cy[i] = cell * (i / 3) + cell / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// All selected dots and lines turn the error colour after a failed check, until the next
		// reset.
		int color = error ? COLOR_ERROR : COLOR_SELECTED;
		paint.setStrokeWidth(radius / 4);
		paint.setColor(color);
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1), b = selected.get(i);
			canvas.drawLine(cx[a], cy[a], cx[b], cy[b], paint);
		}
		// The rubber-band line from the last dot to the finger is drawn only during an active
		// gesture.
		if (drawEnable && !selected.isEmpty() && fingerX >= 0) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(cx[last], cy[last], fingerX, fingerY, paint);
		}
		for (int i = 0; i < 9; i++) {
			paint.setColor(selected.contains(i) ? color : COLOR_NORMAL);
			canvas.drawCircle(cx[i], cy[i], radius, paint);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx[i], cy[i], radius / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!drawEnable) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			fingerX = event.getX();
			fingerY = event.getY();
			for (int i = 0; i < 9; i++) {
				float dx = fingerX - cx[i], dy = fingerY - cy[i];
				// A dot is taken when the finger is within its radius. A dot already taken is not
				// added again.
				if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
					selected.add(i);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			fingerX = -1;
			// A lift with no dots touched is ignored and does not lock input.
			if (selected.isEmpty()) {
				break;
			}
			drawEnable = false;
			StringBuilder code = new StringBuilder();
			// Indices are shifted to 1–9. For example, the touch order [0,4,8] gives "159".
			for (int i : selected) {
				code.append(i + 1);
			}
			if (isVerify) {
				if (code.toString().equals(passWord)) {
					callBack.checkedSuccess();
				} else {
					error = true;
					callBack.checkedFail();
				}
			} else {
				callBack.onGestureCodeInput(code.toString());
			}
			break;
		}
		invalidate();
		return true;
	}

	/* delayTime 毫秒后清掉连线，重新可画 */
	public void clearDrawlineState(long delayTime) {
		// The Handler binds to the calling thread's looper, so this must be called from a thread
		// that has one, such as the main thread. A delay of 0 still runs the reset later, not
		// inline.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				selected.clear();
				error = false;
				drawEnable = true;
				invalidate();
			}
		}, delayTime);
	}
}
