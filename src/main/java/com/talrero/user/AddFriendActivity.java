/*
 * A worker thread reads the phone's contacts, sends all numbers with the user id in one request,
 * and turns each returned entry into a SortModel with a sort letter. The sorted list goes to the
 * main-thread handler, which either refreshes the adapter or shows a failure toast. Display names
 * come from the contacts, while the app names come from the server's alias or userName.
 */
package com.talrero.user;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.adapter.SortAdapter;
import com.talrero.custom.CharacterParser;
import com.talrero.model.SortModel;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 通讯录加好友：读手机联系人，问服务器哪些已是好友（type "1"）、哪些已注册可加（"2"），
 * 其余可以短信邀请。按姓名拼音首字母排序。
 */
public class AddFriendActivity extends Activity {

	/** 当前用户 id（SortAdapter 发邀请时用） */
	public static String userId;

	ListView listView;
	SortAdapter adapter;
	List<SortModel> list = new ArrayList<SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_add_friend);
		// Set from MainActivity.userid in each onCreate, before the load thread starts.
		userId = MainActivity.userid;
		listView = (ListView) findViewById(R.id.addFriendList);
		adapter = new SortAdapter(this, list);
		listView.setAdapter(adapter);
		new Thread(loadRunnable).start();
	}

	/**
	 * 手机号 -> 联系人姓名
	 */
	private Map<String, String> readContacts() {
		Map<String, String> contacts = new HashMap<String, String>();
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String tel = cursor.getString(1);
				// Keeps digits only. A 13-digit number starting with 861 drops its 86, so "+86 138
				// 0000 0000" becomes "8613800000000" and then "13800000000".
				tel = tel == null ? "" : tel.replaceAll("[^0-9]", "");
				if (tel.length() == 13 && tel.startsWith("861")) {
					tel = tel.substring(2);
				}
				if (!"".equals(tel)) {
					// Keyed by number, so a number stored under two contacts keeps the name read
					// last. Numbers with no digits are skipped.
					contacts.put(tel, cursor.getString(0));
				}
			}
			cursor.close();
		}
		return contacts;
	}

	/**
	 * {userId, telPhones "a,b"} -> data[]{telPhone, type, friendId, userName, alias}
	 */
	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> contacts = readContacts();
			// Numbers are joined with commas in HashMap order. With no contacts, the request still
			// goes out with an empty telPhones.
			StringBuilder tels = new StringBuilder();
			for (String tel : contacts.keySet()) {
				if (tels.length() > 0) {
					tels.append(",");
				}
				tels.append(tel);
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			map.put("telPhones", tels.toString());
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.addrPath, map,
						new ArrayList<String>());
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				JSONArray array = jsonObject.getJSONArray("data");
				CharacterParser parser = CharacterParser.getInstance();
				List<SortModel> models = new ArrayList<SortModel>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					String tel = json.getString("telPhone");
					// When the returned number is not in the map or has an empty name, the number
					// itself is shown as the name.
					String name = contacts.get(tel);
					if (name == null || "".equals(name)) {
						name = tel;
					}
					SortModel model = new SortModel();
					model.setName(name);
					model.setTel(tel);
					model.setType(json.getString("type"));
					// getString throws when friendId, alias or userName is missing, and any
					// exception abandons the whole load.
					model.setFriendId(NullFomat.nullSafeString2(json.getString("friendId")));
					String alias = NullFomat.nullSafeString2(json.getString("alias"));
					model.setJccname(!"".equals(alias) ? alias
							: NullFomat.nullSafeString2(json.getString("userName")));
					// Takes the first character of getSelling's result, upper-cased. The appended
					// # keeps substring valid when the result is empty, and anything outside A-Z
					// becomes #.
					String letter = (parser.getSelling(name) + "#").substring(0, 1).toUpperCase();
					model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
					models.add(model);
				}
				// 按首字母排序，"#" 在最后
				Collections.sort(models, new Comparator<SortModel>() {
					@Override
					public int compare(SortModel a, SortModel b) {
						if (a.getSortLetters().equals(b.getSortLetters())) {
							return 0;
						} else if ("#".equals(a.getSortLetters())) {
							return 1;
						} else if ("#".equals(b.getSortLetters())) {
							return -1;
						}
						return a.getSortLetters().compareTo(b.getSortLetters());
					}
				});
				Message msg = new Message();
				msg.obj = models;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// what 1 marks failure. The success message leaves what at its default 0.
				handler.sendEmptyMessage(1);
			}
		}
	};

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(AddFriendActivity.this, "加载联系人失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Replaces the list field with the worker's list and passes it to the adapter.
			list = (List<SortModel>) msg.obj;
			adapter.updateListView(list);
			if (list.size() == 0) {
				Toast.makeText(AddFriendActivity.this, "通讯录中没有联系人", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void back(View view) {
		finish();
	}
}
