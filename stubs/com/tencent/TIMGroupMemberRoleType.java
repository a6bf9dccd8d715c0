/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): a user's role in a group.
 */
package com.tencent;

public enum TIMGroupMemberRoleType {
	NotMember, Normal, Admin, Owner
}
