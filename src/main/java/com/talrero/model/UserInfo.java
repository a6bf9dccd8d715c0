/*
 * Plain bean for one feed post, with string fields for the post, its author, a shared product or
 * article and share data, plus collections for images, liking users, comments and long content.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 朋友圈的一条动态 */
public class UserInfo {
	/**
	 * String fields stay null until set; setters store values without checks.
	 */
	private String infoId;
	private String userId;
	private String userName;
	private String headImage;
	private String content;
	private String time;
	private String typeId;
	/**
	 * A separate string beside typeId; nothing here ties one to the other.
	 */
	private String sharedTypeId;
	private String backImageId;
	private String barCode;
	private String productName;
	private String productImage;
	private String pubInfoId;
	private String shareUrl;
	private String shareDesc;
	/**
	 * zanList is a plain string kept alongside the zanUser list; callers must keep the two
	 * consistent themselves.
	 */
	private String zanList;
	/**
	 * All four collections are created with the object and have no setters, so their getters never
	 * return null and callers add to the live instances they return.
	 */
	private List<UserImgs> images = new ArrayList<UserImgs>();
	private List<String> zanUser = new ArrayList<String>();
	private List<Map<String, String>> comment = new ArrayList<Map<String, String>>();
	/**
	 * A HashMap, so its keys keep no order and putting a repeated key replaces the earlier value.
	 */
	private Map<String, String> longContent = new HashMap<String, String>();

	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getSharedTypeId() {
		return sharedTypeId;
	}
	public void setSharedTypeId(String sharedTypeId) {
		this.sharedTypeId = sharedTypeId;
	}
	public String getBackImageId() {
		return backImageId;
	}
	public void setBackImageId(String backImageId) {
		this.backImageId = backImageId;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductImage() {
		return productImage;
	}
	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}
	public String getPubInfoId() {
		return pubInfoId;
	}
	public void setPubInfoId(String pubInfoId) {
		this.pubInfoId = pubInfoId;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getShareDesc() {
		return shareDesc;
	}
	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}
	public String getZanList() {
		return zanList;
	}
	public void setZanList(String zanList) {
		this.zanList = zanList;
	}
	public List<UserImgs> getImages() {
		return images;
	}
	public List<String> getZanUser() {
		return zanUser;
	}
	public List<Map<String, String>> getComment() {
		return comment;
	}
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, String> getLongContent() {
		return longContent;
	}
}
