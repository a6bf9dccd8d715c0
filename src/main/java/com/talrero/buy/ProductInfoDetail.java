/*
 * Describes one shop product as plain string fields, plus its current cart quantity and a list of
 * activity entries. Because it is Serializable, it can travel in intent extras or bundles. Besides
 * the product data, msg and kind carry the event and row-type markers described on their fields.
 */
package com.talrero.buy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 店铺里的一件商品，连同它在购物车里的数量。也作为 EventBus 事件在详情页和商品列表之间传递
 * （msg 为"加"或"减"）。
 */
public class ProductInfoDetail implements Serializable {
	/**
	 * Fixed serial version; if the fields change without a matching update here, previously
	 * serialized instances may fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String productId;
	private String productImage;
	private String name;
	/**
	 * Price and stock are kept as the strings received, so callers must parse them before doing
	 * arithmetic.
	 */
	private String price;
	private String stock;
	private String isJoinActivity;// 1：参加了限购活动
	private String kind;// "white"：补位的空行
	private String msg;
	/**
	 * Quantity of this product currently in the cart; 0 until set.
	 */
	private int cartCount;
	// 每项含 limitCount、userJoinCount、prices、percentPrice
	private List<Map<String, String>> joinActivities = new ArrayList<Map<String, String>>();

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductImage() {
		return productImage;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getIsJoinActivity() {
		return isJoinActivity;
	}

	public void setIsJoinActivity(String isJoinActivity) {
		this.isJoinActivity = isJoinActivity;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getCartCount() {
		return cartCount;
	}

	public void setCartCount(int cartCount) {
		this.cartCount = cartCount;
	}

	/**
	 * Returns the live list, so additions made through it change this object; there is no setter.
	 */
	public List<Map<String, String>> getJoinActivities() {
		return joinActivities;
	}
}
