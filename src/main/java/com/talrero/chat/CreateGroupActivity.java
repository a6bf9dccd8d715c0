/*
 * Creates an IM group from a typed name and the friends picked in ChooseFriendActivity, registers
 * it with the server, and then opens the group chat. create checks the input and asks
 * TIMGroupManager for a group of the type passed in the "type" extra. On success it stores the new
 * id and starts submitRunnable on a new thread, which reports 1 (success) or 2 (failure) in
 * msg.arg1 to handler. handler then either launches ChatActivity or shows a toast. The fields
 * select, userIds, groupId and groupName carry state between these steps, so the picker must
 * return before create can pass its checks.
 */
package com.talrero.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 创建群聊：extra type（IM 群类型，如 "Private"）。填群名、选好友，在 IM 中建群，
 * 再告诉服务器（createGroupPath），然后进入群聊。
 */
public class CreateGroupActivity extends Activity {

	/**
	 * Request code that lets onActivityResult recognise the friend picker's answer among other
	 * results.
	 */
	private static final int REQ_CHOOSE = 1;

	String type;
	EditText nameET;
	TextView chosenTV;
	/**
	 * Members passed to the IM createGroup call; it starts empty, so create refuses until a pick
	 * has come back.
	 */
	ArrayList<String> select = new ArrayList<String>();
	/**
	 * Server-side user ids of the chosen friends, joined with commas in submitRunnable.
	 */
	ArrayList<String> userIds = new ArrayList<String>();
	String groupId, groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_create_group);
		type = getIntent().getStringExtra("type");
		nameET = (EditText) findViewById(R.id.createGroupName);
		chosenTV = (TextView) findViewById(R.id.createGroupChosen);
	}

	public void chooseFriends(View view) {
		startActivityForResult(new Intent(this, ChooseFriendActivity.class), REQ_CHOOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result with data replaces the lists; a cancelled picker keeps the
		// earlier choice.
		if (requestCode == REQ_CHOOSE && resultCode == RESULT_OK && data != null) {
			select = data.getStringArrayListExtra("select");
			userIds = data.getStringArrayListExtra("userIds");
			// For example, three picked friends shows 已选择3位好友.
			chosenTV.setText("已选择" + select.size() + "位好友");
		}
	}

	public void create(View view) {
		groupName = nameET.getText().toString().trim();
		// trim runs first, so a name made only of spaces is rejected too.
		if ("".equals(groupName)) {
			Toast.makeText(this, "请输入群名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (select.size() == 0) {
			Toast.makeText(this, "至少选择一个联系人", Toast.LENGTH_SHORT).show();
			return;
		}
		TIMGroupManager.getInstance().createGroup(type, select, groupName,
				new TIMValueCallBack<String>() {
					@Override
					public void onError(int code, String desc) {
						Toast.makeText(CreateGroupActivity.this, "创建群失败:" + desc,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String id) {
						groupId = id;
						// The server request blocks, so it runs on a new thread, and its outcome
						// returns through handler.
						new Thread(submitRunnable).start();
					}
				});
	}

	/**
	 * {userId, hxGroupId, groupName, userIds "a,b"} -> success
	 */
	Runnable submitRunnable = new Runnable() {
		@Override
		public void run() {
			// Commas go only before the second and later ids, so [7, 9] gives "7,9" and an empty
			// list gives "".
			StringBuilder ids = new StringBuilder();
			for (String id : userIds) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(id);
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("hxGroupId", groupId);
			map.put("groupName", groupName);
			map.put("userIds", ids.toString());
			Message msg = new Message();
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.createGroupPath,
						map, new ArrayList<String>());
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				// Anything other than the string "true" under success counts as failure, as does
				// any exception, including a reply that is not a JSON object and fails the cast.
				msg.arg1 = "true".equals(jsonObject.getString("success")) ? 1 : 2;
			} catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = 2;
			}
			// A message is sent on every path, so the screen always gets an answer.
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Intent intent = new Intent(CreateGroupActivity.this, ChatActivity.class);
				intent.putExtra("userNick", groupName);
				intent.putExtra("identify", groupId);
				intent.putExtra("type", TIMConversationType.Group);
				startActivity(intent);
				// Finishing means Back from the chat does not return to this form.
				finish();
			} else {
				Toast.makeText(CreateGroupActivity.this, "创建群失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void back(View view) {
		finish();
	}
}
