/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): what became of one user in
 * TIMGroupManager.inviteGroupMember.
 */
package com.tencent;

public class TIMGroupMemberResult {

	private final String user;
	private final long result;

	TIMGroupMemberResult(String user, long result) {
		this.user = user;
		this.result = result;
	}

	public String getUser() {
		return user;
	}

	/** 1: added; 2: was already a member. */
	public long getResult() {
		return result;
	}
}
