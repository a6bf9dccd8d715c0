/*
 * Plain bean for one histogram bar: shop id, shop name and kind as strings, value and percentage
 * as floats, and color as an int; the setters store values as given, so nothing here keeps
 * percentage in step with value or checks its range.
 */
package com.talrero.model;

/* 柱状图的一根柱子 */
public class Histogram {
	private String shopId;
	private String shopName;
	private String kind;
	private float value;
	private float percentage;
	private int color;

	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public float getValue() {
		return value;
	}
	public void setValue(float value) {
		this.value = value;
	}
	public float getPercentage() {
		return percentage;
	}
	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
}
