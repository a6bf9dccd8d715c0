/*
 * Shows the activities the current user started in a pull-up-to-load list. onCreate runs ShowTask
 * for page 1, ten rows per page. Each task POSTs userId, page and pageSize to myDatingNewPath,
 * turns each item of the reply's "data" array into a string map with a formatted time, and returns
 * "success" only when rows came back. ShowTask writes rows straight into data and binds
 * DetialAdapter to it. Each pull-up runs ShowCircleTask for the page held in page; it collects
 * rows in datas, and its onPostExecute appends them to data, advances page and refreshes the list.
 * Tapping a row's dain image opens DatingManageMainActivity with that row's fields, and newReplay
 * opens NewDatingMessageActivity.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.circle.dating.DatingManageMainActivity;
import com.talrero.circle.dating.NewDatingMessageActivity;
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

/**
 * 我发起的活动
 */
public class MyDatingActivity extends Activity
{
	/**
	 * Written by both tasks' background loops while they parse rows. The other row fields are
	 * task-local, but these two belong to the activity.
	 */
	String typeId, voteIsNoName;
	/** 已发布帖子列表 **/
	public static JSONArray files, zanList, commentList;
	public static UserInfo mUserInfo;
	/**
	 * Static, so it is shared across instances; each task overwrites it with the "data" array of
	 * its own reply.
	 */
	public static JSONArray dataArray = null;
	public static String res = null;
	/**
	 * A fresh HashMap is assigned for every parsed row, so each entry in data or datas is a
	 * separate map.
	 */
	Map<String, String> map;
	String rename, alias, headImg, infoContent, addTime, infoId, userName;
	String zanStr = "";
	public static String userId;
	DetialAdapter adapter;
	ListView list;
	/**
	 * The adapter keeps this exact list, so appending to it and calling notifyDataSetChanged
	 * updates the view without building a new adapter.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Staging buffer for one pull-up. It is cleared on the UI thread before the task starts,
	 * filled in the background, and merged into data in onPostExecute.
	 */
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	public static TextView newReplay;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Starts at 2 because onCreate already loads page 1 through ShowTask. Each pull-up requests
	 * the current value, which is incremented when that page returns rows, so the first pull asks
	 * for page 2 and the next for page 3.
	 */
	int page = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mydating_mydating);
		ShowTask task = new ShowTask();
		// Arguments go in the order doInBackground reads them: str[0] is userId, str[1] the page
		// and str[2] the page size.
		task.execute(MainActivity.userid, "1", "10");

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		newReplay = (TextView) findViewById(R.id.newReplay);

		// Only pulling from the end triggers a load, which is why onPullDownToRefresh is left
		// empty.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END); // 设置可以上拉；
		mPullRefreshListView.setSelected(true);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>()
		{
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{

				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// Clearing first keeps the previous page's rows from being merged into data a
				// second time.
				datas.clear();
				ShowCircleTask circleTask = new ShowCircleTask();
				circleTask.execute(MainActivity.userid, page + "", "10");
				// The page number advances in ShowCircleTask.onPostExecute, only when the request
				// returns rows.

			}

		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Any of these four type values makes newReplay visible. Nothing here hides it again, so
		// any other value leaves whatever visibility it already had.
		if ("4_1_1".equals(MainActivity.type))
		{
			newReplay.setVisibility(View.VISIBLE);
		}
		if ("4_1_2".equals(MainActivity.type))
		{
			newReplay.setVisibility(View.VISIBLE);
		}
		if ("4_3".equals(MainActivity.type))
		{
			newReplay.setVisibility(View.VISIBLE);
		}
		if ("4_4".equals(MainActivity.type))
		{
			newReplay.setVisibility(View.VISIBLE);
		}
		MobclickAgent.onPageStart("我发起的活动");
		MobclickAgent.onResume(this);
	}

	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("我发起的活动");
		MobclickAgent.onPause(this);
	}

	public void openNewReplay(View v)
	{
		Intent intent = new Intent(MyDatingActivity.this, NewDatingMessageActivity.class);
		startActivity(intent);
	}

	/**
	 * 活动列表适配器
	 */
	class DetialAdapter extends BaseAdapter
	{
		private List<Map<String, String>> mList;
		private Context mContext;

		/**
		 * 
		 * @param context
		 * @param data
		 *            显示的活动数据
		 */
		public DetialAdapter(Context context, List<Map<String, String>> data)
		{
			mContext = context;
			mList = data;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			// getItem and getItemId are not used for lookup; getView and the click handler read
			// rows from mList by position.
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder;
			// The row is inflated only once; its child views are cached in a ViewHolder on the
			// tag, and recycled rows reuse that holder.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_yue_show_item, parent, false);
				holder.theme = (TextView) convertView.findViewById(R.id.theme);
				holder.addressTV = (TextView) convertView.findViewById(R.id.addressTV);
				holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
				holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.dain = (ImageView) convertView.findViewById(R.id.dain);
				holder.touImage = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.addressImage = (ImageView) convertView.findViewById(R.id.addressImage);

				holder.btn = (Button) convertView.findViewById(R.id.btn_query);
				holder.addressLayout = (LinearLayout) convertView.findViewById(R.id.addressLayout);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();

			}
			Map<String, String> map = mList.get(position);

			holder.theme.setText(map.get("theme"));
			holder.timeTV.setText(map.get("datingTime"));
			// Rows whose typeId is "9" show vote mode instead of an address: a voteIsNoName of "1"
			// shows the anonymous label, and anything else the non-anonymous one. Both branches
			// set touImage visibility, the icon and the text, so a recycled row keeps nothing from
			// its previous row.
			if ("9".equals(map.get("typeId")))
			{
				holder.touImage.setVisibility(View.VISIBLE);
				holder.addressImage.setImageResource(R.drawable.jzj_circle_yue_ni);
				if ("1".equals(map.get("voteIsNoName")))
				{
					holder.addressTV.setText("匿名投票");
				}
				else
				{
					holder.addressTV.setText("不匿名投票");
				}
			}
			else
			{
				holder.touImage.setVisibility(View.GONE);
				holder.addressImage.setImageResource(R.drawable.jzj_circle_yue_address);

				holder.addressTV.setText(map.get("address"));
			}

			ImageLoader.getInstance().displayImage(map.get("imageAddress"), holder.image);

			// The listener is set again on every bind, replacing the one on a recycled view, so
			// the captured position always matches the row now shown.
			holder.dain.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The row is looked up again at click time through the captured position, then
					// its theme, datId, typeId and voteIsNoName are passed as extras.
					Map<String, String> map = mList.get(position);
					String theme = map.get("theme");
					String datId = map.get("datId");
					String typeId = map.get("typeId");
					String voteIsNoName = map.get("voteIsNoName");

					Intent intent = new Intent(MyDatingActivity.this, DatingManageMainActivity.class);
					intent.putExtra("voteIsNoName", voteIsNoName);
					intent.putExtra("typeId", typeId);
					intent.putExtra("theme", theme);
					intent.putExtra("datId", datId);
					startActivity(intent);

				}
			});

			return convertView;
		}

		public class ViewHolder
		{
			TextView theme, timeTV, addressTV;
			ImageView image, dain, addressImage, touImage;
			LinearLayout addressLayout;
			Button btn;
		}
	}

	/**
	 * 加载第一页活动
	 */
	class ShowTask extends AsyncTask<String, Integer, String>
	{
		Bundle bd = new Bundle();
		int count = 0;
		String imageAddress = null, theme = null, address = null, datingTime = null, datId = null;

		@Override
		protected String doInBackground(String... str)
		{
			String userid = str[0];
			String page = str[1];
			String pageSize = str[2];
			// A new client is made for each task, and the finally block shuts it down whether the
			// request succeeds or throws.
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.myDatingNewPath);
			List<NameValuePair> ll = new ArrayList<NameValuePair>();
			NameValuePair a1 = new BasicNameValuePair("userId", userid);
			NameValuePair a2 = new BasicNameValuePair("page", page);
			NameValuePair a3 = new BasicNameValuePair("pageSize", pageSize);
			ll.add(a1);
			ll.add(a2);
			ll.add(a3);
			try
			{
				HttpEntity entity = new UrlEncodedFormEntity(ll, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse hr = hc.execute(request);
				// A status other than 200 throws nothing; it falls through to return "faile".
				if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					res = EntityUtils.toString(hr.getEntity(), HTTP.UTF_8);
					JSONTokener jsonParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					// If "data" is missing or is not an array, getJSONArray throws JSONException,
					// which is caught and leads to "faile".
					dataArray = jsonObject.getJSONArray("data");
					// An empty array also returns "faile", so onPostExecute attaches no adapter
					// for an empty first page.
					if (dataArray.length() > 0)
					{
						for (int i = 0; i < dataArray.length(); i++)
						{
							JSONTokener jsonParser1 = new JSONTokener(dataArray.get(i).toString());
							JSONObject jsonObject1 = (JSONObject) jsonParser1.nextValue();

							typeId = jsonObject1.getString("typeId");
							datId = jsonObject1.getString("datId");
							imageAddress = jsonObject1.getString("imageAddress");
							theme = jsonObject1.getString("theme");
							address = jsonObject1.getString("address");
							datingTime = jsonObject1.getString("datingTime");
							voteIsNoName = jsonObject1.getString("voteIsNoName");
							SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
							// datingTime must be a decimal millisecond timestamp. It is formatted
							// in the device's default time zone as a two-digit year, month, day
							// and 24-hour time.
							String date = sdf.format(new Date(Long.parseLong(datingTime)));
							map = new HashMap<String, String>();
							map.put("typeId", typeId);
							map.put("datId", datId);
							map.put("imageAddress", imageAddress);
							map.put("theme", theme);
							map.put("address", address);
							map.put("datingTime", date);
							map.put("voteIsNoName", voteIsNoName);
							// This task adds straight to data because the adapter does not exist
							// yet; onPostExecute creates it afterwards.
							data.add(map);
						}
						return "success";

					}

				}

			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			finally
			{
				hc.getConnectionManager().shutdown();
			}

			return "faile";

		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if ("success".equals(result))
			{
				adapter = new DetialAdapter(MyDatingActivity.this, data);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
			}
		}
	}

	/**
	 * 上拉加载更多活动
	 */
	class ShowCircleTask extends AsyncTask<String, Integer, String>
	{
		Bundle bd = new Bundle();
		int count = 0;
		String imageAddress = null, theme = null, address = null, datingTime = null, datId = null;

		@Override
		protected String doInBackground(String... str)
		{
			String userid = str[0];
			String page = str[1];
			String pageSize = str[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.myDatingNewPath);
			List<NameValuePair> ll = new ArrayList<NameValuePair>();
			NameValuePair a1 = new BasicNameValuePair("userId", userid);
			NameValuePair a2 = new BasicNameValuePair("page", page);
			NameValuePair a3 = new BasicNameValuePair("pageSize", pageSize);

			ll.add(a1);
			ll.add(a2);
			ll.add(a3);
			try
			{
				HttpEntity entity = new UrlEncodedFormEntity(ll, HTTP.UTF_8);
				request.setEntity(entity);

				HttpResponse hr = hc.execute(request);

				if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					res = EntityUtils.toString(hr.getEntity(), HTTP.UTF_8);

					JSONTokener jsonParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					dataArray = jsonObject.getJSONArray("data");

					if (dataArray.length() > 0)
					{
						for (int i = 0; i < dataArray.length(); i++)
						{

							JSONTokener jsonParser1 = new JSONTokener(dataArray.get(i).toString());
							JSONObject jsonObject1 = (JSONObject) jsonParser1.nextValue();
							typeId = jsonObject1.getString("typeId");
							datId = jsonObject1.getString("datId");
							imageAddress = jsonObject1.getString("imageAddress");
							theme = jsonObject1.getString("theme");
							address = jsonObject1.getString("address");
							datingTime = jsonObject1.getString("datingTime");
							voteIsNoName = jsonObject1.getString("voteIsNoName");
							SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
							String date = sdf.format(new Date(Long.parseLong(datingTime)));
							map = new HashMap<String, String>();
							map.put("typeId", typeId);
							map.put("datId", datId);

							map.put("imageAddress", imageAddress);
							map.put("theme", theme);
							map.put("address", address);
							map.put("datingTime", date);
							
							map.put("voteIsNoName", voteIsNoName);
							// Pulled rows go into datas rather than data, because data is already
							// shown by the adapter; the merge happens on the UI thread in
							// onPostExecute.
							datas.add(map);
						}
						return "success";

					}

				}

			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			finally
			{
				hc.getConnectionManager().shutdown();
			}

			return "faile";

		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if ("success".equals(result))
			{
				// Example: after a full first page of 10 rows, a pull with page = 2 that returns
				// 10 rows grows data to 20 and sets page to 3.
				data.addAll(datas);
				page = page + 1;
				// The adapter is still null when ShowTask failed or got no rows; in that case the
				// first successful pull-up binds the list.
				if (adapter == null)
				{
					adapter = new DetialAdapter(MyDatingActivity.this, data);
					list = mPullRefreshListView.getRefreshableView();
					list.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// onRefreshComplete is called in both branches to end the pull-to-load state.
				mPullRefreshListView.onRefreshComplete();
			}
			else
			{
				mPullRefreshListView.onRefreshComplete();
				// Any failure, network or parse included, shows the no-more-content toast. page
				// does not advance, so the next pull asks for the same page again.
				Toast.makeText(MyDatingActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void back(View v)
	{
		this.finish();
	}

}
