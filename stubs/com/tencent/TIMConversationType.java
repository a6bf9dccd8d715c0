/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): the kind of a conversation. An enum is
 * Serializable, so it travels as an Intent extra.
 */
package com.tencent;

public enum TIMConversationType {
	C2C, Group
}
