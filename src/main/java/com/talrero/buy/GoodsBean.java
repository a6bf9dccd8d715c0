/*
 * Group record in which section and index can only be written, while num can be both read and
 * written.
 */
package com.talrero.buy;

/**
 * 分类列表里的一组：组名、组序号和组内条数
 */
public class GoodsBean {
	private String section;
	private int index;
	private int num;

	public void setSection(String section) {
		this.section = section;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
