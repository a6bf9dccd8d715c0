/*
 * Observer of MessageEvent that turns incoming IM messages into a status-bar notification. A
 * message is dropped when it has no conversation, when the main screen is in the foreground, or
 * when ChatActivity is already showing that peer. Otherwise a title is resolved (group name,
 * contact alias, or raw peer id) and a notification opens ChatActivity with the extras it reads.
 * The singleton subscribes once, on the first getInstance call.
 */
package com.talrero.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talrero.activity.MainActivity;
import com.jiuchacha.jcc.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * IM 登录后开始监听新消息：应用不在前台（或不在该会话）时在通知栏提示，点通知进入聊天
 */
public class PushUtil implements Observer {

	private static final int PUSH_ID = 1;
	private static PushUtil instance;

	private PushUtil() {
		// Subscribing in the private constructor ties it to the singleton, so repeated getInstance
		// calls never add a second observer.
		MessageEvent.getInstance().addObserver(this);
	}

	public static synchronized PushUtil getInstance() {
		if (instance == null) {
			instance = new PushUtil();
		}
		return instance;
	}

	@Override
	public void update(Observable observable, Object data) {
		TIMMessage msg = (TIMMessage) data;
		TIMConversation conv = msg.getConversation();
		if (conv == null || MainActivity.isForeground
				|| conv.getPeer().equals(ChatActivity.showingPeer)) {
			return;
		}
		Context context = LocationApplication.getInstance();
		Intent intent = new Intent(context, ChatActivity.class);
		// Needed because the activity is started from the Application context rather than from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String nick = conv.getPeer();
		if (conv.getType() == TIMConversationType.Group) {
			nick = GroupInfo.getInstance().getGroupName(conv.getPeer());
		} else {
			// Contacts are read through UserDao for each message; a peer not in the contacts keeps
			// its id as the title and gets no targetUserId.
			User user = new UserDao(context).getContactList().get(conv.getPeer());
			if (user != null) {
				nick = user.getAlias();
				intent.putExtra("targetUserId", user.getUserId());
			}
		}
		intent.putExtra("userNick", nick);
		intent.putExtra("identify", conv.getPeer());
		intent.putExtra("type", conv.getType());
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its
		// extras, so tapping opens the most recent conversation.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.logo).setContentTitle(nick)
				.setContentText(ChatActivity.getText(msg)).setContentIntent(pi)
				.setAutoCancel(true).build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id makes each new notification replace the last one instead of stacking.
		manager.notify(PUSH_ID, notification);
	}
}
