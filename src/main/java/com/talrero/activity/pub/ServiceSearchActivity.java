/*
 * Searches accounts by name and lists one page of up to twenty results. search() checks the text,
 * queries RequestPath.searchPath on a new thread, and turns the JSON data array into maps with
 * accId, accName, headImage and signature. The finished list goes to handler, which replaces mList
 * on the main thread and refreshes SearchAdapter. Any failure instead sends a message with no obj,
 * which clears the list and shows a retry toast. Tapping a row opens the account intro for that
 * row's accId.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/* 按名字搜公众号（extra search 为初始的搜索词），点一项看公众号介绍 */
public class ServiceSearchActivity extends Activity {
	private EditText searchET;
	/**
	 * Changed only in handler on the main thread. The worker builds its own list, so the adapter
	 * never sees a half-filled one.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private SearchAdapter adapter = new SearchAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.g1_pub_search);
		searchET = (EditText) findViewById(R.id.g1_searchText);
		ListView list = (ListView) findViewById(R.id.g1_searchList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ServiceSearchActivity.this, PersonalDetailShowActivity.class);
				intent.putExtra("accId", mList.get(position).get("accId"));
				startActivity(intent);
			}
		});
		String search = getIntent().getStringExtra("search");
		// A non-empty extra fills the box and searches at once. The null view is harmless because
		// search ignores it.
		if (search != null && !"".equals(search)) {
			searchET.setText(search);
			search(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("公众号搜索页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公众号搜索页");
		MobclickAgent.onPause(this);
	}

	public void search(View view) {
		final String name = searchET.getText().toString();
		// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
		if ("".equals(name.trim())) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				map.put("accName", name);
				map.put("page", "1");
				map.put("pageSize", "20");
				try {
					String result = CommantUtil.uploadSubmit(RequestPath.searchPath, map,
							new ArrayList<String>());
					JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
					// data is re-parsed and cast to an array. Anything else throws into the catch
					// below, the same as a network failure.
					JSONArray data = (JSONArray) new JSONTokener(json.getString("data")).nextValue();
					List<Map<String, String>> found = new ArrayList<Map<String, String>>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.getJSONObject(i);
						Map<String, String> m = new HashMap<String, String>();
						// An entry without accId throws and fails the whole search; the other
						// fields default to empty.
						m.put("accId", o.getString("accId"));
						m.put("accName", o.optString("accName"));
						m.put("headImage", o.optString("headImage"));
						m.put("signature", o.optString("signature"));
						found.add(m);
					}
					Message msg = new Message();
					// obj is a list even when empty, which lets handler tell "no results" (empty
					// list) from failure (null obj).
					msg.obj = found;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Cleared in both cases, so a failed search also empties the previous results.
			mList.clear();
			if (msg.obj != null) {
				mList.addAll((List<Map<String, String>>) msg.obj);
			}
			adapter.notifyDataSetChanged();
			// A null obj shows the failure toast, an empty list the not-found toast, and a
			// non-empty list shows nothing.
			if (msg.obj == null) {
				Toast.makeText(ServiceSearchActivity.this, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
			} else if (mList.isEmpty()) {
				Toast.makeText(ServiceSearchActivity.this, "没有找到相关的公众号", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void back(View view) {
		finish();
	}

	class SearchAdapter extends BaseAdapter {
		public int getCount() {
			// Reads mList on every call. That field is never reassigned, so the adapter always
			// sees the current results.
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// Rows are reused, and all three fields are reset each time so a recycled row never
			// keeps another account's data.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.g1_pub_search_item, null);
			}
			Map<String, String> m = mList.get(position);
			ImageLoader.getInstance().displayImage(m.get("headImage"),
					(ImageView) view.findViewById(R.id.g1_searchHead));
			((TextView) view.findViewById(R.id.g1_searchName)).setText(m.get("accName"));
			((TextView) view.findViewById(R.id.g1_searchSignature)).setText(m.get("signature"));
			return view;
		}
	}
}
