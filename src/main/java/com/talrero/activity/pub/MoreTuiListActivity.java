/*
 * Shows entries fetched from morePublicPath for the typeId extra in a pull-to-refresh list, ten
 * per page. Network work runs on plain threads, and results reach the main thread through
 * uiHandler. initialLoader fills baoData with page 1 and installs the adapter. Each pull-up clears
 * baoData2, advances page and runs moreLoader, which fills baoData2; the handler then appends it
 * to baoData. The arg1 codes are: 1 first page ok, 2 more rows, 3 empty page, 4 first page failed,
 * 5 more failed. Tapping a row opens PersonalDetailActivity with that row's infoId and accId.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class MoreTuiListActivity extends Activity {
	/**
	 * Rows behind the adapter. initialLoader writes them off the main thread before sending
	 * message 1. After that, the list only grows on the main thread, when baoData2 is appended.
	 */
	List<Map<String, String>> baoData = new ArrayList<Map<String, String>>();
	/**
	 * Staging list for one extra page. moreLoader fills it and the handler copies it into baoData.
	 * It is cleared before each pull-up request.
	 */
	List<Map<String, String>> baoData2 = new ArrayList<Map<String, String>>();
	private PullToRefreshListView mPullRefreshListView;
	TuiPublicAdapter adapter;
	String typeId;
	/**
	 * Page number of the latest request. It goes up before moreLoader runs and goes back down on
	 * code 5, or on code 2 when no adapter exists yet, so the next pull asks for the same page. An
	 * empty page (code 3) leaves it advanced.
	 */
	int page = 1;
	/**
	 * Field reassigned for each parsed row by both loaders; every row gets its own new map.
	 */
	Map<String, String> baoMap;
	ListView list;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// baoData is nulled here, and uiHandler returns early on null, so a loader message that
		// arrives after destroy is ignored.
		baoData.clear();
		baoData = null;
		baoData2.clear();
		baoData2 = null;
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_detail_moretui);
		typeId = getIntent().getStringExtra("typeId");
		// The worker starts before the views are looked up. Its result is applied only by
		// uiHandler on the main thread, which cannot run until onCreate returns, so
		// mPullRefreshListView is set by then.
		new Thread(initialLoader).start();
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.commentlist);
		// Only pulling from the end starts a load; onPullDownToRefresh just sets labels.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// Staging is emptied before the page number moves on and the thread starts, so the
				// worker fills a fresh list.
				baoData2.clear();
				page++;
				new Thread(moreLoader).start();

			}
		});
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted by one: the first data row arrives as position 1 and maps
				// to baoData.get(0).
				Map<String, String> map = baoData.get(position - 1);
				String infoId = map.get("infoId");
				String accId = map.get("accId");
				Intent intent = new Intent(MoreTuiListActivity.this,
						PersonalDetailActivity.class);
				intent.putExtra("infoId", infoId);
				intent.putExtra("accId", accId);
				startActivity(intent);
			}
		});
	}

	Runnable initialLoader = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("typeId", typeId);
			// Always asks for page 1, whatever the page field holds.
			map.put("page", "1");
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.morePublicPath, map,
						new ArrayList<String>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				// JSONValue: JSONObject,JSONArray,String,Boolean,JSONObject.NULL
				JSONObject jsonObject = (JSONObject) commentsParser
						.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				// Each entry is re-parsed from its string form. getString throws if any key is
				// missing, which drops into the catch, and that sends arg1 = 4.
				for (int i = 0; i < data.length(); i++) {
					JSONTokener commentsP = new JSONTokener(data.get(i)
							.toString());
					JSONObject json = (JSONObject) commentsP
							.nextValue();
					String accId = json.getString("accId");
					String infoId = json.getString("infoId");
					String accName = json.getString("accName");
					String title = json.getString("title");
					String headImage = json.getString("headImage");
					String browseCount = json.getString("browseCount");
					String addTime = json.getString("addTime");
					baoMap = new HashMap<String, String>();
					baoMap.put("accId", accId);
					baoMap.put("infoId", infoId);
					baoMap.put("accName", accName);
					baoMap.put("title", title);
					baoMap.put("headImage", headImage);
					baoMap.put("browseCount", browseCount);
					baoMap.put("addTime", addTime);
					baoData.add(baoMap);
				}
				// 主界面更新数据
				Message msg = new Message();
				msg.arg1 = 1;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure, rows parsed before the exception stay in baoData, and code 4 still
				// installs the adapter over them.
				Message msg = new Message();
				msg.arg1 = 4;
				uiHandler.sendMessage(msg);
			}
		}
	};

	Runnable moreLoader = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("typeId", typeId);
			// page is read when the thread runs, after the pull-up has incremented it, e.g. the
			// second pull asks for page 3.
			map.put("page", page + "");
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.morePublicPath, map,
						new ArrayList<String>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				// JSONValue: JSONObject,JSONArray,String,Boolean,JSONObject.NULL
				JSONObject jsonObject = (JSONObject) commentsParser
						.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				// An empty data array means no more rows and gives code 3 rather than 2.
				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONTokener commentsP = new JSONTokener(data.get(i)
								.toString());
						JSONObject json = (JSONObject) commentsP
								.nextValue();
						String accId = json.getString("accId");
						String infoId = json.getString("infoId");
						String accName = json.getString("accName");
						String title = json.getString("title");
						String headImage = json.getString("headImage");
						String browseCount = json.getString("browseCount");
						String addTime = json.getString("addTime");
						baoMap = new HashMap<String, String>();
						baoMap.put("accId", accId);
						baoMap.put("infoId", infoId);
						baoMap.put("accName", accName);
						baoMap.put("title", title);
						baoMap.put("headImage", headImage);
						baoMap.put("browseCount", browseCount);
						baoMap.put("addTime", addTime);
						baoData2.add(baoMap);
					}
					// 主界面更新数据
					Message msg = new Message();
					msg.arg1 = 2;
					uiHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					uiHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 5;
				uiHandler.sendMessage(msg);
			}
		}
	};

	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Drops messages that arrive after onDestroy has nulled the list.
			if (baoData == null) {
				return;
			}
			// Codes 1 and 4 both bind the adapter to baoData itself, so later appends show once
			// notifyDataSetChanged is called.
			if (msg.arg1 == 1 || msg.arg1 == 4) {
				adapter = new TuiPublicAdapter(MoreTuiListActivity.this, baoData);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
				if (msg.arg1 == 4) {
					Toast.makeText(MoreTuiListActivity.this, "加载失败",Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 2) {
				// If a second page arrives before the first page's adapter exists, the staged rows
				// are dropped and page is rolled back so the next pull fetches them again.
				if (adapter == null) {
					page--;
					mPullRefreshListView.onRefreshComplete();
					return;
				}
				// The append runs on the main thread, where the adapter reads the list, before the
				// change is announced.
				baoData.addAll(baoData2);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 3) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(MoreTuiListActivity.this, "没有更多内容了",Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 5) {
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(MoreTuiListActivity.this, "加载失败",Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Holds a reference to the list it is given (baoData), not a copy, so getCount and getView see
	 * rows appended later.
	 */
	class TuiPublicAdapter extends BaseAdapter {
		Context mContext;
		List<Map<String, String>> tuiList;

		public TuiPublicAdapter(Context context, List<Map<String, String>> list) {
			this.tuiList = list;
			mContext = context;
		}

		public int getCount() {
			return tuiList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches child views only for a new row; a recycled convertView reuses
			// its ViewHolder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_public_tui_item, parent, false);
				holder.headImage = (ImageView) convertView
						.findViewById(R.id.headImage);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.accName = (TextView) convertView
						.findViewById(R.id.accName);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = tuiList.get(position);

			ImageLoader.getInstance().displayImage(map.get("headImage"),
					holder.headImage);
			holder.title.setText(map.get("title"));
			holder.accName.setText(map.get("accName"));
			// Shows browseCount followed by a fixed suffix, e.g. "12" becomes "12人阅读".
			holder.count.setText(map.get("browseCount") + "人阅读");
			return convertView;
		}

		public class ViewHolder {
			ImageView headImage;
			TextView title;
			TextView accName;
			TextView count;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPageEnd and onPause calls in onPause.
		MobclickAgent.onPageStart("自媒体推荐页面"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("自媒体推荐页面");
		MobclickAgent.onPause(this);
	}

	public void back(View view) {
		finish();
	}
}
