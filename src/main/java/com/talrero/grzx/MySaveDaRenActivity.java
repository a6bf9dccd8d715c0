/*
 * Lists the user's saved expert reviews with paging, opening and cancel-save. loader posts a page
 * result as arg1 1, with arg2 marking failure. CancelRunnable posts arg1 2 with the row on
 * success, or 3 on an exception. Handler h dispatches on arg1 on the main thread. Clicking a row
 * opens DaRenDetailActivity with its commentId, and a long press asks for confirmation before
 * CancelRunnable runs.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.sao.DaRenDetailActivity;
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
 * 我的收藏 - 达人：收藏的达人点评，每页 10 条，上拉加载；点击查看，长按取消收藏
 */
public class MySaveDaRenActivity extends Activity {
	/**
	 * Pull-to-refresh wrapper; its inner ListView carries the adapter and both click listeners.
	 */
	PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows shown by adapter, appended by page loads and shrunk by cancel-save, changed only on the
	 * main thread.
	 */
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	SimpleAdapter adapter;
	/**
	 * 1-based page of the last request, raised before each pull-up load and lowered again if that
	 * load fails.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_save_daren);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.darenList);
		// Only pulling from the end loads more, so onPullDownToRefresh is left empty.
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
		// Only accName and summary are shown; commentId rides along in the same map for the click
		// and cancel requests.
		adapter = new SimpleAdapter(this, dataList, android.R.layout.simple_list_item_2,
				new String[] { "accName", "summary" }, new int[] { android.R.id.text1, android.R.id.text2 });
		ListView list = mPullRefreshListView.getRefreshableView();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is the same Map object held in dataList, so its commentId is the one
				// the server returned.
				Map<String, String> row = (Map<String, String>) parent.getItemAtPosition(position);
				Intent intent = new Intent(MySaveDaRenActivity.this, DaRenDetailActivity.class);
				// DaRenDetailActivity receives only the commentId and works from that.
				intent.putExtra("commentId", row.get("commentId"));
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Final so the dialog listener can capture it. The same object goes to
				// CancelRunnable and comes back in the handler to be removed.
				final Map<String, String> row = (Map<String, String>) parent.getItemAtPosition(position);
				new AlertDialog.Builder(MySaveDaRenActivity.this).setMessage("取消收藏？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The request starts only after the user confirms; the negative
								// button just closes the dialog.
								new Thread(new CancelRunnable(row)).start();
							}
						}).setNegativeButton("取消", null).show();
				// Returning true consumes the long press, so a normal click is not also delivered.
				return true;
			}
		});
		new Thread(loader).start();
	}

	/**
	 * Fetches ten rows of page off the main thread. Failure is flagged in arg2, and arg1 1 marks
	 * the message as a page result rather than a cancel result.
	 */
	Runnable loader = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("page", page + "");
			map.put("pageSize", "10");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			// Tracks failure separately because rows may already hold some items when an exception
			// hits partway through the array.
			boolean failed = false;
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.saveMyDaRenPath, map, new ArrayList<String>());
				Log.i("TTT", "result:" + result);
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject json = data.getJSONObject(i);
					Map<String, String> row = new HashMap<String, String>();
					row.put("commentId", json.getString("commentId"));
					row.put("accName", json.getString("accName"));
					row.put("summary", json.getString("summary"));
					rows.add(row);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The partial rows are still sent, but the handler checks arg2 first and ignores
				// them.
				failed = true;
			}
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = failed ? 1 : 0;
			msg.obj = rows;
			h.sendMessage(msg);
		}
	};

	// 取消收藏一条
	class CancelRunnable implements Runnable {
		/**
		 * The row picked in the dialog; its commentId is sent and the same object is handed back
		 * for removal.
		 */
		Map<String, String> row;

		CancelRunnable(Map<String, String> row) {
			this.row = row;
		}

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("commentId", row.get("commentId"));
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.quDaRenSavePath, map, new ArrayList<String>());
				Log.i("TTT", "result:" + result);
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				// Only a success value of "true" posts a removal. Any other value sends no
				// message, so the row stays and no toast appears.
				if ("true".equals(jsonObject.getString("success"))) {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = row;
					h.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network or parse errors send arg1 3 so the user sees the cancel-failed toast.
				Message msg = new Message();
				msg.arg1 = 3;
				h.sendMessage(msg);
			}
		}
	}

	private Handler h = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Page result: end the refresh, then handle failure, new rows or an empty page, in
			// that order.
			if (msg.arg1 == 1) {
				List<Map<String, String>> rows = (List<Map<String, String>>) msg.obj;
				mPullRefreshListView.onRefreshComplete();
				if (msg.arg2 == 1) {
					// Rolls back the pull-up increment so the next pull asks for the same page,
					// for example 2 back to 1 after a failed second page.
					page -= 1;
					Toast.makeText(MySaveDaRenActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				} else if (rows.size() > 0) {
					dataList.addAll(rows);
					adapter.notifyDataSetChanged();
				} else if (page > 1) {
					Toast.makeText(MySaveDaRenActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 2) {
				// List.remove matches by equals, and HashMap equality compares contents, so if two
				// rows are identical the first one is removed.
				dataList.remove(msg.obj);
				adapter.notifyDataSetChanged();
				Toast.makeText(MySaveDaRenActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 3) {
				Toast.makeText(MySaveDaRenActivity.this, "取消收藏失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
