/*
 * Plain data holder for one nearby-person card. Every field, including images, is a single String
 * that is set and read through its accessor pair.
 */
package com.talrero.circle.around;

/** 附近的人的一张卡片 */
public class CardMode {
	private String name;
	private String userId;
	private String sex;
	private String signature;
	private String images;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}
}
