/*
 * Holds only paints, a reusable oval and two fractions. Each setter stores its value and calls
 * invalidate. onDraw rebuilds the geometry from the view's current size on every pass, so a change
 * of size, colour or progress shows on the next frame.
 */
package com.talrero.buy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：背景圆环上从顶部顺时针画出进度弧，另在 markerProgress 处画一条短刻度。
 * 进度超过一整圈时取小数部分（2.0 与 0 相同），ObjectAnimator 通过 "progress" 属性驱动它。
 */
public class HoloCircularProgressBar extends View {

	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * Ring thickness is 10 dp converted to pixels, for example 20 px at density 2.0.
	 */
	private final float strokeWidth;
	private float progress;
	private float markerProgress;

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = 10 * context.getResources().getDisplayMetrics().density;
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(Color.LTGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(Color.DKGRAY);
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}

	public void setProgressBackgroundColor(int color) {
		backgroundPaint.setColor(color);
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		// Java's % keeps the sign, so 1.25 becomes 0.25, -0.25 stays -0.25, and exactly 1.0
		// becomes 0.
		this.progress = progress % 1.0f;
		invalidate();
	}

	public void setMarkerProgress(float markerProgress) {
		this.markerProgress = markerProgress % 1.0f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// Subtracting the stroke keeps the ring inside the view, because the stroke is centred on
		// the oval's edge. A 200 px view with a 20 px stroke gives a radius of 90, and the ring
		// then covers 80 to 100 px from the centre.
		float radius = (size - strokeWidth) / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, 0, 360, false, backgroundPaint);
		// A start angle of -90 puts zero at the top. Canvas angles grow clockwise because y points
		// down.
		canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);

		// 刻度：从顶部顺时针转 markerProgress 圈，横跨圆环
		double angle = Math.toRadians(360 * markerProgress - 90);
		float inner = radius - strokeWidth;
		// With a radius of 90 and a stroke of 20, the tick runs from 70 to 100 px out. It crosses
		// the whole ring and reaches 10 px inside it.
		float outer = radius + strokeWidth / 2;
		canvas.drawLine(cx + (float) (inner * Math.cos(angle)), cy + (float) (inner * Math.sin(angle)),
				cx + (float) (outer * Math.cos(angle)), cy + (float) (outer * Math.sin(angle)),
				progressPaint);
	}
}
