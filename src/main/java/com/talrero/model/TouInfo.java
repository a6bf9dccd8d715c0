/*
 * Plain bean for one voter: name and head image strings, plus an options list of string maps that
 * starts empty and is filled through the live list getOptions returns.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* 投票人及其选项 */
public class TouInfo {
	private String userName;
	private String headImage;
	private List<Map<String, String>> options = new ArrayList<Map<String, String>>();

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
	public List<Map<String, String>> getOptions() {
		return options;
	}
}
