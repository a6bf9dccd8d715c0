/*
 * Fragment that lists chat entry points with reminder badges, above a single list merging received
 * private letters and instant-messaging conversations. refresh updates the badges from
 * MainActivity's static counters. When a user is signed in, it also fetches letters on a worker
 * thread and loads conversations once the group info refresh finishes. Each source writes its own
 * list, and show rebuilds data from both, letters first, so either can update without losing the
 * other. A MessageEvent observer, registered in onCreateView and removed in onDestroyView, reloads
 * conversations whenever a message arrives.
 */
package com.talrero.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.activity.pub.PublicMianActivity;
import com.talrero.circle.NewFriendActivity;
import com.talrero.circle.PrivateLetterShowActivity;
import com.talrero.user.AddrActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 聊天页（MainActivity 第 4 个标签）：新的朋友、通讯录、公众号、群聊入口（带提醒），
 * 下面是收到的私信和聊天会话。
 */
public class ChatMainActivity extends Fragment implements Observer, View.OnClickListener {

	/** 公众号新消息的头像和红点（PublicMianActivity 看过后隐藏） */
	public static ImageView tuiHeadImage2;
	/**
	 * Static so that another screen can hide them; they point at this fragment's most recently
	 * created views.
	 */
	public static ImageView tuiDian01;

