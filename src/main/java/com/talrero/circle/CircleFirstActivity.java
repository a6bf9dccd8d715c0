/*
 * Shows a list of nearby users, filtered by sex, fetched from the server for the current location.
 * onCreate and each tap handled by changKind start a ShowTask with the longitude and latitude held
 * in BuyShopMainActivity and the current sex code. The task posts these values as a form and turns
 * each JSON row into a string map. On the UI thread it copies the rows into data1 and binds a new
 * DetialAdapter to the list. A finished task publishes its rows only if the sex it started with is
 * still current, so an older query cannot overwrite a newer filter.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrero.buy.BuyShopMainActivity;
import com.talrero.grzx.SimpleSendMessageActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

/**
 * 知己圈_第一个界面
 * @mark 主要：查询附近(周边)用户列表
 */
public class CircleFirstActivity extends Activity {

	// 列表：加载当前位置附近的用户列表
	ListView list;
	/**
	 * Null until the first successful query, which is why every clear in changKind checks it
	 * before notifying; each success replaces it with a new adapter over data1.
	 */
	DetialAdapter adapter;

	// 3个联合使用的文本框
	TextView manTV, womenTV, allTV;
	// sex:"0":男；"1":女；"2":男女一起搜
	String sex = "0";

	// 附近用户列表数据
	List<Map<String,String>> data1 = new ArrayList<Map<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jzj_circle_first);
		
		manTV=(TextView) findViewById(R.id.manTV);
		womenTV=(TextView) findViewById(R.id.womenTV);
		allTV=(TextView) findViewById(R.id.allTV);
		
		list=(ListView) findViewById(R.id.listView1);
		
		// The first query uses the default sex "0", and the coordinates are read from the static
		// fields at the moment of this call, not when the task runs.
		ShowTask showTask=new ShowTask();
		showTask.execute(BuyShopMainActivity.mLocationLng,BuyShopMainActivity.mLocationLat,sex);
	}

	/**
	 * Click handler for the refresh image and the three filter labels; refresh reruns the query
	 * with the current sex, and each filter case restyles the labels (orange text and background
	 * drawable on the chosen one, grey with no background on the other two) before querying.
	 */
	public void changKind(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			// Each new query first clears data1, so the old rows are not shown while it loads.
			data1.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			ShowTask refreshTask=new ShowTask();
			refreshTask.execute(BuyShopMainActivity.mLocationLng,BuyShopMainActivity.mLocationLat,sex);
			break;
		case R.id.allTV://全部
			allTV.setTextColor(Color.rgb(252, 115, 1));
			womenTV.setTextColor(Color.rgb(172, 172, 172));
			manTV.setTextColor(Color.rgb(172, 172, 172));
			allTV.setBackgroundResource(R.drawable.jzj_circle_first_bg);
			womenTV.setBackgroundResource(0);
			manTV.setBackgroundResource(0);
			// sex must be set before the task starts, because onPostExecute of every running task
			// compares its own code with this field to decide whether to publish.
			sex="2";//全部:2
			data1.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			ShowTask allTask=new ShowTask();
			allTask.execute(BuyShopMainActivity.mLocationLng,BuyShopMainActivity.mLocationLat,sex);
			break;
		case R.id.manTV://男
			allTV.setTextColor(Color.rgb(172, 172, 172));
			womenTV.setTextColor(Color.rgb(172, 172, 172));
			manTV.setTextColor(Color.rgb(252, 115, 1));
			manTV.setBackgroundResource(R.drawable.jzj_circle_first_bg);
			allTV.setBackgroundResource(0);
			womenTV.setBackgroundResource(0);
			sex="0";//男：0
			data1.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			ShowTask manTask=new ShowTask();
			manTask.execute(BuyShopMainActivity.mLocationLng,BuyShopMainActivity.mLocationLat,sex);
			break;
		case R.id.womenTV://女
			allTV.setTextColor(Color.rgb(172, 172, 172));
			womenTV.setTextColor(Color.rgb(252, 115, 1));
			manTV.setTextColor(Color.rgb(172, 172, 172));
			womenTV.setBackgroundResource(R.drawable.jzj_circle_first_bg);
			allTV.setBackgroundResource(0);
			manTV.setBackgroundResource(0);
			sex="1";//女：1
			data1.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			ShowTask womenTask=new ShowTask();
			womenTask.execute(BuyShopMainActivity.mLocationLng,BuyShopMainActivity.mLocationLat,sex);
			break;
		}
	}
	/**
	 * 关闭当前界面
	 * @param v
	 */
	public void close(View v) {
		finish();
	}

	/**
	 * 目标:每一个用户条目的UI显示
	 * @大致内容
	 * 1.用户名
	 * 2.头像
	 * 3.性别
	 * 4.距离
	 * 5.按钮：添加好友
	 */
	class DetialAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Keeps the list it is given, not a copy; the activity passes data1, so clearing data1 and
		 * notifying empties the visible rows.
		 */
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
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when the list has none to reuse, and its child views are
			// cached in a ViewHolder kept as the view's tag, so recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.jzj_first_item, parent, false);

				holder.userName = (TextView) convertView
						.findViewById(R.id.userName);// 用户名
				holder.qianTV = (TextView) convertView
						.findViewById(R.id.qianTV);// 签名
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);// 距离
				holder.image = (ImageView) convertView
						.findViewById(R.id.profile_image);// 用户头像
				holder.sex = (ImageView) convertView
						.findViewById(R.id.sex);// 用户性别
				holder.addFriend = (Button) convertView
						.findViewById(R.id.addFriend);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, String> map = mList.get(position);
			holder.userName.setText(map.get("userName"));
			holder.distance.setText(map.get("distance"));
			ImageLoader.getInstance().displayImage(map.get("headImg"),
					holder.image);
			// "0" shows the male icon and "1" the female icon; any other value, including a
			// missing key, clears the image so a recycled row does not keep the previous user's
			// icon.
			if ("0".equals(map.get("sex"))) {
				holder.sex.setImageResource(R.drawable.around_sex_man);
			} else if ("1".equals(map.get("sex"))) {
				holder.sex.setImageResource(R.drawable.around_sex_faman);
			} else {
				holder.sex.setImageDrawable(null);
			}
			// A new listener is set on every bind, replacing the one left from the view's previous
			// row, so the button acts on the map of this position.
			holder.addFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// userId comes from the map bound to this row.
					String friendId = map.get("userId"); // 添加为好友
					Intent intent = new Intent(mContext,SimpleSendMessageActivity.class);
					intent.putExtra("friendId", friendId);
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			TextView userName, qianTV, distance;
			ImageView image, sex;
			Button addFriend;
		}
	}
	/**
	 * 从服务器端，获取附近用户列表显示
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {

		JSONObject reply = null;
		Bundle bd = new Bundle();

		int count = 0;

		String userId = null;
		String userName = null;
		String headImg = null;
		String alias=null;
		String distance = null;
		String sex = null;
		String signature = null;
		String bangheadImg = null;
		String banguserId = null;

		JSONArray activityNearUserResultList;
		JSONArray nearUserResultList;

		/**
		 * Shared across rows, but a row's label reads it only when that row's distance is
		 * non-empty, which after the parse step means its own parse succeeded.
		 */
		double ress = 0;

		// rows of this query, handed to data1 on the UI thread
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		/**
		 * Set in doInBackground before any result exists; onPostExecute compares it with the
		 * activity's current sex.
		 */
		String reqSex = null;

		@Override
		protected String doInBackground(String... params) {
			// Parameters must be longitude, latitude and sex code in this order, as every execute
			// call in this class passes them.
			String lng = params[0];
			String lat = params[1];
			String sex = params[2];
			reqSex = sex;
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.noFriendPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair lngPair = new BasicNameValuePair("lng", lng);
			NameValuePair latPair = new BasicNameValuePair("lat", lat);
			NameValuePair sexPair = new BasicNameValuePair("sex", sex);
			parameters.add(lngPair);
			parameters.add(latPair);
			parameters.add(sexPair);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Only HTTP 200 is parsed; any other status, and every caught exception, falls
				// through to "faile" after the finally block has shut the client down.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener jsonParser = new JSONTokener(res);

					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					// getString throws JSONException when a row lacks any read key, which aborts
					// the whole list as "faile"; rows already collected are then never published.
					JSONArray data = jsonObject.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONTokener json1 = new JSONTokener(data.get(i).toString());
						JSONObject object = (JSONObject) json1.nextValue();
						
						String alias=object.getString("alias");
						String userId = object.getString("userId");
						String userName = object.getString("userName");
						String sexs = object.getString("sex");
						String headImg = object.getString("headImg");
						String distance = object.getString("distance");

						Map<String, String> map = new HashMap<String, String>();

						// Example: "0.35" gives ress 350.0 and the label "350米以内"; "1.2345" gives
						// 1234.5, cut to 1234 by the int cast; a value that does not parse is
						// blanked, so its row shows no distance.
						if (!"".equals(distance)) {
							try {
								ress = (Double.parseDouble(distance) * 1000);
							} catch (NumberFormatException e) {
								distance = "";
							}
						}

						// The alias is shown in place of userName unless nullSafeString2 turns it
						// into an empty string.
						if(!"".equals(NullFomat.nullSafeString2(alias))){
							map.put("userName", alias);
						}else{
							map.put("userName", userName);
						}
						map.put("userId", userId);
						map.put("sex", sexs);
						map.put("headImg", headImg);
						// an empty distance shows none (not the previous row's)
						map.put("distance", "".equals(distance) ? "" : (int) ress + "米以内");
						rows.add(map);
					}
					return "success";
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
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// If another filter was chosen meanwhile, data1 stays as changKind left it; two
			// finished tasks with the same code both pass, and the one finishing last fills the
			// list.
			if ("success".equals(s) && reqSex.equals(CircleFirstActivity.this.sex)) {
				data1.clear();
				data1.addAll(rows);
				adapter = new DetialAdapter(CircleFirstActivity.this, data1);
				list.setAdapter(adapter);
			}
		}
	}
}
