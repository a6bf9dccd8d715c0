/*
 * Plain bean for one contact entry: userId, headimg, jccname and sortLetters, each a String with a
 * getter and setter that store and return it unchanged.
 */
package com.talrero.model;

/* 通讯录好友 */
public class AddrModel {
	private String userId;
	private String headimg;
	private String jccname;
	private String sortLetters;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getHeadimg() {
		return headimg;
	}
	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
	public String getJccname() {
		return jccname;
	}
	public void setJccname(String jccname) {
		this.jccname = jccname;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
