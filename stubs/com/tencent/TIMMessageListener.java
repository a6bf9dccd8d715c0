/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): told about messages that other users send
 * to the logged-in user while it is logged in (not about its own sends).
 */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

	boolean onNewMessages(List<TIMMessage> msgs);
}
