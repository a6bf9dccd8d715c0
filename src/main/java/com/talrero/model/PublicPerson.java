/*
 * Plain bean for one issue: time, title, bigImage and infoId strings plus childList, a list of
 * string maps that starts empty, has no setter and is filled through the live list getChildList
 * returns.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* 公众号的一期文章 */
public class PublicPerson {
	private String time;
	private String title;
	private String bigImage;
	private String infoId;
	private List<Map<String, String>> childList = new ArrayList<Map<String, String>>();

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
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
	public List<Map<String, String>> getChildList() {
		return childList;
	}
}
