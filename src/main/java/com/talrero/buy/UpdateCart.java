/*
 * Event object carrying one immutable message string.
 */
package com.talrero.buy;

/**
 * EventBus 事件："finish" 关闭议价相关页面
 */
public class UpdateCart {
	private String msg;

	public UpdateCart(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
