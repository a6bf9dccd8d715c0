/*
 * Blurs a bitmap and returns it as a drawable. Passing in and then out to blur, with width and
 * height swapped on the second call, blurs along rows and then along columns. Because each call
 * writes its result transposed, the second call puts the pixels back in row order in in, which is
 * then copied into a new ARGB_8888 bitmap.
 */
package com.talrero.buy;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/* 图片模糊：水平、竖直各做三遍盒式模糊 */
public class BlurImageUtils {
	private static final int RADIUS = 10;
	private static final int ITERATIONS = 3;

	@SuppressWarnings("deprecation")
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bmp.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			blur(in, out, width, height);
			blur(out, in, height, width);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(in, 0, width, 0, 0, width, height);
		return new BitmapDrawable(blurred);
	}

	/* 对每一行做一维盒式模糊，结果转置写入 out（out 的宽是 height） */
	private static void blur(int[] in, int[] out, int width, int height) {
		// Window width: a RADIUS of 10 gives 21 pixels per average.
		int size = RADIUS * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			long ta = 0, tr = 0, tg = 0, tb = 0;
			// Seeds the running sums for x = 0. clamp repeats the edge pixel, so the leftmost
			// pixel is counted 11 times in the first window.
			for (int i = -RADIUS; i <= RADIUS; i++) {
				int p = in[row + clamp(i, width)];
				ta += (p >>> 24) & 0xff;
				tr += (p >> 16) & 0xff;
				tg += (p >> 8) & 0xff;
				tb += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Writes the average for x, then slides the window one step by adding pixel
				// x+RADIUS+1 and dropping pixel x-RADIUS. Each pixel therefore costs the same
				// small amount of work whatever the radius. Each channel is averaged on its own
				// and packed back into one int.
				out[x * height + y] = (int) (ta / size) << 24 | (int) (tr / size) << 16
						| (int) (tg / size) << 8 | (int) (tb / size);
				int p1 = in[row + clamp(x + RADIUS + 1, width)];
				int p2 = in[row + clamp(x - RADIUS, width)];
				ta += ((p1 >>> 24) & 0xff) - ((p2 >>> 24) & 0xff);
				tr += ((p1 >> 16) & 0xff) - ((p2 >> 16) & 0xff);
				tg += ((p1 >> 8) & 0xff) - ((p2 >> 8) & 0xff);
				tb += (p1 & 0xff) - (p2 & 0xff);
			}
		}
	}

	private static int clamp(int i, int max) {
		return i < 0 ? 0 : (i >= max ? max - 1 : i);
	}
}
