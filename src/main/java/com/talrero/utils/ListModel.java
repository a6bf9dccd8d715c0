/*
 * Mutable holder for a list row: two int identifiers and a text label, with plain accessors. They
 * default to 0 and null until set.
 */
package com.talrero.utils;

public class ListModel {
	private int imageId;
	private int nameId;
	private String textName;
	
	public int getImageId() {
		return imageId;
	}
	public int getNameId() {
		return nameId;
	}
	public String getTextName() {
		return textName;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	public void setNameId(int nameId) {
		this.nameId = nameId;
	}
	public void setTextName(String textName) {
		this.textName = textName;
	}

	
}
