/*
 * Lists, with paging on pull-up, the dating events joined by the user named in the telPhone extra.
 * ShowTask loads page 1 of 10 rows on create, fills data and attaches a DetialAdapter. Each
 * pull-up runs ShowCircleTask for the current page, which stages rows in datas and, on success,
 * appends them to data and refreshes the adapter. Both tasks POST telPhone, page and pageSize as a
 * UTF-8 form to the same endpoint, read the reply's data array, and format each row's millisecond
 * datingTime as a date string. Tapping a row's dain image opens DatingDetailActivity for that row.
 */
package com.talrero.grzx;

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
import com.talrero.circle.dating.DatingDetailActivity;
import com.talrero.model.UserInfo;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyJoinActivity extends Activity {

	public static String userId;
	public static UserInfo mUserInfo;
	TextView titleName;
	String telPhone;
	ListView list;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Next page to request on pull-up; page 1 is loaded by ShowTask, so this starts at 2.
	 */
	int page = 2;
	String zanStr = "";
	/**
	 * Static and shared by both tasks, which overwrite these on every response, so they hold only
	 * the most recent reply.
	 */
	public static JSONArray dataArray = null;
	public static JSONArray zanList;
	public static JSONArray commentList;
	public static JSONArray files;
	public static String res = null;
	String infoId;
	String headImg;
	String userName;
	String alias;
	String addTime;
	String infoContent;
	String rename;
	/**
	 * Reassigned to a new HashMap for every parsed row by both tasks; it keeps the last row built.
	 */
	Map<String, String> map;
	DetialAdapter adapter; 

	/**
	 * All rows shown in the list; the adapter holds this same list object, so rows added here
	 * appear after notifyDataSetChanged.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Staging list for one pull-up page: cleared before each ShowCircleTask, filled in the
	 * background, then copied into data on success.
	 */
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mydating_mydating);
		titleName=(TextView) findViewById(R.id.titleName);
		titleName.setText("参与的约会");
		telPhone=getIntent().getStringExtra("telPhone");
		ShowTask show = new ShowTask();
		// Arguments are phone, page and page size, in the order doInBackground reads them; the
		// adapter is attached only if this first page returns rows.
		show.execute(telPhone,"1","10");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling from the list's end starts a load, so onPullDownToRefresh is left empty.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setSelected(true);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			 
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				}
		 
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
					// Cleared here so that rows from the previous pull, whether already appended
					// or left behind by a failed parse, are not added to data again.
					datas.clear();

					ShowCircleTask showComment = new ShowCircleTask();
					showComment.execute(telPhone, page + "","10" );
					// page advances in onPostExecute, and only when the request returned rows.
				}
			}); 
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same page name as onPageEnd in onPause so that the two analytics calls pair up.
		MobclickAgent.onPageStart("我参加的活动"); //统计页面
		MobclickAgent.onResume(this); //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我参加的活动");
		MobclickAgent.onPause(this);
	}
	public void back(View v) {
		finish();
	}
	/**
	 * Binds each map in the given list to one row of jzj_circle_yue_show_item; getItem and
	 * getItemId return null and 0, so row data is reached only through mList.
	 */
	class DetialAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mList;

		public DetialAdapter(Context context, List<Map<String, String>> list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			TextView timeTV,theme,addressTV;
			ImageView image,dain;
			Button btn;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are inflated and cached in a ViewHolder tag only for a new row; recycled
			// rows reuse the holder, so every field below is set again for the current position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_yue_show_item, parent, false);
				holder.theme = (TextView) convertView.findViewById(R.id.theme);
				holder.addressTV = (TextView) convertView.findViewById(R.id.addressTV);
				holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
				holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.dain = (ImageView) convertView.findViewById(R.id.dain);
				holder.btn = (Button) convertView.findViewById(R.id.btn_query);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map1 = mList.get(position);
			holder.theme.setText(map1.get("theme"));
			holder.addressTV.setText(map1.get("address"));
			// This already holds the formatted date string built by the task, not the raw
			// milliseconds.
			holder.timeTV.setText(map1.get("datingTime"));

			// The image loader fetches the picture at the row's imageAddress and sets it on the
			// view asynchronously.
			ImageLoader.getInstance().displayImage(map1.get("imageAddress"), holder.image);

			// A new listener is attached on each bind, replacing the one left from the row this
			// view showed before it was recycled.
			holder.dain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> map = mList.get(position);
					String datId = map.get("datId");
					Intent i = new Intent(MyJoinActivity.this, DatingDetailActivity.class);
					i.putExtra("typeId", map.get("typeId"));
					i.putExtra("datId", datId);
					startActivity(i);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Loads one further page for pull-up: returns success when rows arrived, faile for an empty
	 * data array, and error for a non-200 status or any caught exception.
	 */
	class ShowCircleTask extends AsyncTask<String, Integer, String> {
		Bundle bd = new Bundle();
		int count = 0;
		/**
		 * Scratch values overwritten for each row; a missing key makes getString throw
		 * JSONException, which ends the page with error.
		 */
		String imageAddress = null;
		String theme = null;
		String address = null;
		String datingTime = null;
		String datId = null;
		String typeId = null;
		@Override
		protected String doInBackground(String... arg0) {

			String telPhone = arg0[0];
			String page = arg0[1];
			String pageSize = arg0[2];
			HttpClient hc = new DefaultHttpClient();
			// Same endpoint as ShowTask; only the page number differs between calls.
			HttpPost request = new HttpPost(RequestPath.MyJoinDatingNewPath);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			NameValuePair phonePair = new BasicNameValuePair("telPhone", telPhone);
			NameValuePair page1 = new BasicNameValuePair("page", page);
			NameValuePair pageSize1 = new BasicNameValuePair("pageSize", pageSize);
			nvps.add(phonePair);
			nvps.add(page1);
			nvps.add(pageSize1);
			try {
				// 說明執行的是setEntity方法
				HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
				request.setEntity(he);

				// 建立連接
				HttpResponse hp = hc.execute(request);
				if (hp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(hp.getEntity(), HTTP.UTF_8);

					JSONObject reply = (JSONObject) new JSONTokener(res).nextValue();
					// The reply must carry a top-level data array; if it is missing, getJSONArray
					// throws JSONException and the task returns error.
					dataArray = reply.getJSONArray("data");

					// An empty data array returns "faile", which onPostExecute reports as no more
					// content.
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							// Each element is turned back into text and parsed again as a
							// JSONObject before its fields are read.
							JSONObject json = (JSONObject) new JSONTokener(dataArray.get(i).toString()).nextValue();
							datId = json.getString("datId");
							imageAddress = json.getString("imageAddress");
							theme = json.getString("theme");
							address = json.getString("address");
							datingTime = json.getString("datingTime");
							typeId = json.getString("typeId");
							SimpleDateFormat formatter = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
							// datingTime is epoch milliseconds; for example 0 formats as 70年01月01日
							// 00:00:00 when the default time zone is UTC.
							String date = formatter.format(new Date(Long.parseLong(datingTime)));
							map = new HashMap<String, String>();
							map.put("datId", datId);
							map.put("imageAddress", imageAddress);
							map.put("theme", theme);
							map.put("address", address);
							map.put("datingTime", date);
							map.put("typeId", typeId);
							// Rows are staged in datas; data, which the adapter reads, is changed
							// only in onPostExecute on the UI thread.
							datas.add(map);
						}
						return "success";
					}
					return "faile";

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
				// The client is shut down on every path, including the returns inside the try
				// block.
				hc.getConnectionManager().shutdown();
			}
			return "error";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// Because page only moves on here, an empty or failed page is requested again on
				// the next pull.
				page++;
				data.addAll(datas);
				// adapter is normally the one created by ShowTask; it is created here if the
				// first page returned no rows.
				if (adapter == null) {
					adapter = new DetialAdapter(MyJoinActivity.this, data);
					list = mPullRefreshListView.getRefreshableView();
					list.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else if ("faile".equals(result)) {
				// The refresh indicator is completed on every path, so the list can be pulled
				// again.
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(MyJoinActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			} else {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(MyJoinActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Loads the first page at creation. It returns faile for an empty page, a non-200 status and
	 * every caught exception alike. In those cases no adapter is attached, and ShowCircleTask
	 * creates one on its first success.
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {
		Bundle bd = new Bundle();
		int count = 0;
		String imageAddress = null;
		String theme = null;
		String address = null;
		String datingTime = null;
		String datId = null;
		String typeId = null;
		@Override
		protected String doInBackground(String... arg0) {

			String telPhone = arg0[0];
			String page = arg0[1];
			String pageSize = arg0[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.MyJoinDatingNewPath);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			NameValuePair phonePair = new BasicNameValuePair("telPhone", telPhone);
			NameValuePair page1 = new BasicNameValuePair("page", page);
			NameValuePair pageSize1 = new BasicNameValuePair("pageSize", pageSize);
			nvps.add(phonePair);
			nvps.add(page1);
			nvps.add(pageSize1);
			try {
				// 說明執行的是setEntity方法
				HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
				request.setEntity(he);

				// 建立連接
				HttpResponse hp = hc.execute(request);
				if (hp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(hp.getEntity(), HTTP.UTF_8);

					JSONObject reply = (JSONObject) new JSONTokener(res).nextValue();
					dataArray = reply.getJSONArray("data");

					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {

							JSONObject json = (JSONObject) new JSONTokener(dataArray.get(i).toString()).nextValue();
							datId = json.getString("datId");
							imageAddress = json.getString("imageAddress");
							theme = json.getString("theme");
							address = json.getString("address");
							datingTime = json.getString("datingTime");
							typeId = json.getString("typeId");
							SimpleDateFormat formatter = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
							String date = formatter.format(new Date(Long.parseLong(datingTime)));
							map = new HashMap<String, String>();
							map.put("datId", datId);
							map.put("imageAddress", imageAddress);
							map.put("theme", theme);
							map.put("address", address);
							map.put("datingTime", date);
							map.put("typeId", typeId);
							// Rows go straight into data here because no adapter reads data until
							// onPostExecute attaches one.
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
				hc.getConnectionManager().shutdown();
			}
			return "faile";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// A new adapter over data replaces any earlier one; ShowCircleTask later reuses
				// this instance instead of creating its own.
				adapter = new DetialAdapter(MyJoinActivity.this, data);
				ListView actualListView = mPullRefreshListView.getRefreshableView();
				list = actualListView;
				list.setAdapter(adapter);
			} 
		}
	}
 
}
