/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): a group in the list of joined groups
 * (TIMGroupManager.getGroupList).
 */
package com.tencent;

public class TIMGroupBaseInfo {

	private final String groupId;
	private final String groupName;

	TIMGroupBaseInfo(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
