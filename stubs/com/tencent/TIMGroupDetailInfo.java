/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): a group's profile
 * (TIMGroupManager.getGroupDetailInfo), a snapshot taken when asked.
 */
package com.tencent;

public class TIMGroupDetailInfo {

	private final String groupId;
	private final String groupType;
	private final String groupName;
	private final String groupIntroduction;
	private final String groupOwner;

	TIMGroupDetailInfo(String groupId, String groupType, String groupName, String groupIntroduction,
			String groupOwner) {
		this.groupId = groupId;
		this.groupType = groupType;
		this.groupName = groupName;
		this.groupIntroduction = groupIntroduction;
		this.groupOwner = groupOwner;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupType() {
		return groupType;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupIntroduction() {
		return groupIntroduction;
	}

	/** Identifier of the user who created the group. */
	public String getGroupOwner() {
		return groupOwner;
	}
}
