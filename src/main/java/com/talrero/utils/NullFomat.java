/*
 * nullSafeString turns null, the literal text "null" and empty into "0". nullSafeString2 turns
 * null and "null" into empty. Other values, including whitespace, pass through unchanged.
 */
package com.talrero.utils;

public class NullFomat {
	/**
	 * null安全字符串
	 * 
	 * @param str
	 *            源字符串
	 * @return 非null字符串
	 */
	public static String nullSafeString(String str) {
		if (str == null) {
			str = "0";
		}
		if (str.equals("null")) {
			str = "0";
		}
		if (str.equals("")) {
			str = "0";
		}
		return str;
	}

	public static String nullSafeString2(String str) {
		if (str == null) {
			str = "";
		}
		if (str.equals("null")) {
			str = "";
		}
		return str;
	}

}
