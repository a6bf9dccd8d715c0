/*
 * Sets up the TIMManager singleton once and tracks whether its connection is up. init saves the
 * Context and, on its first call only, applies the application's test-environment setting,
 * initialises the manager and installs a connection listener whose callbacks set isClientStart.
 * getContactList builds a UserDao from the Context saved by init, so init must run first or the
 * dao gets a null Context.
 */
package com.talrero.chat;

import android.content.Context;
import android.util.Log;

import com.tencent.TIMConnListener;
import com.tencent.TIMManager;

import java.util.Map;

public class SDKHelper {

	private static final String TAG = SDKHelper.class.getSimpleName();
	boolean bSDKInited = false;
	Context context;
	Map<String, User> contactList;
	boolean isClientStart = false;

	/**
	 * Synchronized so two callers cannot both see bSDKInited false and initialise twice; later
	 * calls ignore their Context and still return true.
	 */
	public synchronized boolean init(Context context) {
		if (!bSDKInited) {
			this.context = context;
			InitTIMSDK();
			bSDKInited = true;
		}

		return true;
	}

	public boolean getClientStarted() { 
		return isClientStart;
	}

	/**
	 * 初始化SDK
	 */
	private void InitTIMSDK() {

		if (LocationApplication.getInstance().getTestEnvSetting()) {
			Log.e(TAG, "set test env");
			TIMManager.getInstance().setEnv(1);
		}
		TIMManager.getInstance().init(context, 1400010236,
				String.valueOf(5385));
		SetConnCallBack();
	}

	/**
	 * 监听网络状况
	 */
	private void SetConnCallBack() {
		TIMManager.getInstance().setConnectionListener(new TIMConnListener() {

			@Override
			public void onConnected() {
				Log.e(TAG, "connected");
				// The flag starts false and is cleared on disconnect, so getClientStarted
				// reports true only while connected.
				isClientStart = true;
			}

			@Override
			public void onDisconnected(int code, String desc) {
				Log.e(TAG, "disconnected");
				isClientStart = false;
			}

			@Override
			public void onWifiNeedAuth(String name) {

			}

		});
	}

	/**
	 * Reads the database again on each call; the map stored by setContactList is not consulted
	 * here.
	 */
	public Map<String, User> getContactList() {
		UserDao dao = new UserDao(context);
		Map<String, User> userList = dao.getContactList();
		return userList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

}
