/*
 * Orders friend contacts by their sort letter through a static helper that the public-account
 * comparator also uses.
 */
package com.talrero.custom;

import com.talrero.model.AddrModel;

import java.util.Comparator;

/**
 * 好友通讯录按首字母 A–Z 排序，"#" 排在最后。
 */
public class AddrPinyinComparator implements Comparator<AddrModel> {

	@Override
	public int compare(AddrModel o1, AddrModel o2) {
		return compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	/**
	 * Equal strings tie first, so "#" against "#" gives 0. Otherwise "#" sorts after anything
	 * else, and all other pairs fall to String.compareTo. a must not be null, because a.equals is
	 * called on it.
	 */
	static int compareLetters(String a, String b) {
		if (a.equals(b)) {
			return 0;
		}
		if ("#".equals(a)) {
			return 1;
		}
		if ("#".equals(b)) {
			return -1;
		}
		return a.compareTo(b);
	}
}
