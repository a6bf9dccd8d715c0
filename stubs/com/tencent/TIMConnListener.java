/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): told about the connection to the IM
 * server. The in-process stand-in is connected as soon as a user logs in.
 */
package com.tencent;

public interface TIMConnListener {

	void onConnected();

	void onDisconnected(int code, String desc);

	void onWifiNeedAuth(String name);
}
