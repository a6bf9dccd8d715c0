/*
 * Plain bean for one red packet record: eight String fields, pushId, userName, headImage, amount,
 * time, type, getTypeId and status, each with a getter and setter that store it unchanged.
 */
package com.talrero.model;

/* 红包记录 */
public class RedPacketInfo {
	private String pushId;
	private String userName;
	private String headImage;
	/**
	 * Kept as a string as given, so any sum or comparison needs the caller to parse it first.
	 */
	private String amount;
	private String time;
	private String type;
	private String getTypeId;
	private String status;

	public String getPushId() {
		return pushId;
	}
	public void setPushId(String pushId) {
		this.pushId = pushId;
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
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Getter for the field named getTypeId, hence the doubled prefix.
	 */
	public String getGetTypeId() {
		return getTypeId;
	}
	public void setGetTypeId(String getTypeId) {
		this.getTypeId = getTypeId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
