/*
 * A Fragment that shows a header of shortcut tiles above a pull-up list of dating entries, fetched
 * page by page by HTTP POST with the device's longitude and latitude. onActivityCreated attaches
 * the header and the adapter, then starts ShowTask for page 1. Each pull-up increments page and
 * starts ShowCircleTask for the next page. Both tasks parse the JSON "data" array into string maps
 * off the main thread, and their onPostExecute appends those maps to data before DetialAdapter
 * redraws. onResume reloads the stored login values into static fields and sets the header badges
 * from MainActivity, and onClick sends some tiles to LoginActivity when userid is empty.
 */
package com.talrero.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.chajiujiademo.BarSearchActivity;
import com.talrero.chajiujiademo.MapLocationActivity;
import com.talrero.circle.CircleActivity;
import com.talrero.circle.DrinkCeActivity;
import com.talrero.circle.around.AroundFriendNewActivity;
import com.talrero.circle.dating.AddDatingKindActivity;
import com.talrero.circle.dating.DatingDetailActivity;
import com.talrero.circle.dating.MoreDatingActivity;
import com.talrero.circle.shake.ShakeNewActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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

/**
 * Implements OnClickListener itself, so a single switch in onClick handles the openDating button
 * in the fragment layout and every tile in the list header.
 */
public class JzjActivity extends Fragment implements View.OnClickListener {
	private SharedPreferences sp = null;
	/**
	 * Static copies of the "isLogin" preferences, overwritten in onResume; an empty string, which
	 * is the getString default, means nothing is stored, and onClick treats an empty userid as
	 * logged out.
	 */
	public static String username = null;
	public static String userid = null;
	public static String headimg = null;
	public static String alias = null;
	public static String backImageId = null;
	public static String uploadBackImage = null;
	public static boolean isCircle = false;

