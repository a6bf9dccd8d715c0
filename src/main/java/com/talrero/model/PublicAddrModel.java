/*
 * Holds one entry with an account id, an avatar, a sort key and a display name; it has only
 * accessors, two constructors and toString.
 */
package com.talrero.model;

public class PublicAddrModel {
	private String accId;
	private String headimg;
	private String sortLetters; // 用于排序的字段
	private String jccname; // 姓名
	
	
	public String getAccId() {
		return accId;
	}
	public void setAccId(String accId) {
		this.accId = accId;
	}
	public String getHeadimg() {
		return headimg;
	}
	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getJccname() {
		return jccname;
	}
	public void setJccname(String jccname) {
		this.jccname = jccname;
	}
	
	public PublicAddrModel() {
		super();
	}

	/**
	 * Sets only the sort key and the name; accId and headimg stay null until their setters run.
	 */
	public PublicAddrModel(String sortLetters, String jccname) {
		super();
		this.sortLetters = sortLetters;
		this.jccname = jccname;
	}
	/**
	 * Prints only sortLetters and jccname, under the label AddrModel; accId and headimg are left
	 * out.
	 */
	@Override
	public String toString() {
		return "AddrModel [sortLetters=" + sortLetters + ", jccname="
				+ jccname + "]";
	}
	
	
}