	TextView friTui, noteTui;
	ImageView noteHead;
	ListView listView;
	ChatAdapter adapter;
	/**
	 * letters and chats are replaced whole by their loaders, while data is the adapter's list and
	 * is rebuilt only by show.
	 */
	List<Map<String, String>> letters = new ArrayList<Map<String, String>>();
	List<Map<String, String>> chats = new ArrayList<Map<String, String>>();
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	/**
	 * Public no-argument constructor so the system can recreate the fragment.
	 */
	public ChatMainActivity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_main, container, false);
		tuiHeadImage2 = (ImageView) view.findViewById(R.id.tuiHeadImage2);
		tuiDian01 = (ImageView) view.findViewById(R.id.tuiDian01);
		friTui = (TextView) view.findViewById(R.id.chatFriTui);
		noteTui = (TextView) view.findViewById(R.id.chatNoteTui);
		noteHead = (ImageView) view.findViewById(R.id.chatNoteHead);
		listView = (ListView) view.findViewById(R.id.chatList);
		view.findViewById(R.id.chatAdd).setOnClickListener(this);
		view.findViewById(R.id.chatNewFriLayout).setOnClickListener(this);
		view.findViewById(R.id.chatAddrLayout).setOnClickListener(this);
		view.findViewById(R.id.chatPubLayout).setOnClickListener(this);
		view.findViewById(R.id.chatGroupLayout).setOnClickListener(this);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Rows index straight into data because the list has no header rows.
				Map<String, String> item = data.get(position);
				if ("letter".equals(item.get("kind"))) {
					Intent intent = new Intent(getActivity(), PrivateLetterShowActivity.class);
					intent.putExtra("feedBackId", item.get("feedBackId"));
					intent.putExtra("targetUserId", item.get("userId"));
					// The row position is passed as a string, and the screen reports back to
					// onActivityResult with request code 1.
					intent.putExtra("position", String.valueOf(position));
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("userNick", item.get("name"));
					intent.putExtra("identify", item.get("peer"));
					intent.putExtra("targetUserId", item.get("userId"));
					// Restores the type from the stored enum name; anything other than Group opens
					// a one-to-one chat.
					intent.putExtra("type", "Group".equals(item.get("type"))
							? TIMConversationType.Group : TIMConversationType.C2C);
					startActivity(intent);
				}
			}
		});
		MessageEvent.getInstance().addObserver(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs while this fragment is hidden behind another tab. In that case
		// refreshing is skipped, and onHiddenChanged does it when the fragment is shown.
		if (!isHidden()) {
			refresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The observer's lifetime matches the view's, the same as its registration in
		// onCreateView.
		MessageEvent.getInstance().deleteObserver(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1) {
			// Any return from the letter screen triggers a refresh, whatever the result code.
			refresh();
		}
	}

	/**
	 * 刷新提醒、私信和会话
	 */
	public void refresh() {
		// Does nothing before the view exists or after it is gone, because the badge views would
		// be missing.
		if (getView() == null) {
			return;
		}
		if (MainActivity.friCount > 0) {
			friTui.setVisibility(View.VISIBLE);
			friTui.setText(String.valueOf(MainActivity.friCount));
		} else {
			friTui.setVisibility(View.GONE);
		}
		if (MainActivity.noteCount > 0) {
			noteTui.setVisibility(View.VISIBLE);
			noteTui.setText(String.valueOf(MainActivity.noteCount));
			// An empty image path leaves the head view as it was.
			if (!"".equals(MainActivity.noteImage)) {
				noteHead.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(MainActivity.noteImage, noteHead);
			}
		} else {
			noteTui.setVisibility(View.GONE);
			noteHead.setVisibility(View.GONE);
		}
		if (MainActivity.pubCount > 0) {
			tuiDian01.setVisibility(View.VISIBLE);
			if (!"".equals(MainActivity.headimge)) {
				tuiHeadImage2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(MainActivity.headimge, tuiHeadImage2);
			}
		} else {
			tuiDian01.setVisibility(View.GONE);
			// INVISIBLE rather than GONE, so the image keeps its space in the layout.
			tuiHeadImage2.setVisibility(View.INVISIBLE);
		}
		// Letters and conversations load only for a signed-in user; otherwise the list keeps its
		// last contents.
		if (!"".equals(MainActivity.userid)) {
			new Thread(letterRunnable).start();
			// Conversations load after the group info refresh, whether it succeeds or fails, so
			// group names use the latest data when it is available.
			GroupInfo.getInstance().refresh(new TIMCallBack() {
				@Override
				public void onError(int code, String desc) {
					loadConversations();
				}

				@Override
				public void onSuccess() {
					loadConversations();
				}
			});
		}
	}

	/**
	 * 收到的私信 {userId} -> data[]{feedBackId, userId, userName, userAlias, userReName,
	 * userHeadImage, content}
	 */
	Runnable letterRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.recieveLetterPath,
						map, new ArrayList<String>());
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				// No success flag is checked; a missing data array throws, and the letters stay as
				// they were.
				JSONArray array = jsonObject.getJSONArray("data");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					Map<String, String> item = new HashMap<String, String>();
					item.put("kind", "letter");
					item.put("feedBackId", json.getString("feedBackId"));
					item.put("userId", json.getString("userId"));
					String reName = NullFomat.nullSafeString2(json.getString("userReName"));
					String alias = NullFomat.nullSafeString2(json.getString("userAlias"));
					// The display name prefers the user's rename, then the alias, then the account
					// name; e.g. a rename of "" and an alias of "A" give "A".
					if (!"".equals(reName)) {
						item.put("name", reName);
					} else if (!"".equals(alias)) {
						item.put("name", alias);
					} else {
						item.put("name", json.getString("userName"));
					}
					item.put("head", NullFomat.nullSafeString2(json.getString("userHeadImage")));
					item.put("content", "[私信] " + json.getString("content"));
					list.add(item);
				}
				Message msg = new Message();
				// The new list is handed over whole, so the UI thread swaps it in without sharing
				// a list with the worker.
				msg.obj = list;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			letters = (List<Map<String, String>>) msg.obj;
			show();
		}
	};

	/**
	 * IM 会话（最新的在前），每个会话取最后一条消息和未读数
	 */
	private void loadConversations() {
		// The observer can fire after the fragment has detached, and without an activity there is
		// no context to open the contacts database.
		if (getActivity() == null) {
			return;
		}
		Map<String, User> contacts = new UserDao(getActivity()).getContactList();
		final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Conversations are walked by index, in the order the IM manager keeps them.
		long count = TIMManager.getInstance().getConversationCount();
		for (long i = 0; i < count; i++) {
			TIMConversation conv = TIMManager.getInstance().getConversationByIndex(i);
			final Map<String, String> item = new HashMap<String, String>();
			item.put("kind", "chat");
			item.put("peer", conv.getPeer());
			item.put("type", conv.getType().name());
			// Defaults keep every key present, so the adapter never sees a null head, and content
			// stays empty until the last message arrives.
			item.put("head", "");
			item.put("content", "");
			item.put("unread", String.valueOf(conv.getUnreadMessageNum()));
			if (conv.getType() == TIMConversationType.Group) {
				item.put("name", GroupInfo.getInstance().getGroupName(conv.getPeer()));
			} else {
				User user = contacts.get(conv.getPeer());
				item.put("name", user != null ? user.getAlias() : conv.getPeer());
				if (user != null) {
					item.put("userId", user.getUserId());
					item.put("head", NullFomat.nullSafeString2(user.getHeadimg()));
				}
			}
			list.add(item);
			// Fetches only the newest message for the preview. It arrives asynchronously and
			// updates the item map in place, which works because chats holds the same map; errors
			// leave the preview empty.
			conv.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
				@Override
				public void onError(int code, String desc) {
				}

				@Override
				public void onSuccess(List<TIMMessage> msgs) {
					if (msgs.size() > 0) {
						item.put("content", ChatActivity.getText(msgs.get(0)));
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
		// chats is replaced before show, so a later letter load still merges with these
		// conversations.
		chats = list;
		show();
	}

	private void show() {
		data.clear();
		// Letters always come before conversations.
		data.addAll(letters);
		data.addAll(chats);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 新消息到达时刷新会话
	 */
	@Override
	public void update(Observable observable, Object o) {
		// Runs only while attached; loading is posted to the UI thread because it touches the
		// adapter.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadConversations();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		// The public account page opens without sign-in; every other entry needs a user id and
		// otherwise opens the login screen.
		if (v.getId() == R.id.chatPubLayout) {
			startActivity(new Intent(activity, PublicMianActivity.class));
			return;
		}
		if ("".equals(MainActivity.userid)) {
			startActivity(new Intent(activity, LoginActivity.class));
			return;
		}
		switch (v.getId()) {
		case R.id.chatAdd:
			new AddPopWindow(activity).showPopupWindow(v);
			break;
		case R.id.chatNewFriLayout:
			Intent intent = new Intent(activity, NewFriendActivity.class);
			intent.putExtra("isChat", "true");
			startActivity(intent);
			break;
		case R.id.chatAddrLayout:
			Intent addr = new Intent(activity, AddrActivity.class);
			addr.putExtra("isChat", "true");
			startActivity(addr);
			break;
		case R.id.chatGroupLayout:
			startActivity(new Intent(activity, GroupListActivity.class));
			break;
		}
	}

	class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.chat_main_item, null);
			}
			Map<String, String> item = data.get(position);
			ImageView head = (ImageView) convertView.findViewById(R.id.chatItemHead);
			TextView name = (TextView) convertView.findViewById(R.id.chatItemName);
			TextView content = (TextView) convertView.findViewById(R.id.chatItemContent);
			TextView unread = (TextView) convertView.findViewById(R.id.chatItemUnread);
			// 私信没有未读数
			boolean hasUnread = item.get("unread") != null && !"0".equals(item.get("unread"));
			unread.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
			unread.setText(item.get("unread"));
			name.setText(item.get("name"));
			content.setText(FaceConversionUtil.getInstace().getExpressionString(
					getActivity(), item.get("content")));
			// The default avatar is set first so that a recycled row without a head image does not
			// keep another entry's picture.
			head.setImageResource(R.drawable.default_useravatar);
			if (!"".equals(item.get("head"))) {
				ImageLoader.getInstance().displayImage(item.get("head"), head);
			}
			return convertView;
		}
	}
}
