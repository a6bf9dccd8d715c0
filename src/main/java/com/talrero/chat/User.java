/*
 * Plain data holder for one contact; UserDao stores it as a table row and uses userName both as
 * the map key and as the table's primary key.
 */
package com.talrero.chat;

/**
 * 好友：IM 身份 userName（小写）、显示名、头像、服务器用户 id
 */
public class User {

	private String userName;
	private String alias;
	private String headimg;
	private String userId;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
