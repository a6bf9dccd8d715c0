/*
 * Shows a paged list of dating entries for one category, chosen by the "typeId" intent extra.
 * onCreate sets the title and starts ShowTask, which fetches page 1 into data and attaches a
 * DetialAdapter wrapping that same list. Each pull-up at the list's end bumps page and runs
 * ShowCircleTask, which collects rows in datas off the main thread and merges them into data in
 * onPostExecute. The adapter renders each row map, and a tap on a row's image opens a detail
 * screen chosen by typeId.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DatingTypeActivity extends Activity {

	TextView title;
	ListView list;
	DetialAdapter adapter;
	/**
	 * Read once from the intent and used for the title, as the request parameter of every page,
	 * for row layout and for picking the detail screen; "9" switches rows to vote mode.
	 */
	String typeId;

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Shared by both tasks and reassigned to a fresh HashMap for every parsed row, so rows already
	 * added to data or datas are not overwritten.
	 */
	Map<String, String> map;

	// 首次加载把数据放到data里
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	// 加载跟多把数据放到datas里，加载后再将datas放到data里
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

	/**
	 * Last page requested, starting at 1 to match ShowTask's first call. It is raised before a
	 * load-more and lowered again if that load fails. Example: 1 becomes 2 on a pull; an empty
	 * reply puts it back to 1, so the next pull asks for page 2 again.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_dating_type);

		title = (TextView) findViewById(R.id.title);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);

		typeId = getIntent().getStringExtra("typeId");
		// Only the ids "1" to "9" set a title; any other value, or a missing extra (null), leaves
		// the layout's own text because equals on a literal never matches null.
		if ("1".equals(typeId)) {
			title.setText("其他");
		}
		if ("2".equals(typeId)) {
			title.setText("聚餐");
		}
		if ("3".equals(typeId)) {
			title.setText("户外");
		}
		if ("4".equals(typeId)) {
			title.setText("沙龙");
		}
		if ("5".equals(typeId)) {
			title.setText("促销");
		}
		if ("6".equals(typeId)) {
			title.setText("会议");
		}
		if ("7".equals(typeId)) {
			title.setText("课程");
		}
		if ("8".equals(typeId)) {
			title.setText("红包");
		}
		if ("9".equals(typeId)) {
			title.setText("投票");
		}

		ShowTask showTask = new ShowTask();
		// Arguments are passed in the order doInBackground reads them: typeId, page number, page
		// size.
		showTask.execute(typeId, 1 + "", 10 + "");

		// Only pulling up from the bottom triggers loading; the pull-down callback below is left
		// empty.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setSelected(true);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");
						// More pages are requested only when MainActivity.userid is not the empty
						// string; otherwise the pull only ends its spinner.
						if (!"".equals(MainActivity.userid)) {

							// Incremented before the request so the task asks for the next page;
							// ShowCircleTask restores it on failure.
							page += 1;
							ShowCircleTask showCircleTask = new ShowCircleTask();
							showCircleTask.execute(typeId, "" + page, "10");
						} else {
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired with onPause, which ends the same page name.
		MobclickAgent.onPageStart("分类查看活动");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("分类查看活动");
		MobclickAgent.onPause(this);
	}

	/**
	 * 异步任务查询所有约信息第一次
	 **/
	class ShowTask extends AsyncTask<String, Integer, String> {
		Bundle bd = new Bundle();
		int count = 0;
		String imageAddress = null;
		String theme = null;
		String address = null;
		String datingTime = null;
		String datId = null;
		String province = null;
		String city = null;
		String district = null;
		String voteIsNoName = null;

		/**
		 * Posts typeId, page and pageSize as a form to RequestPath.datingTypePath and appends one
		 * map per JSON row to data on the background thread. It returns "success" only for HTTP
		 * 200 with a non-empty "data" array. Any other status, an empty array or a caught
		 * exception returns "faile". Rows parsed before a JSONException stay in data.
		 */
		@Override
		protected String doInBackground(String... params) {
			String typeId = params[0];
			String page = params[1];
			String pageSize = params[2];

			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.datingTypePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair typeIdPair = new BasicNameValuePair("typeId", typeId);
			NameValuePair pagePair = new BasicNameValuePair("page", page);
			NameValuePair pageSizePair = new BasicNameValuePair("pageSize",
					pageSize);
			parameters.add(typeIdPair);
			parameters.add(pagePair);
			parameters.add(pageSizePair);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					// The response body must be a JSON object with a "data" array; otherwise the
					// cast or getJSONArray fails.
					JSONObject jsonObject = (JSONObject) new JSONTokener(res)
							.nextValue();
					JSONArray dataArray = jsonObject.getJSONArray("data");
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject datingJson = (JSONObject) new JSONTokener(
									dataArray.get(i).toString()).nextValue();
							datId = datingJson.getString("datId");
							imageAddress = datingJson
									.getString("imageAddress");
							theme = datingJson.getString("theme");
							address = datingJson.getString("address");
							province = datingJson.getString("province");
							city = datingJson.getString("city");
							district = datingJson.getString("district");
							datingTime = datingJson.getString("datingTime");
							voteIsNoName = datingJson
									.getString("voteIsNoName");
							// datingTime is read as epoch milliseconds and formatted in the
							// device's time zone with a two-digit year and 24-hour time; for
							// example "0" in a UTC zone gives 70年01月01日 00:00:00.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yy年MM月dd日 HH:mm:ss");
							Date date1 = new Date(Long.parseLong(datingTime));
							String date = sdf.format(date1);
							map = new HashMap<String, String>();

							map.put("datId", datId);
							map.put("imageAddress", imageAddress);
							map.put("theme", theme);
							// The display address is the four parts joined with no separator.
							map.put("address", province + city + district
									+ address);
							map.put("datingTime", date);
							map.put("voteIsNoName", voteIsNoName);
							data.add(map);
						}
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including success and caught exceptions, so the client's
				// connections are released each time.
				hc.getConnectionManager().shutdown();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// The adapter wraps data itself, so later merges into data show up after
				// notifyDataSetChanged.
				adapter = new DetialAdapter(DatingTypeActivity.this, data);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
			}
		}
	}

	/**
	 * 异步任务查询所有约信息(加载更多)
	 **/
	class ShowCircleTask extends AsyncTask<String, Integer, String> {
		Bundle bd = new Bundle();
		int count = 0;
		String imageAddress = null;
		String theme = null;
		String address = null;
		String datingTime = null;
		String datId = null;
		String province = null;
		String city = null;
		String district = null;
		String voteIsNoName = null;

		@Override
		protected String doInBackground(String... params) {
			String typeId = params[0];
			String page = params[1];
			String pageSize = params[2];

			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.datingTypePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair typeIdPair = new BasicNameValuePair("typeId", typeId);
			NameValuePair pagePair = new BasicNameValuePair("page", page);
			NameValuePair pageSizePair = new BasicNameValuePair("pageSize",
					pageSize);
			parameters.add(typeIdPair);
			parameters.add(pagePair);
			parameters.add(pageSizePair);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONObject jsonObject = (JSONObject) new JSONTokener(res)
							.nextValue();
					JSONArray dataArray = jsonObject.getJSONArray("data");
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject datingJson = (JSONObject) new JSONTokener(
									dataArray.get(i).toString()).nextValue();
							datId = datingJson.getString("datId");
							imageAddress = datingJson
									.getString("imageAddress");
							theme = datingJson.getString("theme");
							address = datingJson.getString("address");
							province = datingJson.getString("province");
							city = datingJson.getString("city");
							district = datingJson.getString("district");
							datingTime = datingJson.getString("datingTime");
							voteIsNoName = datingJson
									.getString("voteIsNoName");
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yy年MM月dd日 HH:mm:ss");
							Date date1 = new Date(Long.parseLong(datingTime));
							String date = sdf.format(date1);
							map = new HashMap<String, String>();

							map.put("datId", datId);
							map.put("imageAddress", imageAddress);
							map.put("theme", theme);
							map.put("address", province + city + district
									+ address);
							map.put("datingTime", date);
							map.put("voteIsNoName", voteIsNoName);
							datas.add(map);
						}
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// Clearing datas after the merge leaves it empty for the next load.
				data.addAll(datas);
				datas.clear();
				// adapter is assigned here if ShowTask did not set it, and it wraps data itself rather
				// than a copy, so appending to data and notifying is enough to show the new rows.
				if (adapter == null) {
					adapter = new DetialAdapter(DatingTypeActivity.this, data);
					list = mPullRefreshListView.getRefreshableView();
					list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			} else {
				// Every failure, including an empty page, rolls page back, drops any partly parsed
				// rows, stops the spinner and shows the no-more-content toast.
				page -= 1;
				datas.clear();
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(DatingTypeActivity.this, "没有更多内容了",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Binds each map in mList to a row view; row data is read straight from mList by position
	 * rather than through getItem.
	 */
	class DetialAdapter extends BaseAdapter {

		private Context mContext;
		private List<Map<String, String>> mList;

		public DetialAdapter(Context context, List<Map<String, String>> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Holds the views found once per inflated row; it is stored as the row's tag and reused
		 * when a row view is recycled.
		 */
		public class ViewHolder {
			ImageView image, dain, addressImage;
			TextView theme, addressTV, timeTV;
			Button btn;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// A row is inflated only when no recycled view is offered; otherwise the cached holder
			// is taken from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.jzj_circle_yue_show_item, parent, false);
				holder.theme = (TextView) convertView.findViewById(R.id.theme);
				holder.addressTV = (TextView) convertView
						.findViewById(R.id.addressTV);
				holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.dain = (ImageView) convertView.findViewById(R.id.dain);
				holder.addressImage = (ImageView) convertView
						.findViewById(R.id.addressImage);
				holder.btn = (Button) convertView.findViewById(R.id.btn_query);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> infoMap = mList.get(position);

			holder.theme.setText(infoMap.get("theme"));
			holder.timeTV.setText(infoMap.get("datingTime"));

			String voteIsNoName = infoMap.get("voteIsNoName");

			ImageLoader.getInstance().displayImage(
					infoMap.get("imageAddress"), holder.image);

			// For typeId "9" the address icon is swapped and the address text is replaced by an
			// anonymity label, anonymous only when voteIsNoName is "1".
			if ("9".equals(typeId)) {
				holder.addressImage
						.setImageResource(R.drawable.jzj_circle_yue_ni);
				if ("1".equals(voteIsNoName)) {
					holder.addressTV.setText("匿名投票");
				} else {
					holder.addressTV.setText("不匿名投票");
				}
			} else {
				holder.addressImage
						.setImageResource(R.drawable.jzj_circle_yue_address);
				holder.addressTV.setText(infoMap.get("address"));
			}

			// A new listener is set on each bind, replacing the one on a recycled view, so the
			// captured position always matches the row shown.
			holder.dain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// datId is looked up when the tap happens, using the position captured at bind
					// time.
					String datId = mList.get(position).get("datId");
					// Vote entries open DatingTouDetailActivity with only datId; all other types
					// open DatingDetailActivity with both typeId and datId.
					if ("9".equals(typeId)) {
						Intent intent = new Intent(DatingTypeActivity.this,
								DatingTouDetailActivity.class);
						intent.putExtra("datId", datId);
						startActivity(intent);
					} else {
						Intent intent = new Intent(DatingTypeActivity.this,
								DatingDetailActivity.class);
						intent.putExtra("typeId", typeId);
						intent.putExtra("datId", datId);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Finishes this activity, returning to the previous screen.
	 */
	public void back(View v) {
		this.finish();
	}
}
