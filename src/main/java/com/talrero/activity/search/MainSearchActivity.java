/*
 * Runs an in-app search for one of four kinds, picked by the "kind" intent extra: products
 * ("prduct"), shops, dating posts or friends. search() reads the typed text, resets the shared
 * list and page, and starts a worker thread running that kind's first-page runnable. The runnable
 * posts to the server through CommantUtil.uploadSubmit, turns the "data" array into string maps in
 * datas, and signals messageHandler, which updates the list on the UI thread. A pull-up gesture
 * fetches the next page into datas2, which the handler then appends to datas. Product rows that
 * are not buyable start MyTask, which looks up the barcode's price and opens one of four result
 * screens based on the fields returned.
 */
package com.talrero.activity.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.JccActivity;
import com.talrero.activity.MainActivity;
import com.talrero.buy.ShopMsgMainActivity;
import com.talrero.buy.ShopProductDetailActivity;
import com.talrero.circle.dating.DatingDetailActivity;
import com.talrero.circle.dating.DatingTouDetailActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultHaveACCActivity;
import com.talrero.sao.CaptureResultNoPriceActivity;
import com.talrero.sao.CaptureResultNoProductActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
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
 * The activity holds the state that the worker threads and the UI thread share: content, kind,
 * page and the two result lists. It reads that state without locks and relies on each request
 * being started by a user action.
 */
public class MainSearchActivity extends Activity {
	
