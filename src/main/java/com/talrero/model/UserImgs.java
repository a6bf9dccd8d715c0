/*
 * Plain bean holding a single image address string, urls, with a getter and setter.
 */
package com.talrero.model;

/* 一张图片的地址 */
public class UserImgs {
	private String urls;

	public String getUrls() {
		return urls;
	}
	public void setUrls(String urls) {
		this.urls = urls;
	}
}
