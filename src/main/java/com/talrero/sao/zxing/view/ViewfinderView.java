/*
 * Draws a centered square frame, three fifths of the shorter side, over the preview. Around it are
 * a translucent mask, an orange outline and a green line that moves down the frame. Each onDraw
 * schedules the next redraw, which keeps the line moving.
 */
package com.talrero.sao.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在相机预览上的取景框：四周半透明遮罩、框线和上下移动的扫描线。
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 30L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xffe35122;
	private static final int LASER_COLOR = 0xff00ff00;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int laserOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// A 1080 by 1920 view gives size 648, left 216 and top 636. Before layout, size is 0, so
		// drawing returns without scheduling another redraw.
		int size = Math.min(width, height) * 3 / 5;
		if (size <= 0) {
			return;
		}
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Rect frame = new Rect(left, top, left + size, top + size);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);

		// The line moves 5 px per draw and wraps at the frame height. With size 648 it crosses the
		// frame about every 130 draws.
		laserOffset = (laserOffset + 5) % size;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(LASER_COLOR);
		canvas.drawRect(frame.left + 4, frame.top + laserOffset, frame.right - 4, frame.top + laserOffset + 3, paint);

		// Only the frame rectangle is invalidated, so the mask outside it is not repainted on each
		// tick.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
