/*
 * Stand-in for the Tencent IM cloud behind the TIM SDK (com.tencent TIM*): the IM server can't be
 * had, so this keeps its state in memory for the whole process: the logged-in user, profiles,
 * groups and every message sent. The managers and TIMConversation read and change it and answer
 * their callbacks on the main thread.
 */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TIMServer {

	// error codes of the stand-in (desc says the same in words)
	static final int ERR_NOT_LOGGED_IN = 1;
	static final int ERR_EMPTY_IDENTIFIER = 2;
	static final int ERR_NO_GROUP = 3;
	static final int ERR_NOT_MEMBER = 4;
	static final int ERR_EMPTY_PEER = 5;
	static final int ERR_EMPTY_MESSAGE = 6;
	static final int ERR_EMPTY_SIG = 7;

	static class Group {
		String id;
		String type;
		String name;
		String introduction = "";
		String owner;
		final Set<String> members = new LinkedHashSet<String>();
		final Map<String, TIMGroupReceiveMessageOpt> receiveOpts = new HashMap<String, TIMGroupReceiveMessageOpt>();
	}

	/** "" when nobody is logged in */
	static String loginUser = "";
	static final Map<String, String> faceUrls = new HashMap<String, String>();
	static final Map<String, String> nickNames = new HashMap<String, String>();
	static final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** every message sent, oldest first */
	static final List<TIMMessage> messages = new ArrayList<TIMMessage>();
	static long seq = 0;
	/** per user: "type/peer" -> seq of the last message read in that conversation */
	static final Map<String, Map<String, Long>> readSeqs = new HashMap<String, Map<String, Long>>();

	private TIMServer() {
	}

	static boolean loggedIn() {
		return !"".equals(loginUser);
	}

	static boolean isMember(Group group) {
		return group != null && group.members.contains(loginUser);
	}

	/** Messages of the logged-in user's conversation (type, peer), oldest first. */
	static List<TIMMessage> messagesOf(TIMConversationType type, String peer) {
		List<TIMMessage> list = new ArrayList<TIMMessage>();
		for (TIMMessage msg : messages) {
			if (msg.convType != type)
				continue;
			if (type == TIMConversationType.Group) {
				if (msg.receiver.equals(peer))
					list.add(msg);
			} else if ((msg.sender.equals(loginUser) && msg.receiver.equals(peer))
					|| (msg.sender.equals(peer) && msg.receiver.equals(loginUser))) {
				list.add(msg);
			}
		}
		return list;
	}

	/** Messages of the logged-in user's conversation that others sent after the last one read. */
	static long unread(TIMConversationType type, String peer) {
		Map<String, Long> read = readSeqs.get(loginUser);
		Long last = read == null ? null : read.get(type + "/" + peer);
		long count = 0;
		for (TIMMessage msg : messagesOf(type, peer)) {
			if (!msg.sender.equals(loginUser) && (last == null || msg.seq > last))
				count++;
		}
		return count;
	}

	/** The logged-in user's conversations that hold messages, latest message first. */
	static List<TIMConversation> conversations() {
		List<TIMConversation> list = new ArrayList<TIMConversation>();
		Set<String> seen = new LinkedHashSet<String>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			TIMMessage msg = messages.get(i);
			String peer;
			if (msg.convType == TIMConversationType.Group) {
				if (!isMember(groups.get(msg.receiver)))
					continue;
				peer = msg.receiver;
			} else if (msg.sender.equals(loginUser)) {
				peer = msg.receiver;
			} else if (msg.receiver.equals(loginUser)) {
				peer = msg.sender;
			} else {
				continue;
			}
			if (seen.add(msg.convType + "/" + peer))
				list.add(new TIMConversation(msg.convType, peer));
		}
		return list;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static void success(final TIMCallBack cb) {
		post(new Runnable() {
			@Override
			public void run() {
				cb.onSuccess();
			}
		});
	}

	static <T> void success(final TIMValueCallBack<T> cb, final T value) {
		post(new Runnable() {
			@Override
			public void run() {
				cb.onSuccess(value);
			}
		});
	}

	static void error(final TIMCallBack cb, final int code) {
		post(new Runnable() {
			@Override
			public void run() {
				cb.onError(code, describe(code));
			}
		});
	}

	static void error(final TIMValueCallBack<?> cb, final int code) {
		post(new Runnable() {
			@Override
			public void run() {
				cb.onError(code, describe(code));
			}
		});
	}

	static String describe(int code) {
		switch (code) {
		case ERR_NOT_LOGGED_IN:
			return "not logged in";
		case ERR_EMPTY_IDENTIFIER:
			return "identifier is empty";
		case ERR_NO_GROUP:
			return "no such group";
		case ERR_NOT_MEMBER:
			return "not a member of the group";
		case ERR_EMPTY_PEER:
			return "peer is empty";
		case ERR_EMPTY_MESSAGE:
			return "message has no element";
		case ERR_EMPTY_SIG:
			return "user sig is empty";
		default:
			return "error";
		}
	}
}
