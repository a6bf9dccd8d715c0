/*
 * Event object carrying one message string, set at construction and read-only.
 */
package com.talrero.buy;

/**
 * EventBus 事件："update" 清空购物车并重新加载店铺商品
 */
public class ProductUpdate {
	private String msg;

	public ProductUpdate(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
