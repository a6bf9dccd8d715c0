/*
 * Converts a Bitmap into the 8-bit luminance array that zxing decodes, once in the constructor.
 * getRow and getMatrix then serve that stored array.
 */
package com.talrero.sao.zxing.read;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 把一张图片转成灰度数据给zxing解码（透明像素按白底算）。
 */
public class BitmapLuminanceSource extends LuminanceSource {

	private final byte[] luminances;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = getWidth();
		int height = getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		luminances = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			int a = (pixel >>> 24) & 0xff;
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = pixel & 0xff;
			int lum = (r + 2 * g + b) / 4;
			// Luminance is (r + 2g + b) / 4, blended toward white by alpha. For red (255,0,0) with
			// a=128, lum is 63 and the byte is (63*128 + 255*127) / 255 = 158.
			luminances[i] = (byte) ((lum * a + 255 * (255 - a)) / 255);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		int width = getWidth();
		// Reuses the caller's buffer when it is long enough, and otherwise allocates a new row.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		System.arraycopy(luminances, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		return luminances;
	}
}
