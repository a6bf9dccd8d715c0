/*
 * Draws rings that grow outward from the view's centre and fade as they grow. While started, the
 * view redraws itself every 30 ms. start() and stop() share the radii list and the starting flag
 * with onDraw. Each frame moves every ring out by 2 pixels. A new ring starts at the centre once
 * the newest ring passes a third of the largest radius, and the oldest ring is dropped after it
 * passes that radius.
 */
package com.talrero.circle.around;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索中的水波纹：start() 后从中心不断向外扩散、渐淡的圆圈，stop() 后停下并清空。
 */
public class WhewView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Ring radii in pixels, oldest first; start() seeds one ring at 0 so onDraw always has a
	 * newest ring to check.
	 */
	private List<Float> radii = new ArrayList<Float>();
	private boolean starting;

	public WhewView(Context context) {
		super(context);
		paint.setColor(Color.parseColor("#FF9A2E"));
	}

	public WhewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#FF9A2E"));
	}

	public void start() {
		starting = true;
		radii.clear();
		radii.add(0f);
		invalidate();
	}

	public void stop() {
		starting = false;
		radii.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!starting) {
			return;
		}
		float max = Math.min(getWidth(), getHeight()) / 2f;
		if (max <= 0) {
			return;
		}
		for (int i = 0; i < radii.size(); i++) {
			float r = radii.get(i);
			// Alpha falls linearly with radius: with max 150, a ring at 75 gets 127 and one at 150
			// gets 0.
			paint.setAlpha((int) (255 * (1 - r / max)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
			radii.set(i, r + 2);
		}
		if (radii.get(radii.size() - 1) > max / 3) {
			radii.add(0f);
		}
		if (radii.get(0) > max) {
			radii.remove(0);
		}
		postInvalidateDelayed(30);
	}
}
