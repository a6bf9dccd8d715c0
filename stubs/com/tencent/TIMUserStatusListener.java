/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): told when the logged-in account is taken
 * offline. In the in-process stand-in no other device exists, so it is never called.
 */
package com.tencent;

public interface TIMUserStatusListener {

	void onForceOffline();

	void onUserSigExpired();
}
