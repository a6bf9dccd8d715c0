/*
 * Fetches the accounts returned for the current user id from mypublicPath and shows them as a
 * pinyin-sorted list with a letter sidebar and a search box. dataLoader stores the response array
 * in res and always posts message 1, using an empty array on failure. uiHandler then runs
 * initViews on the main thread. initViews wires the views, turns res into PublicAddrModel rows
 * through getJccName and filledData, sorts them and installs the adapter. Typing filters by
 * substring or pinyin prefix, and tapping a row opens PublicPersonalActivity with its accId.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.adapter.PublicAddrAdapter;
import com.talrero.custom.CharacterParser;
import com.talrero.custom.PublicAddrPinyinComparator;
import com.talrero.model.PublicAddrModel;
import com.talrero.user.SideBar;
import com.talrero.user.SideBar.OnTouchingLetterChangedListener;
import com.talrero.utils.ClearEditText;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyAddrPublicActivity extends Activity {
	String userid = null;
	/**
	 * Maps accName to headImage, and accName plus the row index to accId. With duplicate names the
	 * image of the later row wins, but accIds stay apart: "Ann" at rows 0 and 3 gives keys "Ann0"
	 * and "Ann3".
	 */
	Map<String, String> map = new HashMap<String, String>();
	SharedPreferences sp = null;
	/**
	 * Passed as the list argument of uploadSubmit; onDestroy clears it and sets it to null.
	 */
	List<String> list = new ArrayList<String>();

	private SideBar sideBar;
	private ListView sortListView;
	private TextView dialog;
	private PublicAddrAdapter adapter;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	private List<PublicAddrModel> sourceDateList;
	private PublicAddrPinyinComparator pinyinComparator;
	/**
	 * Written by dataLoader on its worker thread and read by getJccName on the main thread after
	 * message 1.
	 */
	JSONArray res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addr_mypublic);
		new Thread(dataLoader).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的自媒体"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的自媒体");
		MobclickAgent.onPause(this);
	}

	/**
	 * Needs res to be set. It returns names in response order while filling map, and filledData
	 * relies on that order, because it rebuilds the accId key from the same index. A row missing
	 * accId, accName or headImage makes getString throw.
	 */
	public List<String> getJccName() throws Exception {
		List<String> name = new ArrayList<String>();

		for (int i = 0; i < res.length(); i++) {
			JSONTokener commentsP = new JSONTokener(res.get(i).toString());
			JSONObject json = (JSONObject) commentsP.nextValue();
			String accId = json.getString("accId");
			String accName = json.getString("accName");
			String headImage = json.getString("headImage");
			name.add(accName);
			map.put(accName, headImage);
			map.put(accName + i, accId);
		}
		return name;
	}

	Runnable dataLoader = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			// Uses MainActivity.userid unless it equals the empty string (a null also takes this
			// branch). Otherwise it uses the "9random" value from the "random" preferences, which
			// defaults to "".
			if (!"".equals(MainActivity.userid)) {
				map.put("userId", MainActivity.userid);
			} else {
				sp = getSharedPreferences("random", MODE_PRIVATE);
				String userId = sp.getString("9random", "");
				map.put("userId", userId);
			}
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.mypublicPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				// JSONValue: JSONObject,JSONArray,String,Boolean,JSONObject.NULL
				JSONObject jsonObject = (JSONObject) commentsParser
						.nextValue();
				res = jsonObject.getJSONArray("data");
				// 主界面更新数据
				Message msg = new Message();
				msg.arg1 = 1;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// 请求失败时以空列表初始化界面
				res = new JSONArray();
				Message msg = new Message();
				msg.arg1 = 1;
				uiHandler.sendMessage(msg);
			}
		}
	};

	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// Exceptions from initViews are only printed; whatever steps ran before the throw
				// stay in place.
				try {
					initViews();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void initViews() throws Exception {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PublicAddrPinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row of the touched letter; -1 means no row has that letter.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String accId = ((PublicAddrModel) adapter.getItem(position))
						.getAccId();
				Intent intent = new Intent(MyAddrPublicActivity.this,
						PublicPersonalActivity.class);
				intent.putExtra("accId", accId);
				startActivity(intent);
			}
		});
		// If getJccName throws, the rest of initViews is skipped, including the search box
		// listener.
		sourceDateList = filledData(getJccName());
		try {
			Collections.sort(sourceDateList, pinyinComparator);
			adapter = new PublicAddrAdapter(this, sourceDateList);
			sortListView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private List<PublicAddrModel> filledData(List<String> name) {
		List<PublicAddrModel> mSortList = new ArrayList<PublicAddrModel>();

		for (int i = 0; i < name.size(); i++) {
			PublicAddrModel sortModel = new PublicAddrModel();
			sortModel.setJccname(name.get(i));
			// Takes the first character of the pinyin spelling in upper case. Anything outside A–Z
			// is grouped under "#", e.g. a spelling starting with "z" gives "Z" and one starting
			// with a digit gives "#".
			String sortString = characterParser.getSelling(name.get(i))
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			String headImage = map.get(name.get(i));
			// Rebuilds the accName plus index key from getJccName, so the same name at two rows
			// still gets each row's own accId.
			String accId = map.get(name.get(i) + i);
			sortModel.setHeadimg(headImage);
			sortModel.setAccId(accId);
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void filterData(String filterStr) {
		List<PublicAddrModel> filterDateList = new ArrayList<PublicAddrModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses sourceDateList itself, so the sort below reorders the source
			// list in place.
			filterDateList = sourceDateList;
		} else {
			filterDateList.clear();
			for (PublicAddrModel sortModel : sourceDateList) {
				String name = sortModel.getJccname();
				// A row matches if its name contains the text or its pinyin spelling starts with
				// it; both checks are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// Filtered rows are re-sorted so the sidebar's letter positions still line up with the
		// shown list.
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the request list along with the activity.
		list.clear();
		list = null;
		System.gc();
	}
}
