/*
 * Lists pending friend requests and lets the user accept or refuse each one. The background load
 * and each accept or refuse run on their own threads and report to one handler through msg.arg1.
 * The codes are 1 list loaded, 2 request handled, 3 handling failed, 4 load failed. Only the
 * handler changes data, which the adapter reads, so the list is only modified on the main thread.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 新的朋友：待验证的好友申请，可以接受或拒绝。
 * extra isChat "true"：从聊天进入，看过后清除新朋友的计数。
 */
public class NewFriendActivity extends Activity {

	ListView listView;
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	NewFriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_new_friend);
		listView = (ListView) findViewById(R.id.newFriendList);
		adapter = new NewFriendAdapter(this);
		listView.setAdapter(adapter);
		// Only the exact string "true" clears the shared new-friend count; a missing extra leaves
		// it as it was.
		if ("true".equals(getIntent().getStringExtra("isChat"))) {
			MainActivity.friCount = 0;
		}
		// Started after the adapter exists so the handler can refresh it.
		new Thread(loadRunnable).start();
	}

	/**
	 * 取待验证好友 {userId} -> data[]{userId, userName, alias, headImg, message}
	 */
	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.newAddrPath,
						map, new ArrayList<String>());
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				JSONArray array = jsonObject.getJSONArray("data");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					Map<String, String> item = new HashMap<String, String>();
					item.put("userId", json.getString("userId"));
					String alias = NullFomat.nullSafeString2(json.getString("alias"));
					// The name falls back to userName when the cleaned alias is empty.
					item.put("name", !"".equals(alias) ? alias : json.getString("userName"));
					item.put("headImg", NullFomat.nullSafeString2(json.getString("headImg")));
					item.put("message", NullFomat.nullSafeString2(json.getString("message")));
					list.add(item);
				}
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = list;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 4;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * 处理申请 {userId, friendId, type "1" 接受 / "2" 拒绝} -> success
	 */
	private void deal(final Map<String, String> item, final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				map.put("friendId", item.get("userId"));
				map.put("type", type);
				try {
					String result = CommantUtil.uploadSubmit(RequestPath.gAddrPath,
							map, new ArrayList<String>());
					JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
					Message msg = new Message();
					// Only a "success" value of the string "true" counts. Anything else, or an
					// exception, reports 3 and keeps the row.
					msg.arg1 = "true".equals(jsonObject.getString("success")) ? 2 : 3;
					msg.obj = item;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 3;
					msg.obj = item;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread along with the activity, so every branch below runs there.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 replaces the whole list and tells the user when it comes back empty.
			if (msg.arg1 == 1) {
				data.clear();
				data.addAll((List<Map<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				if (data.size() == 0) {
					Toast.makeText(NewFriendActivity.this, "没有新的朋友", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 2) {
				// remove(Object) drops the first element equal to item. HashMap equality compares
				// contents, so the returned map matches its row.
				data.remove(msg.obj);
				adapter.notifyDataSetChanged();
				Toast.makeText(NewFriendActivity.this, "处理成功", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 3) {
				Toast.makeText(NewFriendActivity.this, "处理失败，请重试", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				Toast.makeText(NewFriendActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void back(View view) {
		finish();
	}

	/**
	 * Rows are recycled, so the buttons' listeners are set again on each call to bind them to the
	 * current item.
	 */
	class NewFriendAdapter extends BaseAdapter {
		Context context;

		NewFriendAdapter(Context context) {
			this.context = context;
		}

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
				convertView = LayoutInflater.from(context).inflate(
						R.layout.circle_new_friend_item, null);
			}
			final Map<String, String> item = data.get(position);
			ImageView head = (ImageView) convertView.findViewById(R.id.newFriendHead);
			TextView name = (TextView) convertView.findViewById(R.id.newFriendName);
			TextView message = (TextView) convertView.findViewById(R.id.newFriendMessage);
			Button agree = (Button) convertView.findViewById(R.id.newFriendAgree);
			Button refuse = (Button) convertView.findViewById(R.id.newFriendRefuse);
			name.setText(item.get("name"));
			message.setText(item.get("message"));
			// The default avatar is set first so a recycled row never shows an old picture.
			head.setImageResource(R.drawable.default_useravatar);
			if (!"".equals(item.get("headImg"))) {
				ImageLoader.getInstance().displayImage(item.get("headImg"), head);
			}
			agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "1" accepts and "2" refuses, the same type values deal sends.
					deal(item, "1");
				}
			});
			refuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deal(item, "2");
				}
			});
			return convertView;
		}
	}
}
