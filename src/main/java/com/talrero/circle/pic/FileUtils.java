/*
 * Saves bitmaps as JPEG files in one temporary folder on external storage and deletes that
 * folder's files and the folder itself; callers build each file's path as SDPATH plus name plus
 * .jpeg.
 */
package com.talrero.circle.pic;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 待上传图片的临时目录：压缩后的图片存在 SDPATH 下，上传完用 deleteDir() 清掉。
 */
public class FileUtils {

	public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

	/** 存成 SDPATH + picName + ".jpeg"。 */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				// Creates the folder on the first save, and again after deleteDir() has removed
				// it.
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(new File(dir, picName + ".jpeg"));
			try {
				// Saves at quality 90; IO errors are printed, not thrown, so callers get no signal
				// that a save failed.
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 删掉 SDPATH 下的文件和目录本身。 */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		File[] files = dir.listFiles();
		// listFiles() returns null when the folder does not exist, so there is nothing to delete.
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
		dir.delete();
	}
}
