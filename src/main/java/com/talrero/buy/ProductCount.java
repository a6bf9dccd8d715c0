/*
 * Event object carrying an add or remove message, a unit price and an optional kind for a product
 * list change; the count argument is accepted but never stored.
 */
package com.talrero.buy;

/**
 * EventBus 事件：商品列表里加（"加"）或减（"减"）一件商品；kind 为 "xian" 表示限购商品。
 * count 收方不读
 */
public class ProductCount {
	private String mMsg;
	private float price;
	private String kind;

	public ProductCount(String msg, int count, float price) {
		this.mMsg = msg;
		this.price = price;
	}

	public ProductCount(String msg, int count, float price, String kind) {
		this(msg, count, price);
		// kind stays null when the three-argument constructor is used.
		this.kind = kind;
	}

	public String getmMsg() {
		return mMsg;
	}

	public float getPrice() {
		return price;
	}

	public String getKind() {
		return kind;
	}
}
