/*
 * Plain data holder for one comment: its text, the user name, the comment time, an avatar, five
 * int fields show01 through show05 and a list of UserImgs. It has no logic beyond getters and
 * setters.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.List;

/* 评论的实体类 */
public class CommentInfo {
	private String content;//评论
	private String userName;//用户名
	private int show01;
	private int show02;
	private int show03;
	private int show04;
	private int show05;
	private String scoreTime; //评论的时间
	private String headImage; //头像
	/**
	 * Starts as an empty list, so getImages returns a usable list until setImages is called. After
	 * that it returns whatever reference was passed in, including null.
	 */
	private List<UserImgs> images= new ArrayList<UserImgs>();
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getShow01() {
		return show01;
	}
	public void setShow01(int show01) {
		this.show01 = show01;
	}
	public int getShow02() {
		return show02;
	}
	public void setShow02(int show02) {
		this.show02 = show02;
	}
	public int getShow03() {
		return show03;
	}
	public void setShow03(int show03) {
		this.show03 = show03;
	}
	public int getShow04() {
		return show04;
	}
	public void setShow04(int show04) {
		this.show04 = show04;
	}
	public int getShow05() {
		return show05;
	}
	public void setShow05(int show05) {
		this.show05 = show05;
	}
	public String getScoreTime() {
		return scoreTime;
	}

	public void setScoreTime(String scoreTime) {
		this.scoreTime = scoreTime;
	}
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	public List<UserImgs> getImages() {
		return images;
	}
	/**
	 * Replaces the list reference rather than copying the elements into the existing list.
	 */
	public void setImages(List<UserImgs> images) {
		this.images = images;
	}
	
	

	
}
