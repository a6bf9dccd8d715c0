/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): the SDK entry point. The IM server can't
 * be had; login, logout and conversations work against the in-process store (TIMServer). Login
 * needs an identifier and a signature (its value is not checked). Callbacks come on the main
 * thread.
 */
package com.tencent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TIMManager {

	private static final TIMManager instance = new TIMManager();

	private int env;
	private int sdkAppId;
	private String accountType;
	private boolean groupInfoStorage;
	private TIMUserStatusListener userStatusListener;
	private TIMConnListener connListener;
	/** Told about messages other users send while logged in; no other user is online in this process. */
	private final List<TIMMessageListener> messageListeners = new ArrayList<TIMMessageListener>();

	private TIMManager() {
	}

	public static TIMManager getInstance() {
		return instance;
	}

	public void setEnv(int env) {
		this.env = env;
	}

	public void init(Context context, int sdkAppId, String accountType) {
		this.sdkAppId = sdkAppId;
		this.accountType = accountType;
	}

	public void setUserStatusListener(TIMUserStatusListener listener) {
		userStatusListener = listener;
	}

	public void setConnectionListener(TIMConnListener listener) {
		connListener = listener;
	}

	public void enableGroupInfoStorage(boolean enable) {
		groupInfoStorage = enable;
	}

	public void addMessageListener(TIMMessageListener listener) {
		messageListeners.add(listener);
	}

	/** Logs user in (replacing whoever was logged in); onError(2, ...) for an empty identifier. */
	public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
		String identifier = user == null || user.getIdentifier() == null ? "" : user.getIdentifier();
		synchronized (TIMServer.class) {
			if ("".equals(identifier)) {
				TIMServer.error(cb, TIMServer.ERR_EMPTY_IDENTIFIER);
				return;
			}
			if (userSig == null || "".equals(userSig)) {
				TIMServer.error(cb, TIMServer.ERR_EMPTY_SIG);
				return;
			}
			TIMServer.loginUser = identifier;
		}
		final TIMConnListener conn = connListener;
		if (conn != null) {
			TIMServer.post(new Runnable() {
				@Override
				public void run() {
					conn.onConnected();
				}
			});
		}
		TIMServer.success(cb);
	}

	public void logout(TIMCallBack cb) {
		synchronized (TIMServer.class) {
			TIMServer.loginUser = "";
		}
		TIMServer.success(cb);
	}

	/** Identifier of the logged-in user, "" when nobody is logged in. */
	public String getLoginUser() {
		return TIMServer.loginUser;
	}

	public TIMConversation getConversation(TIMConversationType type, String peer) {
		return new TIMConversation(type, peer);
	}

	/** Number of the logged-in user's conversations that hold messages. */
	public long getConversationCount() {
		synchronized (TIMServer.class) {
			return TIMServer.conversations().size();
		}
	}

	/** The index-th of those conversations, latest message first. */
	public TIMConversation getConversationByIndex(long index) {
		synchronized (TIMServer.class) {
			return TIMServer.conversations().get((int) index);
		}
	}
}
