/*
 * EventBus message whose text is fixed when the event is created.
 */
package com.talrero.buy;

/**
 * EventBus 事件："already" 表示店铺信息已取到，商品列表可以加载
 */
public class GetShopInfo {
	private String msg;

	public GetShopInfo(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
