/*
 * Stand-in for the Tencent IM demo's presentation layer (com.tencent.qcloud.presentation): the
 * app-wide source of new IM messages. It listens to TIMManager and hands each new message to its
 * observers (java.util.Observable: addObserver, deleteObserver; update gets the TIMMessage).
 */
package com.tencent.qcloud.presentation.event;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

public class MessageEvent extends Observable implements TIMMessageListener {

	private static MessageEvent instance;

	private MessageEvent() {
		TIMManager.getInstance().addMessageListener(this);
	}

	public static synchronized MessageEvent getInstance() {
		if (instance == null)
			instance = new MessageEvent();
		return instance;
	}

	@Override
	public boolean onNewMessages(List<TIMMessage> msgs) {
		for (TIMMessage msg : msgs) {
			setChanged();
			notifyObservers(msg);
		}
		return false;
	}
}
