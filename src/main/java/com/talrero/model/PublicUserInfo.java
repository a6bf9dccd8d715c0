/*
 * Plain bean for one post with its author details, like state and comments; every field except
 * comment is a String stored unchanged.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* 达人的一条动态 */
public class PublicUserInfo {
	private String infoId;
	private String userName;
	private String headImage;
	private String sex;
	private String content;
	private String time;
	/**
	 * zanCount and isZan are kept as strings as received; nothing here parses them or keeps the
	 * count in step with isZan.
	 */
	private String zanCount;
	private String isZan;
	private String commentId;
	/**
	 * Starts as an empty list and has no setter; getComment returns the live list, so callers
	 * append each comment map to it directly.
	 */
	private List<Map<String, String>> comment = new ArrayList<Map<String, String>>();

	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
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
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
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
	public String getZanCount() {
		return zanCount;
	}
	public void setZanCount(String zanCount) {
		this.zanCount = zanCount;
	}
	public String getIsZan() {
		return isZan;
	}
	public void setIsZan(String isZan) {
		this.isZan = isZan;
	}
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public List<Map<String, String>> getComment() {
		return comment;
	}
}
