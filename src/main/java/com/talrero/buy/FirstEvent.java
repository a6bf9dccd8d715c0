/*
 * Carries a message and a header scroll offset over EventBus; both are fixed at construction.
 */
package com.talrero.buy;

/**
 * EventBus 事件：店铺页头部随商品列表滚动后的位移（0 到负的可收起高度）
 */
public class FirstEvent {
	private String mMsg;
	private int mScrollY;

	public FirstEvent(String msg, int scrollY) {
		mMsg = msg;
		mScrollY = scrollY;
	}

	public String getmMsg() {
		return mMsg;
	}

	public int getmScrollY() {
		return mScrollY;
	}
}
