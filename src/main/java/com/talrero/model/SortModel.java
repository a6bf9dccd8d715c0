/*
 * Holds one entry with a name, phone, type, friend id, sort key and display name; it has only
 * accessors, two constructors and toString.
 */
package com.talrero.model;

public class SortModel {
	private String name;
	private String tel;
	private String type;
	private String friendId;
	private String sortLetters; // 用于排序的字段
	private String jccname; // 姓名

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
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

	/**
	 * Leaves all six fields null, so callers fill them through the setters.
	 */
	public SortModel() {
		super();
	}

	/**
	 * Assigns the six fields in the order name, tel, type, friendId, sortLetters, jccname; passing
	 * arguments in a different order silently stores them in the wrong fields.
	 */
	public SortModel(String name, String tel, String type, String friendId,
			String sortLetters, String jccname) {
		super();
		this.name = name;
		this.tel = tel;
		this.type = type;
		this.friendId = friendId;
		this.sortLetters = sortLetters;
		this.jccname = jccname;
	}

	/**
	 * Prints all six fields, and any unset field shows as the text null.
	 */
	@Override
	public String toString() {
		return "SortModel [name=" + name + ", tel=" + tel + ", type=" + type
				+ ", friendId=" + friendId + ", sortLetters=" + sortLetters
				+ ", jccname=" + jccname + "]";
	}
	
	

}
