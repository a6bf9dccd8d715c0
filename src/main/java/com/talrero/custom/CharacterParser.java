/*
 * Converts Chinese text to Latin letters with no spaces, using one ICU transliterator that a
 * lazily created singleton builds once and keeps.
 */
package com.talrero.custom;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * 汉字转拼音，用系统自带的 ICU 转写（Android 10 起才有；更早的系统原样返回）。
 */
public class CharacterParser {

	private static CharacterParser instance;
	private Transliterator transliterator;

	public static CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 返回小写、不带空格和声调的拼音，如"张三" → "zhangsan"；非汉字原样保留。
	 */
	public String getSelling(String chs) {
		// android.icu.text.Transliterator only exists from API 29, so older devices get the input
		// back unchanged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return chs;
		}
		// The transliterator is built on first use and reused for every later call.
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(chs).replace(" ", "");
	}
}
