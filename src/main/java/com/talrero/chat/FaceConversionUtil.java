/*
 * Turns emoji codes such as [text] in a message into inline images. getFileText reads the assets
 * file "emoji", one "drawableName,[text]" pair per line, and swaps the finished table into
 * emojiMap in one assignment. getExpressionString looks up each bracketed code in the current
 * table and attaches an ImageSpan for the matching drawable. After release the table is empty, so
 * codes stay plain text until the next load.
 */
package com.talrero.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：assets/emoji 每行 "图片名,[文字]"，把消息中的 [文字] 换成表情图片
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;
	/**
	 * Matches a bracket pair holding at least one character and no brackets, e.g. "[b]" in "a[b]",
	 * but not "[]"; in "[[a]]" only the inner "[a]" matches.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");
	/** [文字] -> drawable 名 */
	private volatile Map<String, String> emojiMap = new HashMap<String, String>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 读取表情表（在子线程中调用）
	 */
	public void getFileText(Context context) {
		// Filled locally and published only at the end, so readers never see a half-built table.
		Map<String, String> map = new HashMap<String, String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] parts = line.trim().split(",");
				// Lines without exactly one comma are skipped; the line "a,[b]" maps "[b]" to the
				// drawable name "a".
				if (parts.length == 2) {
					map.put(parts[1], parts[0]);
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also runs after a read error, installing whatever lines were read before it, possibly
		// none.
		emojiMap = map;
	}

	/**
	 * 把文字中的表情代码换成图片
	 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str);
		// Local copy so a reload or release during the scan cannot change the table in use.
		Map<String, String> map = emojiMap;
		Matcher matcher = FACE_PATTERN.matcher(str);
		while (matcher.find()) {
			String name = map.get(matcher.group());
			// Unknown codes, and names with no drawable in this package, stay as text.
			if (name == null) {
				continue;
			}
			int resId = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			// Images are 20dp square, for example 40 px at density 2.0.
			int size = (int) (20 * context.getResources().getDisplayMetrics().density);
			drawable.setBounds(0, 0, size, size);
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image span.
			spannable.setSpan(new ImageSpan(drawable), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * 释放表情表
	 */
	public void release() {
		emojiMap = new HashMap<String, String>();
	}
}
