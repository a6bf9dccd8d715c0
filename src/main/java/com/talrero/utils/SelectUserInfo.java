/*
 * Reads the logged-in user's saved details from the private preferences file "isLogin" into public
 * string fields when an instance is built. getInstance is the only way to get an instance, and any
 * key not yet written reads as an empty string.
 */
package com.talrero.utils;

import android.app.Application;
import android.content.SharedPreferences;

import com.talrero.chat.LocationApplication;

public class SelectUserInfo {
	//读取登录成功之后保存在xml文件中的用户信息
	Application mConrtext = LocationApplication.getInstance();
	/**
	 * Field initializers run in declaration order, so sp exists before the string fields below
	 * read from it.
	 */
	SharedPreferences sp = mConrtext.getSharedPreferences("isLogin",
			mConrtext.MODE_PRIVATE);
	
	
	public String username = sp.getString("username", "");
	public String userid = sp.getString("userid", "");// 这个是登录时候的ID
	public String headimg = sp.getString("headimg", "");
	public String alias = sp.getString("alias", "");
	public String backImageId = sp.getString("backImageId", "");
	public String uploadBackImage = sp.getString("uploadBackImage", "");
	public String sex = sp.getString("sex", "");
	public String password = sp.getString("password", "");
	public String mobilePhone = sp.getString("mobilePhone", "");
	

	private SelectUserInfo() {
		super();
	}

	private static SelectUserInfo userInfo = null;

	public static SelectUserInfo getInstance() {
		// A new instance each time, so the fields hold what the preferences hold now.
		userInfo = new SelectUserInfo();
		return userInfo;
	}
}