	RelativeLayout re_weixin,aroundLayout,shakeLayout,barLayout,daiLayout,drinkLayout,ceLayout,playLayout;
	DetialAdapter adapter;
	Map<String, String> map;
	ListView list;
	/**
	 * Last requested page. ShowTask loads page 1, and each pull-up increments this value before
	 * ShowCircleTask asks for it.
	 */
	int page = 1;
	/**
	 * Raw body of the latest HTTP 200 response, written from the background thread of whichever
	 * task finished last.
	 */
	public static String res = null;
	JSONArray dataArray = null;
	JSONObject jsonRes = null;
	Bundle bd = new Bundle();
	/**
	 * Backing list shared with DetialAdapter. Only onPostExecute appends to it, on the main
	 * thread, and onDestroy sets it to null, which both tasks check.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	DisplayImageOptions options;
	protected ImageLoader imageLoader1 = ImageLoader.getInstance();
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Static header views assigned in getheadView and read in onResume; the lifecycle runs
	 * onActivityCreated before the first onResume, so they are set by then.
	 */
	public static TextView tui01;
	public static TextView openDating;
	public static TextView moreDating;
	public static ImageView tuiDian01;
	public static ImageView tuiHeadImage;
	protected ImageLoader imageLoader2 = ImageLoader.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_jzj, container, false);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.commentlist);
		// openDating belongs to the fragment layout rather than the header, so it is wired here,
		// while the header tiles are wired in getheadView.
		openDating = (TextView) view.findViewById(R.id.openDating);
		openDating.setOnClickListener(this);
		return view;
	}
	/**
	 * Inflates the header that sits above the dating rows, keeps its badge views in static fields
	 * and routes every tile's click to onClick.
	 */
	private View getheadView() {
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_jzj_head, null);
		
		tui01 = (TextView) headView.findViewById(R.id.tui01);
		moreDating = (TextView) headView.findViewById(R.id.moreDating);
		
		tuiDian01 = (ImageView) headView.findViewById(R.id.tuiDian01);
		tuiHeadImage = (ImageView) headView.findViewById(R.id.tuiHeadImage);
		
		re_weixin = (RelativeLayout) headView.findViewById(R.id.re_weixin);
		shakeLayout = (RelativeLayout) headView.findViewById(R.id.shakeLayout);
		aroundLayout = (RelativeLayout) headView.findViewById(R.id.aroundLayout);
		barLayout = (RelativeLayout) headView.findViewById(R.id.barLayout);
		daiLayout = (RelativeLayout) headView.findViewById(R.id.daiLayout);
		drinkLayout = (RelativeLayout) headView.findViewById(R.id.drinkLayout);
		ceLayout = (RelativeLayout) headView.findViewById(R.id.ceLayout);
		playLayout = (RelativeLayout) headView.findViewById(R.id.playLayout);
		
		re_weixin.setOnClickListener(this);
		shakeLayout.setOnClickListener(this);
		aroundLayout.setOnClickListener(this);
		barLayout.setOnClickListener(this);
		daiLayout.setOnClickListener(this);
		drinkLayout.setOnClickListener(this);
		ceLayout.setOnClickListener(this);
		playLayout.setOnClickListener(this);
		
		moreDating.setOnClickListener(this);
		return headView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter holds a reference to data itself, so later addAll calls become visible after
		// notifyDataSetChanged without creating a new adapter.
		adapter = new DetialAdapter(getActivity(), data);
		list = mPullRefreshListView.getRefreshableView();
		// The header is added before setAdapter, which older platform versions require. ListView
		// then wraps the adapter, so the positions passed to getView still index data from 0.
		list.addHeaderView(getheadView());
		list.setAdapter(adapter);

		// First page: page "1" with size "10". Longitude comes before latitude because both tasks
		// read params[0] as lng and params[1] as lat.
		ShowTask st = new ShowTask();
		st.execute(new String[] { BuyShopMainActivity.mLocationLng,
				BuyShopMainActivity.mLocationLat, "1", "10" });

		/*
		 * pullrefreshview上拉加载
		 */
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// With PULL_FROM_END only pulling up at the bottom of the list is offered, so
		// onPullUpToRefresh is the callback that loads data.
		mPullRefreshListView.setSelected(true);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
					
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("释放开始加载");

				page++;// 每次上拉加载，页码自+1

				// Example: after the first load page is 1, so this pull asks for page 2. An
				// "error" result sets page back to 1, and the next pull asks for 2 again. A
				// "faile" result leaves page at 2, and the next pull asks for 3.
				ShowCircleTask sct = new ShowCircleTask();
				sct.execute(new String[] { BuyShopMainActivity.mLocationLng,
						BuyShopMainActivity.mLocationLat, page + "", "10" });
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reread on every resume, so a login or logout done on another screen reaches the static
		// fields before onClick checks userid.
		sp = getActivity().getSharedPreferences("isLogin",
				Context.MODE_PRIVATE);
		username = sp.getString("username", "");
		userid = sp.getString("userid", "");
		headimg = sp.getString("headimg", "");
		alias = sp.getString("alias", "");
		backImageId = sp.getString("backImageId", "");
		uploadBackImage = sp.getString("uploadBackImage", "");
		// The count badge is set first. The "2_0" block below runs after it and hides tui01 again,
		// so commentCount 3 with type "2_0" shows the dot rather than the number 3.
		if(MainActivity.commentCount > 0){
			tui01.setVisibility(View.VISIBLE);
			tui01.setText(""+MainActivity.commentCount);
		}else{
			tui01.setVisibility(View.GONE);
		}
		
		if("2_0".equals(MainActivity.type)){
			tui01.setVisibility(View.GONE);
			tuiDian01.setVisibility(View.VISIBLE);
			// The avatar appears only when MainActivity.headimge is non-empty. INVISIBLE, unlike
			// GONE, keeps the view's space in the header layout.
			if(!"".equals(MainActivity.headimge)){
				tuiHeadImage.setVisibility(View.VISIBLE);
				imageLoader1.displayImage(MainActivity.headimge, tuiHeadImage, options);
			}else{
				tuiHeadImage.setVisibility(View.INVISIBLE);
			}
		}else{
			tuiDian01.setVisibility(View.GONE);
		}
		
		// Paired with onPageEnd in onPause under the same page name, so each visible period counts
		// as one page view.
		MobclickAgent.onPageStart("朋友圈页面");

	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("朋友圈页面");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// After the lists are cleared and nulled, a task still running returns early through its
		// data == null check in onPostExecute.
		data.clear();
		datas.clear();
		data = null;
		datas = null;
		System.gc();
	}
	
	/**
	 * Rows are read directly from mList by position. getItem and getItemId return fixed values, so
	 * nothing here looks rows up through them.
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The ViewHolder caches the row's child views on the recycled convertView through
			// setTag, so findViewById runs only when a row is first inflated.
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = mList.get(position);

			holder.theme.setText(map.get("theme"));
			holder.addressTV.setText(map.get("address"));
			holder.timeTV.setText(map.get("datingTime"));
			imageLoader2.displayImage(map.get("imageAddress"), holder.image,
					options);

			// A new listener is set on every bind, so a recycled row opens the entry for its
			// current position and not the one it was first built for. Only the dain image
			// responds to clicks, not the whole row.
			holder.dain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> map = mList.get(position);
					String datId = map.get("datId");
					Intent intent = new Intent(getActivity(),
							DatingDetailActivity.class);
					// DatingDetailActivity receives typeId and datId as string extras.
					intent.putExtra("typeId", map.get("typeId"));
					intent.putExtra("datId", datId);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			TextView theme, addressTV, timeTV;
			ImageView image, dain;
		}
	}
	
	/**
	 * Loads a later page for pull-up. Entries are gathered into the task's own items off the main thread and only
	 * merged into data in onPostExecute.
	 */
	class ShowCircleTask extends AsyncTask<String, Integer, String> {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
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
		String typeId = null;

		@Override
		protected String doInBackground(String... params) {

			// params must hold four strings in the order lng, lat, page, pageSize, as built in
			// onActivityCreated and in the pull-up listener.
			String lng = params[0];
			String lat = params[1];
			String page = params[2];
			String pageSize = params[3];

			// 创建HttpClient对象
			HttpClient hc = new DefaultHttpClient();
			// POST方式
			HttpPost request = new HttpPost(RequestPath.aroundDatingPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("lng", lng);
			NameValuePair nameValuePairs1 = new BasicNameValuePair("lat", lat);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("page", page);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("pageSize",
					pageSize);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs1);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			HttpEntity entity;
			try {
				// Sends the four pairs as a URL-encoded form body in UTF-8.
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Only HTTP 200 is parsed. Any other status skips to the final "faile" return.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObject = (JSONObject) new JSONTokener(res)
							.nextValue();
					// getJSONArray throws JSONException when "data" is missing or is not an array,
					// and the catch below turns that into "error".
					dataArray = jsonObject.getJSONArray("data");
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							// Each element is reparsed from its string form. A missing key makes
							// getString throw JSONException, so one bad entry drops the whole
							// page.
							JSONObject curItem = (JSONObject) new JSONTokener(dataArray.get(
									i).toString()).nextValue();
							datId = curItem.getString("datId");
							imageAddress = curItem.getString("imageAddress");
							theme = curItem.getString("theme");
							address = curItem.getString("address");
							province = curItem.getString("province");
							city = curItem.getString("city");
							district = curItem.getString("district");
							datingTime = curItem.getString("datingTime");
							typeId = curItem.getString("typeId");
							// datingTime is read as epoch milliseconds and formatted with a
							// two-digit year in the device's default time zone. Long.parseLong
							// throws the unchecked NumberFormatException for non-numeric text, and
							// that type is not among the catch clauses below.
							SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
							String datingTimes = sdf.format(new Date(Long
									.parseLong(datingTime)));
							// A fresh HashMap is made for each entry, so every row in items keeps
							// its own values even though the map field is shared with the
							// fragment.
							map = new HashMap<String, String>();
							map.put("datId", datId);
							map.put("imageAddress", imageAddress);
							map.put("theme", theme);
							// Joined with no separators: province "P", city "C", district "D" and
							// address "A" give "PCDA".
							map.put("address", province + city + district
									+ address);
							map.put("datingTime", datingTimes);
							map.put("typeId", typeId);
							items.add(map);
						}
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return "error";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return "error";
			} catch (IOException e) {
				e.printStackTrace();
				return "error";
			} catch (JSONException e) {
				e.printStackTrace();
				return "error";
			} finally {
				// Runs on every path, including the returns inside try and catch, so each task
				// shuts down the client it created.
				hc.getConnectionManager().shutdown();
			}
			// An empty page or a status other than 200 ends here. Entries gathered by this task
			// are discarded with it.
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// data is null only after onDestroy, and returning here leaves the destroyed
			// fragment's views untouched.
			if (data == null) return;
			if ("success".equals(result)) {
				data.addAll(items);
				// 已加入列表的新页不再保留，避免下一页重复添加
				datas.clear();
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else if ("error".equals(result)) {
				// Undoes the increment made in onPullUpToRefresh, so a retry asks for the same
				// page.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			} else {
				// "faile" covers an empty page and non-200 replies. page keeps its incremented
				// value here.
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the first page, gathered like ShowCircleTask's pages (the adapter's list changes only on
	 * the main thread).
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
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
		String typeId = null;

		@Override
		protected String doInBackground(String... params) {

			// Same request and parsing as ShowCircleTask. Only the way failures are reported
			// differs.
			String lng = params[0];
			String lat = params[1];
			String page = params[2];
			String pageSize = params[3];

			// 创建HttpClient对象
			HttpClient hc = new DefaultHttpClient();
			// POST方式
			HttpPost request = new HttpPost(RequestPath.aroundDatingPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("lng", lng);
			NameValuePair nameValuePairs1 = new BasicNameValuePair("lat", lat);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("page", page);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("pageSize",
					pageSize);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs1);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObject = (JSONObject) new JSONTokener(res)
							.nextValue();
					dataArray = jsonObject.getJSONArray("data");
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject curItem = (JSONObject) new JSONTokener(dataArray.get(
									i).toString()).nextValue();
							datId = curItem.getString("datId");
							imageAddress = curItem.getString("imageAddress");
							theme = curItem.getString("theme");
							address = curItem.getString("address");
							province = curItem.getString("province");
							city = curItem.getString("city");
							district = curItem.getString("district");
							datingTime = curItem.getString("datingTime");
							typeId = curItem.getString("typeId");
							SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
							String datingTimes = sdf.format(new Date(Long
									.parseLong(datingTime)));
							map = new HashMap<String, String>();
							map.put("datId", datId);
							map.put("imageAddress", imageAddress);
							map.put("theme", theme);
							map.put("address", province + city + district
									+ address);
							map.put("datingTime", datingTimes);
							map.put("typeId", typeId);
							// Gathered into this task's items off the main thread; onPostExecute moves them into
							// the adapter's data on the main thread before notifyDataSetChanged.
							items.add(map);
						}
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e1) {
				// Unlike ShowCircleTask, these catch blocks do not return "error", so every
				// failure falls through to "faile" after the finally block.
				e1.printStackTrace();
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
			if (data == null) return;
			// Only success is handled. On failure the list stays empty with no message, and page
			// stays 1, so the first pull-up asks for page 2.
			if ("success".equals(result)) {
				data.addAll(items);
				datas.clear();
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		// Shake, openDating, re_weixin, around and play require a non-empty userid and otherwise
		// open LoginActivity. The remaining tiles open their screen directly.
		switch (v.getId()) {
		case R.id.shakeLayout:
			// Rereads userid from preferences rather than relying on the copy taken in onResume.
			sp = getActivity().getSharedPreferences("isLogin",Context.MODE_PRIVATE);
			userid = sp.getString("userid", "");
			if ("".equals(userid)) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			} else {
				Intent intent = new Intent(getActivity(),ShakeNewActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.openDating:
			sp = getActivity().getSharedPreferences("isLogin",Context.MODE_PRIVATE);
			userid = sp.getString("userid", "");
			if ("".equals(userid)) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			} else {
				Intent intent = new Intent(getActivity(),AddDatingKindActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.re_weixin:
			// This case checks the static userid as last set by onResume or by an earlier click,
			// without rereading preferences.
			if ("".equals(userid)) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			} else {
				Intent intent = new Intent(getActivity(),CircleActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.aroundLayout:
			sp = getActivity().getSharedPreferences("isLogin",Context.MODE_PRIVATE);
			userid = sp.getString("userid", "");
			if ("".equals(userid)) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			} else {
				Intent intent = new Intent(getActivity(),AroundFriendNewActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.barLayout:
			Intent in = new Intent(getActivity(), BarSearchActivity.class);
			startActivity(in);
			break;
		case R.id.daiLayout:
			// WebViewActivity receives its page title and url as string extras.
			Intent it = new Intent(getActivity(), WebViewActivity.class);
			it.putExtra("title", "找代驾");
			it.putExtra("url", "http://h5.edaijia.cn/app/index.html");
			startActivity(it);
			break;
		case R.id.drinkLayout:
			Intent ins = new Intent(getActivity(), MapLocationActivity.class);
			startActivity(ins);
			break;
		case R.id.ceLayout:
			Intent instas = new Intent(getActivity(), DrinkCeActivity.class);
			startActivity(instas);
			break;
		case R.id.playLayout:
			// Opens the same AddDatingKindActivity as the openDating button, behind the same login
			// check.
			sp = getActivity().getSharedPreferences("isLogin",Context.MODE_PRIVATE);
			userid = sp.getString("userid", "");
			if ("".equals(userid)) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			} else {
				Intent intent = new Intent(getActivity(),AddDatingKindActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.moreDating:
			Intent inst = new Intent(getActivity(), MoreDatingActivity.class);
			startActivity(inst);
			break;
		}
	}
}
