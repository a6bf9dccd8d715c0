/*
 * Holds the static list of image paths waiting to be published, shared by the picker and publish
 * pages. It also loads an image file scaled down by a power of two so that neither side exceeds
 * 1000 pixels.
 */
package com.talrero.circle.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 待发图片的公共状态和图片缩放。
 */
public class Bimp {

	/** 待发图片的本地路径（朋友圈最多 9 张），发完或放弃时清空。 */
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 只传一张照片的页面（AddShopActivity、CaptureResultNoProductActivity）从 drr 读回刚加入
	 * 那张照片用的下标；这些页面每次上传后都清空 drr，所以它一直是 0。
	 */
	public static int max = 0;

	private static final int MAX_SIDE = 1000;

	/**
	 * 读入图片文件，按 2 的幂缩小到宽高都不超过 1000 像素。文件读不到或不是图片时抛 IOException。
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without decoding pixels.
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sample = 1;
		// For example, 4000×3000 stops at sample 4, giving 1000×750, while 900×900 keeps sample 1.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(path));
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			throw new IOException("not an image: " + path);
		}
		return bitmap;
	}
}
