/*
 * An ImageView that clips its normal drawing to a circle or a rounded rectangle. The clip path is
 * rebuilt on every draw from the current size and type.
 */
package com.talrero.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像用的 ImageView：TYPE_CIRCLE（默认）裁成圆形，TYPE_ROUND 裁成圆角矩形。
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	/**
	 * Any value other than TYPE_ROUND draws as a circle.
	 */
	private int type = TYPE_CIRCLE;
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		if (type == TYPE_ROUND) {
			// The corner radius is a fixed 10dp. At density 3 that is 30px on every corner.
			float r = 10 * getResources().getDisplayMetrics().density;
			path.addRoundRect(rect, r, r, Path.Direction.CW);
		} else {
			// The circle uses half the shorter side and is centred. For example, a 100x80 view
			// gets radius 40 at (50,40), so the image's left and right edges are cut off.
			float r = Math.min(getWidth(), getHeight()) / 2f;
			path.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		}
		// save and restore keep the clip from affecting anything drawn after this view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
