package com.talrero.utils;

import java.util.Random;

public class IntegerUtil {

	private static Random random = new Random();

	/**
	 * 随机整数，最多 length 位（length 为 1..9）；noLeadingZero 为 true 时恰好 length 位
	 * （首位不为 0）。
	 */
	public static int getRandomInteger(boolean noLeadingZero, int length) {
		int max = 1;
		for (int i = 0; i < length; i++) {
			max *= 10;
		}
		if (noLeadingZero) {
			int min = max / 10;
			return min + random.nextInt(max - min);
		}
		return random.nextInt(max);
	}
}
