/*
 * Read-only holder of a nickname, an openid and a head image URL, with getters only.
 */
package com.talrero.user.third;

/**
 * 微信授权返回的用户信息
 */
public class WeixinInfo {
	private String nickname;
	private String openid;
	private String headimgurl;

	public String getNickname() {
		return nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
