/*
 * Plain bean for one list item. Every field except childList is a String with a getter and setter
 * that store it unchanged, so the mix of fields a given item fills in is up to the code that
 * builds it.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* 首页约会 / 公众号文章列表的一项 */
public class MainInfo {
	/**
	 * Each String field stays null until its setter runs, so getters can return null for anything
	 * never set.
	 */
	private String datId;
	private String imageAddress;
	private String theme;
	private String address;
	private String datingTime;
	private String typeId;
	private String voteIsNoName;
	private String addDateTime;
	private String accName;
	private String headImage;
	private String isGuanZhu;
	private String accId;
	private String title;
	private String bigImage;
	private String infoId;
	private String time;
	/**
	 * Created empty with the object and has no setter; callers fill it through the list
	 * getChildList returns, one string-to-string map per entry.
	 */
	private List<Map<String, String>> childList = new ArrayList<Map<String, String>>();

	public String getDatId() {
		return datId;
	}
	public void setDatId(String datId) {
		this.datId = datId;
	}
	public String getImageAddress() {
		return imageAddress;
	}
	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDatingTime() {
		return datingTime;
	}
	public void setDatingTime(String datingTime) {
		this.datingTime = datingTime;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getVoteIsNoName() {
		return voteIsNoName;
	}
	public void setVoteIsNoName(String voteIsNoName) {
		this.voteIsNoName = voteIsNoName;
	}
	public String getAddDateTime() {
		return addDateTime;
	}
	public void setAddDateTime(String addDateTime) {
		this.addDateTime = addDateTime;
	}
	public String getAccName() {
		return accName;
	}
	public void setAccName(String accName) {
		this.accName = accName;
	}
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	public String getIsGuanZhu() {
		return isGuanZhu;
	}
	public void setIsGuanZhu(String isGuanZhu) {
		this.isGuanZhu = isGuanZhu;
	}
	public String getAccId() {
		return accId;
	}
	public void setAccId(String accId) {
		this.accId = accId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBigImage() {
		return bigImage;
	}
	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}
	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Returns the live list, not a copy, so entries a caller adds change this object and the list
	 * is never null.
	 */
	public List<Map<String, String>> getChildList() {
		return childList;
	}
}
