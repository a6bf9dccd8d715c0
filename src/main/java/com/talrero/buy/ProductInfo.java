/*
 * Holds one product category of a shop: its id, its display name and the products in it.
 */
package com.talrero.buy;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺商品的一个分类：类别id、名称和该类别下的商品
 */
public class ProductInfo {
	private String typeId;
	private String typeName;
	/**
	 * Created empty and handed out directly by getInfo, so callers fill it by adding to the
	 * returned list; there is no setter.
	 */
	private List<ProductInfoDetail> info = new ArrayList<ProductInfoDetail>();

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public List<ProductInfoDetail> getInfo() {
		return info;
	}
}
