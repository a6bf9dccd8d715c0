/*
 * Lists the IM groups the user is in and opens ChatActivity as a group chat when one is tapped.
 * Each onResume refreshes GroupInfo and rebuilds the shown names. groups and names are kept in the
 * same order, so one row position indexes both.
 */
package com.talrero.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jiuchacha.jcc.R;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群：IM 中当前用户所在的群，点一个进入群聊
 */
public class GroupListActivity extends Activity {

	ListView listView;
	/**
	 * After each refresh this points at GroupInfo's cached list; entry i matches row i in names.
	 */
	List<TIMGroupDetailInfo> groups = new ArrayList<TIMGroupDetailInfo>();
	/**
	 * Backing list of the ArrayAdapter, cleared and refilled in place because the adapter keeps
	 * this reference.
	 */
	List<String> names = new ArrayList<String>();
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_group_list);
		listView = (ListView) findViewById(R.id.groupListView);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TIMGroupDetailInfo info = groups.get(position);
				Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
				intent.putExtra("userNick", info.getGroupName());
				intent.putExtra("identify", info.getGroupId());
				intent.putExtra("type", TIMConversationType.Group);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so groups joined or created elsewhere show up.
		GroupInfo.getInstance().refresh(new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				Toast.makeText(GroupListActivity.this, "获取群列表失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess() {
				groups = GroupInfo.getInstance().getGroups();
				names.clear();
				for (TIMGroupDetailInfo info : groups) {
					names.add(info.getGroupName());
				}
				// The adapter redraws only after both lists have been rebuilt.
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void back(View view) {
		finish();
	}
}
