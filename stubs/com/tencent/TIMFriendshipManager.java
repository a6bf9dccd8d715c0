/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): the logged-in user's IM profile (face URL,
 * nick name), kept per user in the in-process store (TIMServer).
 */
package com.tencent;

public class TIMFriendshipManager {

	private static final TIMFriendshipManager instance = new TIMFriendshipManager();

	private TIMFriendshipManager() {
	}

	public static TIMFriendshipManager getInstance() {
		return instance;
	}

	public void setFaceUrl(String faceUrl, TIMCallBack cb) {
		synchronized (TIMServer.class) {
			if (!TIMServer.loggedIn()) {
				TIMServer.error(cb, TIMServer.ERR_NOT_LOGGED_IN);
				return;
			}
			TIMServer.faceUrls.put(TIMServer.loginUser, faceUrl);
		}
		TIMServer.success(cb);
	}

	public void setNickName(String nickName, TIMCallBack cb) {
		synchronized (TIMServer.class) {
			if (!TIMServer.loggedIn()) {
				TIMServer.error(cb, TIMServer.ERR_NOT_LOGGED_IN);
				return;
			}
			TIMServer.nickNames.put(TIMServer.loginUser, nickName);
		}
		TIMServer.success(cb);
	}
}
