/*
 * Application subclass that sets up image loading with memory and disk caching, push, and the IM
 * helper at startup, and exposes itself through a static instance. It also holds the IM user name
 * and signature and passes contact lists on to the helper.
 */
package com.talrero.chat;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：图片加载、推送、即时通讯初始化，保存 IM 登录的用户名和签名
 */
public class LocationApplication extends Application {

	/**
	 * Null until onCreate runs, so getInstance returns null before then.
	 */
	private static LocationApplication instance;
	private SDKHelper sdkHelper = new SDKHelper();
	private String userName;
	private String userSig;

	public LocationApplication() {
	}

	public static LocationApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other setup so code reached from it can already call getInstance.
		instance = this;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build();
		// ImageLoader must be initialised before any displayImage call, such as the one in
		// ExpandGroupListAdapter.
		ImageLoader.getInstance().init(config);
		JPushInterface.init(this);
		sdkHelper.init(this);
	}

	/**
	 * 是否使用 IM 测试环境
	 */
	public boolean getTestEnvSetting() {
		return false;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserSig(String userSig) {
		this.userSig = userSig;
	}

	public void setContactList(Map<String, User> contactList) {
		sdkHelper.setContactList(contactList);
	}
}
