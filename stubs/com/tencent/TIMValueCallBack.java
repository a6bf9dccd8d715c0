/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): the callback of a call that returns a
 * value. Every TIM stand-in call answers on the main thread.
 */
package com.tencent;

public interface TIMValueCallBack<T> {

	void onError(int code, String desc);

	void onSuccess(T t);
}
