/*
 * An ImageView that clips its drawing to a rounded rectangle whose four corner radii are set in
 * dp. The radii are kept in a field, and onDraw rebuilds the clip path from the current size on
 * every draw.
 */
package com.talrero.circle.around;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 四个角可分别设圆角半径（dp）的 ImageView。
 */
public class SelectableRoundedImageView extends ImageView {

	/**
	 * All zero until setCornerRadiiDP is called, so the image draws with square corners.
	 */
	private float[] radii = new float[8];
	private Path path = new Path();
	private RectF rect = new RectF();

	public SelectableRoundedImageView(Context context) {
		super(context);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadiiDP(float leftTop, float rightTop, float leftBottom, float rightBottom) {
		// Converts dp to pixels, e.g. 8 dp at density 2 gives 16 px.
		float d = getResources().getDisplayMetrics().density;
		// Path.addRoundRect 的顺序：左上、右上、右下、左下，每角 x、y 各一个
		radii = new float[] { leftTop * d, leftTop * d, rightTop * d, rightTop * d,
				rightBottom * d, rightBottom * d, leftBottom * d, leftBottom * d };
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radii, Path.Direction.CW);
		// save and restore confine the clip to the image drawing only.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
