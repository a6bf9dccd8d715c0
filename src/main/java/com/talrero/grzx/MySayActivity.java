/*
 * Lists the user's comments ten at a time. onCreate sets up a pull-from-end list over dataList and
 * starts loader on a new thread, and each pull-up raises page and starts loader again. loader
 * sends the parsed rows, or null on failure, to handler h, which runs on the main thread, ends the
 * refresh, and appends rows or rolls page back.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的评论：我对扫过的商品、文章和活动发表过的评论（productName 为所评对象的名称），每页 10 条，上拉加载下一页
 */
public class MySayActivity extends Activity {
	PullToRefreshListView mPullRefreshListView;
	/**
	 * Backing list for adapter; pages are appended here only from the handler.
	 */
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	SimpleAdapter adapter;
	/**
	 * 1-based page of the last request; a failed load lowers it again so the retry repeats that
	 * page.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_my_say);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.sayList);
		// Only pulling from the end is enabled, so the pull-down callback is left empty.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page += 1;
				new Thread(loader).start();
			}
		});
		// Each row shows productName above content.
		adapter = new SimpleAdapter(this, dataList, android.R.layout.simple_list_item_2,
				new String[] { "productName", "content" }, new int[] { android.R.id.text1, android.R.id.text2 });
		mPullRefreshListView.getRefreshableView().setAdapter(adapter);
		new Thread(loader).start();
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Runs off the main thread, reading page when it starts and requesting ten rows for the
	 * current user.
	 */
	Runnable loader = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("page", page + "");
			map.put("pageSize", "10");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.myCommentPath, map, new ArrayList<String>());
				Log.i("TTT", "result:" + result);
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject json = data.getJSONObject(i);
					Map<String, String> row = new HashMap<String, String>();
					row.put("productName", json.getString("productName"));
					row.put("content", json.getString("content"));
					rows.add(row);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception throws away the partial page and sends null, so failure is told
				// apart from an empty page.
				rows = null;
			}
			Message msg = new Message();
			msg.obj = rows;
			h.sendMessage(msg);
		}
	};

	/**
	 * Created on the main thread, so it can safely update views and dataList.
	 */
	private Handler h = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<Map<String, String>> rows = (List<Map<String, String>>) msg.obj;
			mPullRefreshListView.onRefreshComplete();
			if (rows == null) {
				// A failed load rolls page back, for example from 1 to 0 after the first load, so
				// the next pull-up asks for page 1 again. No toast is shown in this case.
				page -= 1;
			} else if (rows.size() > 0) {
				dataList.addAll(rows);
				adapter.notifyDataSetChanged();
			} else if (page > 1) {
				Toast.makeText(MySayActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