	/**
	 * In onCreate its mode is set to PULL_FROM_END, so only pulling up past the last row starts a
	 * page load.
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * These are the rows the adapter shows. search() replaces this list with a new one, not
	 * clear(), and the first-page runnables add into whichever list the field refers to when they
	 * run. The adapter built on message 1 is bound to that list.
	 */
	List<Map<String, String>> datas =new ArrayList<Map<String,String>>();
	/**
	 * This buffer holds one extra page. It is cleared before each pull-up, filled by the paging
	 * runnables and copied into datas by the handler on message 2.
	 */
	List<Map<String, String>> datas2 =new ArrayList<Map<String,String>>();
	/**
	 * This is the one-based number of the last page requested. search() resets it to 1, a pull-up
	 * raises it before the request, and message 5 lowers it again. For example, after a search
	 * page is 1, a pull-up makes it 2, and if that request throws it falls back to 1, so the next
	 * pull asks for page 2 again.
	 */
	int page = 1;
	/**
	 * Fetches the first page of dating posts on a worker thread. It always asks for page "1" and
	 * does not read the page field.
	 */
	Runnable getDtaing = new Runnable() {

		@Override
		public void run() {
			// The user id comes from the "isLogin" preferences. When that is empty it falls back
			// to the value stored under "9random" in the "random" preferences, and both default to
			// "" when missing.
			SharedPreferences sp = getSharedPreferences("isLogin", MODE_PRIVATE);
			String userid = sp.getString("userid", "");
			Map<String, String> map = new HashMap<String, String>();
			map.put("condition", content);
			if (!"".equals(userid)) {
				map.put("userId", userid);
			} else {
				sp = getSharedPreferences("random", MODE_PRIVATE);
				String userId = sp.getString("9random", "");
				map.put("userId", userId);
			}
			// The first-page runnables always request page 1 with 10 items. Later pages come from
			// the paging runnables, which send the page field instead.
			map.put("page", "1");
			map.put("pageSize", "10");
			String result;
			try {
				// This is a blocking network call. That is why every runnable is started on its
				// own Thread: Android does not allow network access on the main thread.
				result = CommantUtil.uploadSubmit(RequestPath.searchDating,
						map, new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				// getJSONArray throws if "data" is missing or is not an array. Every exception is
				// caught below and only printed; this first-page runnable sends no message, so the
				// screen keeps whatever it showed before.
				JSONArray data = jsonObject.getJSONArray("data");
				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						// Each element is turned back into text and parsed again. If an element is
						// not a JSON object, the cast throws and the catch below ends the whole
						// loop.
						JSONTokener cp = new JSONTokener(data.get(i).toString());
						JSONObject jsonObject2 = (JSONObject) cp.nextValue();
						String datId = jsonObject2.getString("datId");
						String imageAddress = jsonObject2
								.getString("imageAddress");
						String theme = jsonObject2.getString("theme");
						String address = jsonObject2.getString("address");
						String province = jsonObject2.getString("province");
						String city = jsonObject2.getString("city");
						String district = jsonObject2.getString("district");
						String datingTime = jsonObject2
								.getString("datingTime");
						String addDateTime = jsonObject2
								.getString("addDateTime");
						String typeId = jsonObject2.getString("typeId");
						String voteIsNoName = jsonObject2
								.getString("voteIsNoName");

						// datingTime and addDateTime are epoch milliseconds held as strings.
						// Long.parseLong throws on any non-numeric value, which also ends the
						// loop. The pattern gives a two-digit year and a two-digit month and day,
						// each followed by the 年, 月 or 日 marker, then 24-hour time with seconds.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yy年MM月dd日 HH:mm:ss");
						String date = sdf.format(new Date(Long
								.parseLong(datingTime)));
						sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
						String date2 = sdf.format(new Date(Long
								.parseLong(addDateTime)));

						Map<String, String> info = new HashMap<String, String>();
						info.put("datId", datId);
						info.put("imageAddress", imageAddress);
						info.put("theme", theme);
						// The four address parts are joined with no separator, in the order
						// province, city, district, street.
						info.put("address", province + city + district
								+ address);
						// "time" holds the dating time and "addTime" the creation time. The
						// adapter shows addTime in place of time only for typeId 8.
						info.put("time", date);
						info.put("typeId", typeId);
						info.put("voteIsNoName", voteIsNoName);
						info.put("addTime", date2);

						datas.add(info);
					}
					// arg1 1 makes the handler build a new adapter over datas and show the list.
					// It is sent only after every element has been parsed.
					Message msg = new Message();
					msg.arg1 = 1;
					messageHandler.sendMessage(msg);
				}else {
					// An empty data array sends arg1 4, which hides the list and shows the
					// empty-result image.
					Message msg = new Message();
					msg.arg1 = 4;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Fetches the first page of products. No user id is sent for this kind.
	 */
	Runnable getProduct = new Runnable() {

		@Override
		public void run() {

			Map<String, String> map = new HashMap<String, String>();
			map.put("condition", content);
			map.put("page", "1");
			map.put("pageSize", "10");
			String result;
			try {
				result = CommantUtil.uploadSubmit(RequestPath.searchProduct,
						map, new ArrayList<>());
				// Logs the raw server response under the tag "TTT".
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				if (data.length() > 0) {

					for (int index = 0; index < data.length(); index++) {

						JSONTokener commentsP = new JSONTokener(data
								.get(index).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();

						String productId = json.getString("productId");
						String productName = json.getString("productName");
						String productImage = json.getString("productImage");
						// type decides how the row behaves. The value "1" shows a buy button; any
						// other value makes the whole row start a barcode price lookup through
						// MyTask.
						String type = json.getString("type");
						String barCode = json.getString("barCode");

						Map<String, String> info = new HashMap<String, String>();
						info.put("productId", productId);
						info.put("productName", productName);
						info.put("productImage", productImage);
						info.put("type", type);
						info.put("barCode", barCode);

						datas.add(info);
					}
					Message msg = new Message();
					msg.arg1 = 1;
					messageHandler.sendMessage(msg);
				}else {

					Message msg = new Message();
					msg.arg1 = 4;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Fetches the first page of users. Only the logged-in id is sent, with no fallback to the
	 * random id, so the id is "" when no one is logged in.
	 */
	Runnable getFriend = new Runnable() {

		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("isLogin", MODE_PRIVATE);
			String userid = sp.getString("userid", "");
			Map<String, String> map = new HashMap<String, String>();
			map.put("condition", content);
			map.put("userId", userid);
			map.put("page", "1");
			map.put("pageSize", "10");
			String result;
			try {
				result = CommantUtil.uploadSubmit(RequestPath.searchFriend,
						map, new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				if (data.length() > 0) {

					for (int index = 0; index < data.length(); index++) {

						JSONTokener commentsP = new JSONTokener(data
								.get(index).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();

						String userId = json.getString("userId");
						String userName = json.getString("userName");
						String alias = json.getString("alias");
						String headImg = json.getString("headImg");

						Map<String, String> info = new HashMap<String, String>();
						info.put("userId", userId);
						// The alias becomes the display name unless NullFomat.nullSafeString2
						// reduces it to an empty string; in that case userName is used. The
						// adapter reads only the "userName" key.
						if (!"".equals(NullFomat.nullSafeString2(alias))) {
							info.put("userName", alias);
						} else {
							info.put("userName", userName);
						}
						info.put("headImg", headImg);

						datas.add(info);

					}

					Message msg = new Message();
					msg.arg1 = 1;
					messageHandler.sendMessage(msg);

				}else {
					Message msg = new Message();
					msg.arg1 = 4;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Fetches the first page of shops. It sends the static longitude and latitude held by
	 * JccActivity; the server returns a distance that the adapter parses as a float.
	 */
	Runnable getShop = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("condition", content);
			map.put("lng", JccActivity.longitude);
			map.put("lat", JccActivity.latitude);
			map.put("page", "1");
			map.put("pageSize", "10");
			String result;
			try {
				result = CommantUtil.uploadSubmit(RequestPath.searchShop, map,
						new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				if (data.length() > 0) {

					for (int index = 0; index < data.length(); index++) {

						JSONTokener commentsP = new JSONTokener(data
								.get(index).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();

						String shopId = json.getString("shopId");
						String shopName = json.getString("shopName");
						String headImage = json.getString("headImage");
						// distance is stored as the server's text. The adapter later rounds it to
						// two decimals for display.
						String distance = json.getString("distance");

						Map<String, String> info = new HashMap<String, String>();
						info.put("shopId", shopId);
						info.put("shopName", shopName);
						info.put("headImage", headImage);
						info.put("distance", distance);

						datas.add(info);

					}

					Message msg = new Message();
					msg.arg1 = 1;
					messageHandler.sendMessage(msg);

				}else {
					Message msg = new Message();
					msg.arg1 = 4;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Works like getDtaing but requests the current page and collects rows into datas2. It sends
	 * arg1 2 when rows arrive, 3 when the page is empty and 5 when anything throws.
	 */
	Runnable getDtaing2 = new Runnable() {

		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("isLogin", MODE_PRIVATE);
			String userid = sp.getString("userid", "");
			Map<String, String> map = new HashMap<String, String>();
			map.put("condition", content);
			if (!"".equals(userid)) {
				map.put("userId", userid);
			} else {
				sp = getSharedPreferences("random", MODE_PRIVATE);
				String userId = sp.getString("9random", "");
				map.put("userId", userId);
			}
			// page was already raised on the UI thread in onPullUpToRefresh before this thread
			// started, so this reads the new page number.
			map.put("page", page + "");
			map.put("pageSize", "10");
			String result;
			try {
				result = CommantUtil.uploadSubmit(RequestPath.searchDating,
						map, new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONTokener cp = new JSONTokener(data.get(i)
								.toString());
						JSONObject jsonObject2 = (JSONObject) cp.nextValue();
						String datId = jsonObject2.getString("datId");
						String imageAddress = jsonObject2
								.getString("imageAddress");
						String theme = jsonObject2.getString("theme");
						String address = jsonObject2.getString("address");
						String province = jsonObject2.getString("province");
						String city = jsonObject2.getString("city");
						String district = jsonObject2.getString("district");
						String datingTime = jsonObject2
								.getString("datingTime");
						String addDateTime = jsonObject2
								.getString("addDateTime");
						String typeId = jsonObject2.getString("typeId");
						String voteIsNoName = jsonObject2
								.getString("voteIsNoName");

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yy年MM月dd日 HH:mm:ss");
						String date = sdf.format(new Date(Long
								.parseLong(datingTime)));
						sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
						String date2 = sdf.format(new Date(Long
								.parseLong(addDateTime)));

						Map<String, String> info = new HashMap<String, String>();
						info.put("datId", datId);
						info.put("imageAddress", imageAddress);
						info.put("theme", theme);
						info.put("address", province + city + district
								+ address);
						info.put("time", date);
						info.put("typeId", typeId);
						info.put("voteIsNoName", voteIsNoName);
						info.put("addTime", date2);

						// Rows go to the buffer rather than straight into datas. The handler
						// merges them on the UI thread, where the adapter is notified.
						datas2.add(info);
					}
					Message msg = new Message();
					msg.arg1 = 2;
					messageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// obtainMessage(what, arg1, arg2) is called with arg1 set to 5. That makes the
				// handler lower page and stop the loading footer, so a later pull retries the same
				// page.
				messageHandler.sendMessage(messageHandler.obtainMessage(0, 5, 0));
			}
		}
	};
	/**
	 * This is the paging version of getFriend. Rows are built the same way, with the same alias
	 * rule, and collected in datas2.
	 */
	Runnable getFriend2 = new Runnable() {

		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("isLogin", MODE_PRIVATE);
			String userid = sp.getString("userid", "");
			Map<String, String> map = new HashMap<String, String>();
			map.put("condition", content);
			map.put("userId", userid);
			// Same page contract as getDtaing2: page was raised before this thread started.
			map.put("page", page + "");
			map.put("pageSize", "10");
			String result;
			try {
				result = CommantUtil.uploadSubmit(RequestPath.searchFriend,
						map, new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				if (data.length() > 0) {

					for (int index = 0; index < data.length(); index++) {

						JSONTokener commentsP = new JSONTokener(data
								.get(index).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						String userId = json.getString("userId");
						String userName = json.getString("userName");
						String alias = json.getString("alias");
						String headImg = json.getString("headImg");

						Map<String, String> info = new HashMap<String, String>();
						info.put("userId", userId);
						if (!"".equals(NullFomat.nullSafeString2(alias))) {
							info.put("userName", alias);
						} else {
							info.put("userName", userName);
						}
						info.put("headImg", headImg);
						datas2.add(info);
					}
					Message msg = new Message();
					msg.arg1 = 2;
					messageHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendMessage(messageHandler.obtainMessage(0, 5, 0));
			}
		}
	};
	/**
	 * This is the paging version of getShop. The location is read again from JccActivity for each
	 * page, so later pages use whatever coordinates are current then.
	 */
	Runnable getShop2 = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("condition", content);
			map.put("lng", JccActivity.longitude);
			map.put("lat", JccActivity.latitude);
			map.put("page", page + "");
			map.put("pageSize", "10");
			String result;
			try {
				result = CommantUtil.uploadSubmit(RequestPath.searchShop, map,
						new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				if (data.length() > 0) {

					for (int index = 0; index < data.length(); index++) {

						JSONTokener commentsP = new JSONTokener(data
								.get(index).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						String shopId = json.getString("shopId");
						String shopName = json.getString("shopName");
						String headImage = json.getString("headImage");
						String distance = json.getString("distance");

						Map<String, String> info = new HashMap<String, String>();
						info.put("shopId", shopId);
						info.put("shopName", shopName);
						info.put("headImage", headImage);
						info.put("distance", distance);
						datas2.add(info);
					}
					Message msg = new Message();
					msg.arg1 = 2;
					messageHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendMessage(messageHandler.obtainMessage(0, 5, 0));
			}
		}
	};
	/**
	 * This is the paging version of getProduct, collecting rows with type and barCode into datas2.
	 */
	Runnable getProduct2 = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("condition", content);
			map.put("page", page + "");
			map.put("pageSize", "10");
			String result;
			try {
				result = CommantUtil.uploadSubmit(RequestPath.searchProduct,
						map, new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				if (data.length() > 0) {

					for (int index = 0; index < data.length(); index++) {

						JSONTokener commentsP = new JSONTokener(data
								.get(index).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();

						String productId = json.getString("productId");
						String productName = json.getString("productName");
						String productImage = json.getString("productImage");
						String type = json.getString("type");
						String barCode = json.getString("barCode");

						Map<String, String> info = new HashMap<String, String>();
						info.put("productId", productId);
						info.put("productName", productName);
						info.put("productImage", productImage);
						info.put("type", type);
						info.put("barCode", barCode);
						datas2.add(info);

					}

					Message msg = new Message();
					msg.arg1 = 2;
					messageHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendMessage(messageHandler.obtainMessage(0, 5, 0));
			}
		}
	};

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and handleMessage
	 * runs on the UI thread. The worker runnables only send messages here. arg1 1 means the first
	 * page is ready, 2 the next page is ready, 3 there are no more pages, 5 the next page failed, and anything else (4)
	 * means no results.
	 */
	private Handler messageHandler = new Handler() {
		// Dispatches only on arg1; what and arg2 are ignored.
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				nullImg.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				// A new adapter is built for each first page because search() replaced datas with
				// a new list. An adapter from an earlier search would still point at the old list.
				mAdapter = new Content_Item_list_adapter(MainSearchActivity.this, datas);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(mAdapter);
			} else if (msg.arg1 == 2) {
				// The rows are copied into datas, the same list the current adapter holds, before
				// notifying it. This works because datas has not been replaced since message 1
				// built that adapter.
				datas.addAll(datas2);
				mAdapter.notifyDataSetChanged();
				// onRefreshComplete hides the loading footer the pull-up showed. Every paging
				// outcome (2, 3 and 5) calls it so the gesture can be used again.
				mPullRefreshListView.onRefreshComplete();
			}else if (msg.arg1==3) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(MainSearchActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if (msg.arg1==5) {
				// Undoes the increment from onPullUpToRefresh, so the failed page number is
				// requested again on the next pull.
				page--;
				mPullRefreshListView.onRefreshComplete();
			}else {
				// Reached for arg1 4, the empty first page, and for any other value. It swaps the
				// list for the empty-result image.
				nullImg.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			}
		};
	};
	ListView list;
	Content_Item_list_adapter mAdapter;
	EditText contentET;
	/**
	 * This is the search text, written on the UI thread in search() and read by the runnables on
	 * their worker threads when they start.
	 */
	String content;
	/**
	 * The value comes from the intent extra and is compared as "prduct", "shop", "dating" or
	 * "friend". Any other value starts no request, so no adapter is ever built.
	 */
	String kind;
	ImageView nullImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_search_show);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.contentlist);
		contentET = (EditText)findViewById(R.id.filter_edit);
		nullImg = (ImageView)findViewById(R.id.imageView1);
		kind = getIntent().getStringExtra("kind"); 
		
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		// Both callbacks set labels on the end loading layout only (start false, end true). Only
		// the pull-up callback starts a request.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
								"下拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
								"正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
								"释放开始加载");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
								"上拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
								"正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
								"释放开始加载");
						// The buffer is cleared first so that message 2 appends only this page's
						// rows, not the previous page's rows again.
						datas2.clear();
						page++;
						// Picks the paging runnable by kind; the spelling "prduct" must match the
						// extra sent to this activity.
						if ("prduct".equals(kind)) {
							new Thread(getProduct2).start();
						} else if ("shop".equals(kind)) {
							new Thread(getShop2).start();
						} else if ("dating".equals(kind)) {
							new Thread(getDtaing2).start();
						} else if ("friend".equals(kind)) {
							new Thread(getFriend2).start();
						}
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics page timing, paired with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart("全软件搜索页面"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("全软件搜索页面");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Takes a View, the signature Android needs for a handler named in a layout's onClick
	 * attribute.
	 */
	public void back(View view) {
		finish();
	}
	
	public void search(View view) {
		content = contentET.getText().toString();
		// Only an exactly empty string is rejected. The text is not trimmed, so text made only of
		// spaces is searched.
		if ("".equals(content)) {
			new AlertDialog.Builder(this).setMessage("请输入搜索内容！").setPositiveButton("确定", null).show();
		} else {
			// A new list is used rather than clear() because the current adapter still holds the
			// old list until message 1 replaces it.
			datas = new ArrayList<Map<String, String>>();
			// Page resets with each new search, so the first pull-up afterwards asks for page 2.
			page = 1;
			if ("prduct".equals(kind)) {
				new Thread(getProduct).start();
			}else if ("shop".equals(kind)) {
				new Thread(getShop).start();
			}else if ("dating".equals(kind)) {
				new Thread(getDtaing).start();
			}else if ("friend".equals(kind)) {
				new Thread(getFriend).start();
			}
		}
	}

	/**
	 * Builds rows over the list handed to it. It reads the outer activity's kind field for each
	 * row, so the layout and the binding both follow that field.
	 */
	class Content_Item_list_adapter extends BaseAdapter {

		private Context context;
		private List<Map<String, String>> lvb;
		private LayoutInflater inflater;

		public Content_Item_list_adapter(Context context,
				List<Map<String, String>> listviewbean) {
			this.context = context;
			this.lvb = listviewbean;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows the list's live size, which is why appending to datas and calling
			// notifyDataSetChanged shows new rows.
			return lvb.size();
		}

		@Override
		public Object getItem(int position) {
			return lvb.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are looked up once per inflated row and cached in the tag. Recycled rows skip
			// the lookups and reuse the holder.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				if ("prduct".equals(kind)) {
					convertView = inflater.inflate(R.layout.search_product_item, null);
					holder.productImag = (ImageView) convertView.findViewById(R.id.imageView1);
					holder.productName = (TextView) convertView.findViewById(R.id.productName);
					holder.buyBtn = (Button)convertView.findViewById(R.id.button1);
					holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.itemLayout);
				}else if ("shop".equals(kind)) {
					convertView = inflater.inflate(R.layout.search_shop_item, null);
					holder.productImag = (ImageView) convertView.findViewById(R.id.shopImage);
					holder.productName = (TextView) convertView.findViewById(R.id.shopName);
					holder.disTV = (TextView)convertView.findViewById(R.id.disTV);
					holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.itemLayout);
				}else if ("dating".equals(kind)) {
					convertView = inflater.inflate(R.layout.jzj_circle_yue_show_item, null);
					holder.theme = (TextView)convertView.findViewById(R.id.theme);
					holder.addressTV = (TextView)convertView.findViewById(R.id.addressTV);
					holder.timeTV = (TextView)convertView.findViewById(R.id.timeTV);
					holder.image2 = (ImageView)convertView.findViewById(R.id.imageView1);
					holder.dain = (ImageView)convertView.findViewById(R.id.dain);
					holder.addressImage = (ImageView)convertView.findViewById(R.id.addressImage);
					// Keeps the layout's original address icon. A recycled row can then restore it
					// for typeId 8 after showing another icon.
					holder.addressDefault = holder.addressImage.getDrawable();
					holder.tou = (ImageView)convertView.findViewById(R.id.imageView2);
					holder.datingLayout = (FrameLayout)convertView.findViewById(R.id.datingLayout);
				}else if ("friend".equals(kind)) {
					// Friends reuse the product row layout with the buy button hidden once when
					// the row is inflated.
					convertView = inflater.inflate(R.layout.search_product_item, null);
					holder.productImag = (ImageView) convertView.findViewById(R.id.imageView1);
					holder.productName = (TextView) convertView.findViewById(R.id.productName);
					holder.buyBtn = (Button)convertView.findViewById(R.id.button1);
					holder.buyBtn.setVisibility(View.GONE);
					holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.itemLayout);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if ("prduct".equals(kind)) {
				Map<String, String> map = lvb.get(position);
				holder.productName.setText(map.get("productName"));
				ImageLoader.getInstance().displayImage(map.get("productImage"),
						holder.productImag);
				// For type "1" the row's own click listener is cleared, because a recycled row may
				// still carry the price-lookup listener. Only the buy button then reacts.
				if ("1".equals(map.get("type"))) {
					holder.itemLayout.setOnClickListener(null);
					holder.buyBtn.setVisibility(View.VISIBLE);
					// The listener reads the row by the final position captured at bind time; each
					// rebind replaces it.
					holder.buyBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Map<String, String> map = lvb.get(position);
							Intent intent = new Intent(MainSearchActivity.this, ShopProductDetailActivity.class);
							intent.putExtra("productId", map.get("productId"));
							// These fixed extras open the product detail as a search visit with
							// count 0 and price "0".
							intent.putExtra("count", 0);
							intent.putExtra("price", "0");
							intent.putExtra("kind", "search");
							startActivity(intent);
							
						}
					});
				}else {
					// Hides a buy button that a recycled type "1" row may have shown.
					holder.buyBtn.setVisibility(View.GONE);
					holder.itemLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The random id is read on every click. It is used only when the
							// static MainActivity.userid is empty, unlike the shop click, which
							// checks the preferences.
							SharedPreferences sp2 = getSharedPreferences("random", MODE_PRIVATE);
							String userId = sp2.getString("9random", "");
							Map<String, String> map = lvb.get(position);
							// A new task is made per click because an AsyncTask instance can run
							// only once.
							MyTask mt = new MyTask();
							if ("".equals(MainActivity.userid)) {
								// The parameters are, in order: barcode, province,
								// JccActivity.position (which MyTask sends as the city), user id
								// and the from value "1".
								mt.execute(map.get("barCode"), JccActivity.province,
										JccActivity.position, userId, "1");
							}else {
								mt.execute(map.get("barCode"), JccActivity.province,
										JccActivity.position, MainActivity.userid, "1");
							}
						}
					});
				}
			}else if ("shop".equals(kind)) {
				Map<String, String> map = lvb.get(position);
				holder.productName.setText(map.get("shopName"));
				// Float.parseFloat throws on a distance that is not numeric. For example,
				// "3.14159" is rounded by decimal to 3.14 and shown as "距离：3.14千米".
				holder.disTV.setText("距离："+decimal(Float.parseFloat(map.get("distance")))+"千米");
				ImageLoader.getInstance().displayImage(map.get("headImage"),
						holder.productImag);
				holder.itemLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Map<String, String> map = lvb.get(position);
						// Login is checked against the preferences on each click. With no stored
						// user id, the tap opens LoginActivity instead of the shop.
						SharedPreferences sp = getSharedPreferences(
								"isLogin", MODE_PRIVATE);
						String userid = sp.getString("userid", "");
						if ("".equals(userid)) {
							Intent intent = new Intent(MainSearchActivity.this, LoginActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MainSearchActivity.this, ShopMsgMainActivity.class);
							intent.putExtra("shopId", map.get("shopId"));
							startActivity(intent);
						}
					}
				});
			}else if ("dating".equals(kind)) {
				Map<String, String> map = lvb.get(position);
				holder.theme.setText(map.get("theme"));
				holder.timeTV.setText(map.get("time"));
				ImageLoader.getInstance().displayImage(map.get("imageAddress"),
						holder.image2);
				// The typeId value chooses the row style. "9" shows the vote marker and an
				// anonymity label from voteIsNoName, "8" shows the red marker with the default
				// icon, and any other value shows the address.
				if ("9".equals(map.get("typeId"))) {
					holder.tou.setVisibility(View.VISIBLE);
					holder.tou.setImageResource(R.drawable.vote_marker);
					holder.addressImage.setImageResource(R.drawable.jzj_circle_yue_ni);
					// Only the value "1" gives the anonymous label; any other value, null
					// included, gives the non-anonymous one.
					if ("1".equals((map.get("voteIsNoName")))) {
						holder.addressTV.setText("匿名投票");
					}else {
						holder.addressTV.setText("不匿名投票");
					}
					
				}else if ("8".equals(map.get("typeId"))) {
					holder.tou.setVisibility(View.VISIBLE);
					holder.tou.setImageResource(R.drawable.vote_red);
					holder.addressImage.setImageDrawable(holder.addressDefault);
					holder.addressTV.setText("点击有惊喜！");
					// This overrides the time set above, so type 8 rows show the creation time
					// rather than the dating time.
					holder.timeTV.setText(map.get("addTime"));
				}else {
					// Hides a marker that a recycled vote row may have shown.
					holder.tou.setVisibility(View.GONE);
					holder.addressImage.setImageResource(R.drawable.jzj_circle_yue_address);
					holder.addressTV.setText(map.get("address"));
				}
				// Only the dain view is clickable for dating rows. Type 9 opens the vote detail
				// with datId alone, and every other type opens the dating detail with both typeId
				// and datId.
				holder.dain.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Map<String, String> map = lvb.get(position);
						String datId = map.get("datId");
						String typeId = map.get("typeId");
						if ("9".equals(typeId)) {
							Intent intent = new Intent(MainSearchActivity.this,
									DatingTouDetailActivity.class);
							intent.putExtra("datId", datId);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MainSearchActivity.this,
									DatingDetailActivity.class);
							intent.putExtra("typeId", typeId);
							intent.putExtra("datId", datId);
							startActivity(intent);
						}
					}
				});
			}else if ("friend".equals(kind)) {
				Map<String, String> map = lvb.get(position);
				holder.productName.setText(map.get("userName"));
				ImageLoader.getInstance().displayImage(map.get("headImg"),
						holder.productImag);
				holder.itemLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Map<String, String> map = lvb.get(position);
						Intent intent = new Intent(MainSearchActivity.this, SimpleMessageActivity.class);
						// The sender id comes from the static MainActivity.userid, not from the
						// preferences; the target is the row's user.
						intent.putExtra("userId", MainActivity.userid);
						intent.putExtra("targetUserId", map.get("userId"));
						startActivity(intent);
					}
				});
			}

			return convertView;
		}
		
		/**
		 * Rounds half up to two decimals. Going
		 * through the float's string keeps its short decimal form, so 1.235f becomes "1.235" and
		 * rounds to 1.24. new BigDecimal(1.235f) would instead hold the float's full binary
		 * expansion. The result goes back to a float, so it can print with fewer than two
		 * decimals: 2.5 stays 2.5.
		 */
		public float decimal(float s) {
			BigDecimal b = new BigDecimal(s + "");
			b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
			Float f1 = Float.parseFloat(b.toString());
			return f1;
		}
		
		/**
		 * Holds the union of the views for every kind. Only the fields for the kind that inflated
		 * the row are set, and the rest stay null.
		 */
		private class ViewHolder {
			FrameLayout datingLayout;
			ImageView image2;
			ImageView addressImage;
			Drawable addressDefault;
			ImageView dain;
			ImageView tou;
			TextView theme;
			TextView timeTV;
			TextView addressTV;
			TextView productName;
			ImageView productImag;
			Button buyBtn;
			LinearLayout itemLayout;
			TextView disTV;
		}
	}
	
	/**
	 * Looks up a barcode's price on a worker thread and opens the result screen chosen from the
	 * response. Fields written in doInBackground are read in onPostExecute on the UI thread, and
	 * AsyncTask makes those writes visible there.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {
		/**
		 * The barcode the row asked for is what gets passed on as the "barCode" extra. The field
		 * barCode, taken from the response, is used only in the screen choice.
		 */
		String requestedBarCode;
		String resStr = null, storePrice = null, shopPrice = null, price = null,
				productName = null, cheapCount = null, exactCount = null,
				expensiveCount = null, commentCount = null,
				productImage = null, productId = null, supperAgentId = null,
				content = null, userid = null, scoreTime = null,
				barCode = null, score = null;
		String presentPoints = null, isSao = null, isHaveAcc = null;
		String useridres = null;
		JSONArray comments = null, scanUsers = null, recommendProducts = null;
		JSONObject jsonRes = null;
		/**
		 * Gathers each JSON array element as a string under an indexed key. The bundle is merged
		 * into the result intent, and the matching length extras tell the next screen how many
		 * keys to read.
		 */
		Bundle bd = new Bundle();

		@Override
		protected String doInBackground(String... params) {
			// The parameters arrive in the order the adapter passes them: barcode, province, city,
			// user id, from.
			requestedBarCode = params[0];
			String province = params[1];
			String city = params[2];
			useridres = params[3];
			String from = params[4];
			// 服务器返回的是一个json串，如果不存在该条形码的商品，json串中的data值就会为null
			HttpClient hc = new DefaultHttpClient();
			// A new client is made for each task and shut down in the finally block, so no
			// connections outlive the call.
			HttpPost request = new HttpPost(RequestPath.pricepath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("barCode",
					requestedBarCode);
			NameValuePair nameValuePairs2 = new BasicNameValuePair(
					"provinceName", province);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("cityName",
					city);
			NameValuePair nameValuePairs5 = new BasicNameValuePair("from", from);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("userId",
					useridres);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs5);
			parameters.add(nameValuePairs4);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Any status other than 200 skips the parsing and returns "faile", and
				// onPostExecute then opens nothing.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener jsonParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					// getString returns the text "null" when data is JSON null, so both the check
					// here and the one in onPostExecute compare against that string.
					resStr = jsonObject.getString("data");
					if (!"null".equals(resStr)) {
						jsonParser = new JSONTokener(resStr);
						jsonRes = (JSONObject) jsonParser.nextValue();
						storePrice = jsonRes.getString("storePrice");
						shopPrice = jsonRes.getString("shopPrice");
						price = jsonRes.getString("price");
						productName = jsonRes.getString("productName");
						cheapCount = jsonRes.getString("cheapCount");
						exactCount = jsonRes.getString("exactCount");
						expensiveCount = jsonRes.getString("expensiveCount");
						commentCount = jsonRes.getString("commentCount");
						productImage = jsonRes.getString("productImage");
						barCode = jsonRes.getString("barCode");
						score = jsonRes.getString("score");
						productId = jsonRes.getString("productId");
						supperAgentId = jsonRes.getString("supperAgentId");
						presentPoints = jsonRes.getString("presentPoints");
						isHaveAcc = jsonRes.getString("isHaveAcc");
						// 为各个评论 初始化参数
						scanUsers = jsonRes.getJSONArray("scanUsers");
						comments = jsonRes.getJSONArray("comments");
						// Three comments, for example, give the keys arrayKey0, arrayKey1 and
						// arrayKey2. scanUsers and tuiKey entries follow the same numbering.
						for (int i = 0; i < comments.length(); i++) {
							bd.putString("arrayKey" + i,
									comments.get(i).toString());
						}
						for (int i = 0; i < scanUsers.length(); i++) {
							bd.putString("scanUsers" + i,
									scanUsers.get(i).toString());
						}
						// Recommendations are read only when either price is "null", so
						// recommendProducts stays null for fully priced products.
						if ("null".equals(storePrice)
								|| "null".equals(shopPrice)) {
							recommendProducts = jsonRes
									.getJSONArray("recommendProducts");
							for (int i = 0; i < recommendProducts.length(); i++) {
								bd.putString("tuiKey" + i,
										recommendProducts.get(i).toString());
							}
						}
					}
					// "success" is also returned when data was null. onPostExecute then reads
					// resStr to open the no-product screen.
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
			// Reached after a non-200 status or any of the caught exceptions; onPostExecute then
			// does nothing.
			return "faile";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The screen is chosen in this order. isHaveAcc "true" opens HaveACC; otherwise a null
			// data string opens NoProduct; otherwise a storePrice that is not "null", together
			// with either a shopPrice that is not "null" or a barCode of "null", opens All;
			// anything else opens NoPrice.
			if ("success".equals(result)) {
				if ("true".equals(isHaveAcc)) {
					Intent intent = new Intent(MainSearchActivity.this,
							CaptureResultHaveACCActivity.class);
					intent.putExtra("storePrice", storePrice);
					intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("price", price);
					intent.putExtra("productName", productName);
					intent.putExtra("barCode", requestedBarCode);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("productImage", productImage);
					intent.putExtra("score", score);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("presentPoints", presentPoints);
					// This screen gets scanUsersLength but no arrayLength; the arrayKey entries
					// still travel in bd.
					intent.putExtra("scanUsersLength", scanUsers.length());
					intent.putExtras(bd);
					startActivity(intent);
				} else {
					if ("null".equals(resStr)) {
						Intent intent = new Intent(MainSearchActivity.this,
								CaptureResultNoProductActivity.class);
						intent.putExtra("barCode", requestedBarCode);
						startActivity(intent);
					} else {
						// For example, storePrice "12", shopPrice "null" and barCode "123" fail
						// this test and go to NoPrice. Every case that reaches NoPrice has a
						// "null" store or shop price, so recommendProducts was parsed for it.
						if (!"null".equals(storePrice)
								&& (!"null".equals(shopPrice) || "null"
										.equals(barCode))) {
							Intent intent = new Intent(MainSearchActivity.this,
									CaptureResultAllActivity.class);
							intent.putExtra("storePrice", storePrice);
							intent.putExtra("shopPrice", shopPrice);
							intent.putExtra("price", price);
							intent.putExtra("productName", productName);
							intent.putExtra("barCode", requestedBarCode);
							intent.putExtra("cheapCount", cheapCount);
							intent.putExtra("exactCount", exactCount);
							intent.putExtra("expensiveCount", expensiveCount);
							intent.putExtra("commentCount", commentCount);
							intent.putExtra("productImage", productImage);
							intent.putExtra("arrayLength", comments.length());
							intent.putExtra("scanUsersLength", scanUsers.length());
							intent.putExtra("score", score);
							intent.putExtra("productId", productId);
							intent.putExtra("supperAgentId", supperAgentId);
							intent.putExtra("presentPoints", presentPoints);
							intent.putExtras(bd);
							startActivity(intent);

						} else {
							Intent intent = new Intent(MainSearchActivity.this,
									CaptureResultNoPriceActivity.class);
							intent.putExtra("price", price);
							intent.putExtra("storePrice", storePrice);
							intent.putExtra("shopPrice", shopPrice);
							intent.putExtra("barCode", requestedBarCode);
							intent.putExtra("productName", productName);
							intent.putExtra("cheapCount", cheapCount);
							intent.putExtra("exactCount", exactCount);
							intent.putExtra("expensiveCount", expensiveCount);
							intent.putExtra("productImage", productImage);
							intent.putExtra("productId", productId);
							intent.putExtra("supperAgentId", supperAgentId);
							intent.putExtra("presentPoints", presentPoints);
							intent.putExtra("commentCount", commentCount);
							intent.putExtra("arrayLength", comments.length());
							intent.putExtra("scanUsersLength", scanUsers.length());
							// recommendProducts is set here because the branch is only reached
							// when a price is "null", which is the same condition under which
							// doInBackground read the array.
							intent.putExtra("tuiLength",
									recommendProducts.length());
							intent.putExtra("score", score);
							intent.putExtras(bd);
							startActivity(intent);

						}
					}
				}

			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

	}
	
}
