/*
 * Sorts public-account contacts by sort letter with the same "#"-last rule, delegating to
 * AddrPinyinComparator.compareLetters.
 */
package com.talrero.custom;

import com.talrero.model.PublicAddrModel;

import java.util.Comparator;

/**
 * 公众号通讯录按首字母 A–Z 排序，"#" 排在最后。
 */
public class PublicAddrPinyinComparator implements Comparator<PublicAddrModel> {

	@Override
	public int compare(PublicAddrModel o1, PublicAddrModel o2) {
		return AddrPinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
