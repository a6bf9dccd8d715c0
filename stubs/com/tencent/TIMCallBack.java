/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): the callback of a call that returns no
 * value. Every TIM stand-in call answers on the main thread.
 */
package com.tencent;

public interface TIMCallBack {

	void onError(int code, String desc);

	void onSuccess();
}
