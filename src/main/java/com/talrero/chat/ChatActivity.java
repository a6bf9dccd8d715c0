/*
 * Displays one instant-messaging conversation, chosen by the launching intent's type and peer
 * identifier, and sends plain text messages in it. onCreate loads up to 50 stored messages
 * asynchronously and registers with the global MessageEvent; its update callback appends incoming
 * messages that belong to this conversation. The messages list is shared by the history loader,
 * the observer, the send callback and MessageAdapter. Each change to it is followed by
 * notifyDataSetChanged and a scroll to the last row. showingPeer holds this conversation's peer
 * only while the screen is in the foreground.
 */
package com.talrero.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.jiuchacha.jcc.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天：extras userNick（标题）、identify（对方 IM 身份或群 id）、targetUserId（对方用户 id）、
 * type（TIMConversationType）。显示保存的消息，发送文字消息。
 */
public class ChatActivity extends Activity implements Observer {

	/** 正在显示的会话，通知栏不再提示它的新消息 */
	static String showingPeer;

	String userNick, identify, targetUserId;
	TIMConversationType type;
	TIMConversation conversation;
	List<TIMMessage> messages = new ArrayList<TIMMessage>();
	/**
	 * Local contacts keyed by IM identity, loaded once in onCreate and used to name group-message
	 * senders.
	 */
	Map<String, User> contacts;
	ListView listView;
	EditText inputET;
	MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_activity);
		Intent intent = getIntent();
		userNick = intent.getStringExtra("userNick");
		identify = intent.getStringExtra("identify");
		targetUserId = intent.getStringExtra("targetUserId");
		// A missing type extra falls back to one-to-one chat.
		type = (TIMConversationType) intent.getSerializableExtra("type");
		if (type == null) {
			type = TIMConversationType.C2C;
		}
		TextView titleTV = (TextView) findViewById(R.id.chatTitle);
		titleTV.setText(userNick);
		listView = (ListView) findViewById(R.id.chatList);
		inputET = (EditText) findViewById(R.id.chatInput);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		contacts = new UserDao(this).getContactList();

		conversation = TIMManager.getInstance().getConversation(type, identify);
		conversation.getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
				Toast.makeText(ChatActivity.this, "消息加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(List<TIMMessage> list) {
				// 取回的消息新的在前，倒过来按时间显示
				List<TIMMessage> old = new ArrayList<TIMMessage>(list);
				Collections.reverse(old);
				// Inserted at index 0 so that live messages already appended by update stay after
				// the history.
				messages.addAll(0, old);
				// Marks the conversation read, since it is now on screen.
				conversation.setReadMessage();
				adapter.notifyDataSetChanged();
				listView.setSelection(messages.size() - 1);
			}
		});
		if (type == TIMConversationType.Group) {
			// Group chats refresh the shared group info, with no completion callback.
			GroupInfo.getInstance().refresh(null);
		}
		// Registered here and deleted in onDestroy, so messages that arrive while the screen is
		// paused still join the list.
		MessageEvent.getInstance().addObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showingPeer = identify;
	}

	@Override
	protected void onPause() {
		super.onPause();
		showingPeer = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageEvent.getInstance().deleteObserver(this);
	}

	/**
	 * 新消息：属于本会话的加到列表
	 */
	@Override
	public void update(Observable observable, final Object data) {
		// Notifications must carry a TIMMessage for this cast to succeed.
		final TIMMessage msg = (TIMMessage) data;
		TIMConversation conv = msg.getConversation();
		// Messages with no conversation, or from another one, are ignored; a match needs the same
		// type and the same peer.
		if (conv == null || conv.getType() != type || !conv.getPeer().equals(identify)) {
			return;
		}
		// The list and adapter are touched only on the UI thread, so the change is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messages.add(msg);
				conversation.setReadMessage();
				adapter.notifyDataSetChanged();
				listView.setSelection(messages.size() - 1);
			}
		});
	}

	public void send(View view) {
		String text = inputET.getText().toString().trim();
		// Blank or whitespace-only input sends nothing.
		if ("".equals(text)) {
			return;
		}
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		TIMMessage msg = new TIMMessage();
		msg.addElement(elem);
		// The input is cleared and the message shown only after the send succeeds. On failure the
		// text stays for a retry and a toast shows the error.
		conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				Toast.makeText(ChatActivity.this, "发送失败:" + desc, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(TIMMessage sent) {
				inputET.setText("");
				messages.add(sent);
				adapter.notifyDataSetChanged();
				listView.setSelection(messages.size() - 1);
			}
		});
	}

	/**
	 * 单聊看对方资料，群聊看群资料
	 */
	public void openProfile(View view) {
		if (type == TIMConversationType.Group) {
			Intent intent = new Intent(this, GroupProfileActivity.class);
			intent.putExtra("identify", identify);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SimpleMessageActivity.class);
			intent.putExtra("userId", MainActivity.userid);
			intent.putExtra("targetUserId", targetUserId);
			intent.putExtra("isChat", true);
			startActivity(intent);
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Concatenates the text of every text element and skips other element kinds, so a message with
	 * no text yields an empty string. ChatMainActivity also uses this for previews.
	 */
	static String getText(TIMMessage msg) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < msg.getElementCount(); i++) {
			TIMElem elem = msg.getElement(i);
			if (elem instanceof TIMTextElem) {
				sb.append(((TIMTextElem) elem).getText());
			}
		}
		return sb.toString();
	}

	/**
	 * Own messages get a fixed label and one-to-one messages the nickname from the intent. Group
	 * messages get the sender's contact alias, or the raw sender identity when the sender is not a
	 * contact.
	 */
	private String senderName(TIMMessage msg) {
		if (msg.isSelf()) {
			return "我";
		}
		if (type == TIMConversationType.C2C) {
			return userNick;
		}
		User user = contacts.get(msg.getSender());
		return user != null ? user.getAlias() : msg.getSender();
	}

	/**
	 * Renders the shared messages list and passes each message's text through FaceConversionUtil
	 * before showing it.
	 */
	class MessageAdapter extends BaseAdapter {
		Context context;

		MessageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.chat_message_item, null);
			}
			TIMMessage msg = messages.get(position);
			TextView nameTV = (TextView) convertView.findViewById(R.id.chatMsgName);
			TextView contentTV = (TextView) convertView.findViewById(R.id.chatMsgContent);
			// Gravity is set on every bind because a recycled row may have shown a message from
			// the other side.
			int gravity = msg.isSelf() ? Gravity.RIGHT : Gravity.LEFT;
			nameTV.setGravity(gravity);
			contentTV.setGravity(gravity);
			nameTV.setText(senderName(msg));
			contentTV.setText(FaceConversionUtil.getInstace().getExpressionString(
					context, getText(msg)));
			return convertView;
		}
	}
}
