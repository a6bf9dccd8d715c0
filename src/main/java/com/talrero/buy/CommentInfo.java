/*
 * Holds one comment on a shop product as plain string fields plus a list of pictures. images
 * starts as an empty list and has no setter, so callers add pictures to the list that getImages
 * returns.
 */
package com.talrero.buy;

import com.talrero.model.UserImgs;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺商品的一条评论
 */
public class CommentInfo {
	private String name;
	private String headImg;
	private String score;
	private String content;
	private String time;
	private List<UserImgs> images = new ArrayList<UserImgs>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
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

	public List<UserImgs> getImages() {
		return images;
	}
}
