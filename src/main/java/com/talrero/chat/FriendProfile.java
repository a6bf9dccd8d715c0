/*
 * Plain data holder for one friend row in the picker, with only getters and setters.
 */
package com.talrero.chat;

/**
 * 选择好友列表中的一项：头像、显示名、IM 身份、服务器用户 id、是否选中
 */
public class FriendProfile {

	private String avatarRes;
	private String name;
	private String identify;
	private String userId;
	/**
	 * Read by ExpandGroupListAdapter to set each row's checkbox; false until set.
	 */
	private boolean isSelected;

	public String getAvatarRes() {
		return avatarRes;
	}

	public void setAvatarRes(String avatarRes) {
		this.avatarRes = avatarRes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
