/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): a message, a list of elements
 * (TIMTextElem). Sender, conversation and time are set when TIMConversation.sendMessage stores it.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

	private final List<TIMElem> elems = new ArrayList<TIMElem>();
	String sender = "";
	TIMConversationType convType;
	/** peer user for C2C, group id for Group */
	String receiver = "";
	long timestamp = System.currentTimeMillis() / 1000;
	/** order in the store; 0 until sent */
	long seq = 0;

	/** Returns 0. */
	public int addElement(TIMElem elem) {
		elems.add(elem);
		return 0;
	}

	public TIMElem getElement(int i) {
		return elems.get(i);
	}

	public int getElementCount() {
		return elems.size();
	}

	/** Identifier of the user who sent it; "" before it is sent. */
	public String getSender() {
		return sender;
	}

	/** Seconds since 1970: when it was sent (before that: when it was made). */
	public long timestamp() {
		return timestamp;
	}

	/** True for a message the logged-in user sent, or one not sent yet. */
	public boolean isSelf() {
		return seq == 0 || sender.equals(TIMServer.loginUser);
	}

	/** The logged-in user's conversation this message belongs to; null before it is sent. */
	public TIMConversation getConversation() {
		if (seq == 0)
			return null;
		if (convType == TIMConversationType.C2C && !sender.equals(TIMServer.loginUser))
			return new TIMConversation(convType, sender);
		return new TIMConversation(convType, receiver);
	}
}
