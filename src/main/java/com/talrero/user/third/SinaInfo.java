/*
 * Read-only holder of a screen name, access token and profile image URL, with one getter per field
 * and no setters.
 */
package com.talrero.user.third;

/**
 * 新浪微博授权返回的用户信息
 */
public class SinaInfo {
	private String screen_name;
	private String access_token;
	private String profile_image_url;

	public String getScreen_name() {
		return screen_name;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}
}
