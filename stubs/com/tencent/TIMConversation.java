/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): the logged-in user's conversation with a
 * user (C2C, peer = identifier) or in a group (Group, peer = group id). Messages are kept in the
 * in-process store (TIMServer); a message sent to a user is there for that user after it logs in.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMConversation {

	private final TIMConversationType type;
	private final String peer;

	TIMConversation(TIMConversationType type, String peer) {
		this.type = type;
		this.peer = peer == null ? "" : peer;
	}

	public TIMConversationType getType() {
		return type;
	}

	public String getPeer() {
		return peer;
	}

	/** Stores msg from the logged-in user; onSuccess gets the same message, now sent. */
	public void sendMessage(final TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
		synchronized (TIMServer.class) {
			if (!TIMServer.loggedIn()) {
				TIMServer.error(cb, TIMServer.ERR_NOT_LOGGED_IN);
				return;
			}
			if ("".equals(peer)) {
				TIMServer.error(cb, TIMServer.ERR_EMPTY_PEER);
				return;
			}
			if (type == TIMConversationType.Group) {
				TIMServer.Group group = TIMServer.groups.get(peer);
				if (group == null) {
					TIMServer.error(cb, TIMServer.ERR_NO_GROUP);
					return;
				}
				if (!TIMServer.isMember(group)) {
					TIMServer.error(cb, TIMServer.ERR_NOT_MEMBER);
					return;
				}
			}
			if (msg.getElementCount() == 0) {
				TIMServer.error(cb, TIMServer.ERR_EMPTY_MESSAGE);
				return;
			}
			msg.sender = TIMServer.loginUser;
			msg.convType = type;
			msg.receiver = peer;
			msg.timestamp = System.currentTimeMillis() / 1000;
			msg.seq = ++TIMServer.seq;
			TIMServer.messages.add(msg);
			TIMServer.success(cb, msg);
		}
	}

	/** Messages of this conversation that others sent and the logged-in user has not read. */
	public long getUnreadMessageNum() {
		synchronized (TIMServer.class) {
			return TIMServer.loggedIn() ? TIMServer.unread(type, peer) : 0;
		}
	}

	/** Marks every message of this conversation read for the logged-in user. */
	public void setReadMessage() {
		synchronized (TIMServer.class) {
			if (!TIMServer.loggedIn())
				return;
			Map<String, Long> read = TIMServer.readSeqs.get(TIMServer.loginUser);
			if (read == null) {
				read = new HashMap<String, Long>();
				TIMServer.readSeqs.put(TIMServer.loginUser, read);
			}
			read.put(type + "/" + peer, TIMServer.seq);
		}
	}

	/**
	 * Up to count messages, newest first: the latest ones when lastMsg is null, else those sent
	 * before lastMsg.
	 */
	public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
		synchronized (TIMServer.class) {
			if (!TIMServer.loggedIn()) {
				TIMServer.error(cb, TIMServer.ERR_NOT_LOGGED_IN);
				return;
			}
			List<TIMMessage> all = TIMServer.messagesOf(type, peer);
			List<TIMMessage> result = new ArrayList<TIMMessage>();
			for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) {
				TIMMessage msg = all.get(i);
				if (lastMsg == null || msg.seq < lastMsg.seq)
					result.add(msg);
			}
			TIMServer.success(cb, result);
		}
	}
}
