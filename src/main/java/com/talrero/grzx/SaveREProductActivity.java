/*
 * Shows the user's saved products as a paged list and lets each entry be opened as a price lookup
 * or removed from the saved set. onCreate runs ShowTask for page 1, which fills data and attaches
 * a DetialAdapter over it; pulling up from the list's end runs ShowCircleTask for the next page,
 * which collects rows into datas and appends them to data on success. Tapping a row's second image
 * runs MyTask for that barcode and, on success, opens one of four result screens chosen from the
 * reply, while a long press offers removal through SaveTask, which drops the matching row from
 * data. Every task posts form fields to the server, parses its JSON reply on a background thread
 * and touches the UI only in onPostExecute.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.custom.ActionSheetDialog;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultHaveACCActivity;
import com.talrero.sao.CaptureResultNoPriceActivity;
import com.talrero.sao.CaptureResultNoProductActivity;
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

public class SaveREProductActivity extends Activity {

	/**
	 * ShowTask replaces this on every successful first load, ShowCircleTask creates it only while
	 * it is still null, and SaveTask notifies it only if it exists.
	 */
	DetialAdapter adapter;
	/**
	 * Rows the list shows, one map per saved product with keys productId, productImage, addTime
	 * and barCode. ShowTask appends straight into it, ShowCircleTask appends through datas, and
	 * SaveTask removes from it; the adapter holds this same list object.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Staging list for one later page: cleared on the UI thread before each ShowCircleTask starts,
	 * filled in its background, and added to data only when that page succeeds, so a failed or
	 * empty page leaves data untouched.
	 */
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	/**
	 * Reassigned to a new HashMap for each parsed row, so no two rows share a map.
	 */
	Map<String, String> map;
	/**
	 * Both list tasks overwrite this with the latest page's "data" array.
	 */
	public static JSONArray dataArray = null;
	/**
	 * Both list tasks overwrite this with the latest page's raw response body.
	 */
	public static String res = null;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Number of the next page a pull-up requests; starts at 2 because onCreate's ShowTask loads
	 * page 1. It is bumped as soon as a pull starts and stepped back when that page fails or is
	 * empty. Example: the first pull requests 2 and page becomes 3; if page 2 comes back empty,
	 * page returns to 2 and the next pull asks for 2 again.
	 */
	int page = 2;

	String barCode;
	/**
	 * Each showLoadingDialog call replaces this with a new dialog, so dismissLoadingDialog closes
	 * only the most recent one.
	 */
	public CircleLoadingDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since a window feature can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_save_product);
		// Starting the load before the list view is looked up works because ShowTask touches
		// mPullRefreshListView only in onPostExecute, which runs on the UI thread after onCreate
		// returns.
		initview();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Only pulling up from the list's end is enabled, so loading more happens in
		// onPullUpToRefresh; the pull-down handler only sets labels.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// getLoadingLayoutProxy(false, true) addresses only the end (footer)
						// loading layout, whose pull, refreshing and release labels are set here.
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");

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
						// Cleared before the task starts so only this page's rows get appended to
						// data.
						datas.clear();
						ShowCircleTask showCircleTask = new ShowCircleTask();
						// Page size is fixed at 10, matching the first load.
						showCircleTask.execute(MainActivity.userid,
								page + "", "10", "0");
						// Runs on the UI thread right after execute returns, so the task has
						// already captured the old value; ShowCircleTask's failure path undoes
						// this.
						page++;
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking; this call is paired with MobclickAgent.onPause in
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Called before the first load and before each barcode lookup; the myTransparent style gives
	 * the dialog its transparent look.
	 */
	public void showLoadingDialog() {
		this.dialog = new CircleLoadingDialog(this, R.style.myTransparent);
		this.dialog.showDialog();
	}

	/**
	 * Does nothing when no dialog has been shown or it is already closed, so every task branch can
	 * call it.
	 */
	public void dismissLoadingDialog() {
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}

	public void initview() {

		showLoadingDialog();
		ShowTask showTask = new ShowTask();
		showTask.execute(MainActivity.userid, "1", "10");
	}

	/**
	 * Closes this screen; the View argument is ignored.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Looks up one barcode's price record and opens a result screen for it. doInBackground takes
	 * barcode, province, city and user id; the reply's fields are kept in these members so
	 * onPostExecute can choose the screen and fill its extras.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {

		/**
		 * Holds the raw "data" text.
		 */
		String resStr = null;
		JSONObject jsonRes = null;
		JSONArray comments = null;
		JSONArray scanUsers = null;
		JSONArray recommendProducts = null;
		String storePrice = null;
		String shopPrice = null;
		String price = null;
		String productName = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String commentCount = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		String content = null;
		String userid = null;
		String scoreTime = null;
		String barCode = null;
		String score = null;
		/**
		 * Carries the variable-length arrays as numbered string extras: comments under
		 * arrayKey0.., scan users under scanUsers0.., recommendations under tuiKey0..; the counts
		 * travel as separate length extras so the result screen knows how many keys to read.
		 */
		Bundle bd = new Bundle();
		String useridres = null;
		String presentPoints = null;
		String isSao = null;
		String isHaveAcc = null;

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {

			// Here result holds the barcode, not the task's outcome.
			String result = params[0];
			// Kept so the no-product screen gets the looked-up code; a found product overwrites it.
			barCode = result;
			String province = params[1];
			String city = params[2];
			useridres = params[3];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.pricepath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			// 将得到的barCode封装
			NameValuePair barcode = new BasicNameValuePair("barCode", result);
			NameValuePair provinceName = new BasicNameValuePair("provinceName",
					province);
			NameValuePair cityName = new BasicNameValuePair("cityName", city);
			NameValuePair userId = new BasicNameValuePair("userId", useridres);
			parameters.add(barcode);
			parameters.add(provinceName);
			parameters.add(cityName);
			parameters.add(userId);

			try {
				// Form-encodes the four fields as UTF-8 so non-ASCII province and city names are
				// sent intact.
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Any status other than 200 falls through to return "faile" after the finally
				// block shuts the client down.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					// org.json's getString returns the text "null" for a JSON null, which is why
					// the checks compare with the string "null" rather than Java null.
					resStr = jsonObject.getString("data");
					// A "null" data still returns success with every product field left null;
					// onPostExecute then routes to the no-product screen.
					if (!"null".equals(resStr)) {

						// getString turned the nested "data" value into text, so it is parsed
						// again here into an object.
						JSONTokener componetsParser = new JSONTokener(resStr);
						// 创建一个 JSONObject 容器去装解析出来的数据
						JSONObject jsoncom = (JSONObject) componetsParser
								.nextValue();

						// getString throws JSONException when a key is missing, which aborts the
						// lookup as a failure.
						storePrice = jsoncom.getString("storePrice");
						shopPrice = jsoncom.getString("shopPrice");
						price = jsoncom.getString("price");
						productName = jsoncom.getString("productName");
						cheapCount = jsoncom.getString("cheapCount");
						exactCount = jsoncom.getString("exactCount");
						expensiveCount = jsoncom.getString("expensiveCount");
						commentCount = jsoncom.getString("commentCount");
						productImage = jsoncom.getString("productImage");
						barCode = jsoncom.getString("barCode");
						score = jsoncom.getString("score");
						productId = jsoncom.getString("productId");
						supperAgentId = jsoncom.getString("supperAgentId");
						presentPoints = jsoncom.getString("presentPoints");
						isHaveAcc = jsoncom.getString("isHaveAcc");

						scanUsers = jsoncom.getJSONArray("scanUsers");
						comments = jsoncom.getJSONArray("comments");
						// Each comment is stored as its JSON text under arrayKey plus its index;
						// three comments give arrayKey0, arrayKey1 and arrayKey2.
						for (int i = 0; i < comments.length(); i++) {

							bd.putString("arrayKey" + i, comments.get(i)
									.toString());

						}

						for (int j = 0; j < scanUsers.length(); j++) {
							bd.putString("scanUsers" + j, scanUsers.get(j)
									.toString());
						}

						// Recommendations are read only when either price is "null"; otherwise
						// recommendProducts stays null, and the screen choice in onPostExecute
						// relies on that.
						if ("null".equals(storePrice)
								|| "null".equals(shopPrice)) {
							// 解析商品推荐 JSONarray
							recommendProducts = jsoncom
									.getJSONArray("recommendProducts");
							for (int k = 0; k < recommendProducts.length(); k++) {
								bd.putString("tuiKey" + k,
										recommendProducts.get(k).toString());
							}

						}

					}

					// Reached for any 200 reply that parsed, including one whose data is "null".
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
				// Runs on every path, releasing the client's connections.
				hc.getConnectionManager().shutdown();
			}

			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Screen choice, in order: isHaveAcc "true" wins; otherwise a "null" data goes to the
			// no-product screen; otherwise storePrice present with either shopPrice present or
			// barCode "null" goes to the full result screen; anything else goes to the no-price
			// screen.
			if ("success".equals(result)) {
				// 跳转到结果页面
				if ("true".equals(isHaveAcc)) {
					Intent intent = new Intent(SaveREProductActivity.this,
							CaptureResultHaveACCActivity.class);
					intent.putExtra("storePrice", storePrice);
					intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("price", price);
					intent.putExtra("productName", productName);
					intent.putExtra("barCode", barCode);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("productImage", productImage);

					intent.putExtra("score", score);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("presentPoints", presentPoints);
					intent.putExtra("scanUsersLength", scanUsers.length());
					intent.putExtras(bd);
					startActivity(intent);
					dismissLoadingDialog();
				} else {
					if ("null".equals(resStr)) {
						Intent intent = new Intent(SaveREProductActivity.this,
								CaptureResultNoProductActivity.class);
						intent.putExtra("barCode", barCode);
						startActivity(intent);
					} else if (!"null".equals(storePrice)
							&& (!"null".equals(shopPrice) || "null"
									.equals(barCode))) {

						Intent intent = new Intent(SaveREProductActivity.this,
								CaptureResultAllActivity.class);
						intent.putExtra("storePrice", storePrice);
						intent.putExtra("shopPrice", shopPrice);
						intent.putExtra("price", price);
						intent.putExtra("productName", productName);
						intent.putExtra("barCode", barCode);
						intent.putExtra("cheapCount", cheapCount);
						intent.putExtra("exactCount", exactCount);
						intent.putExtra("expensiveCount", expensiveCount);
						intent.putExtra("commentCount", commentCount);
						intent.putExtra("productImage", productImage);
						// 可以知道评论的数量
						intent.putExtra("arrayLength", comments.length());

						intent.putExtra("scanUsersLength", scanUsers.length());
						intent.putExtra("score", score);
						intent.putExtra("productId", productId);
						intent.putExtra("supperAgentId", supperAgentId);
						intent.putExtra("presentPoints", presentPoints);
						intent.putExtras(bd);
						startActivity(intent);
					} else {
						// Reached only when storePrice is "null", or shopPrice is "null" with a
						// real barcode; either way one price was "null", so doInBackground filled
						// recommendProducts and tuiLength can be read. Example: storePrice "12.5",
						// shopPrice "null", barCode "123" lands here.
						Intent intent = new Intent(SaveREProductActivity.this,
								CaptureResultNoPriceActivity.class);
						intent.putExtra("price", price);
						intent.putExtra("storePrice", storePrice);
						intent.putExtra("shopPrice", shopPrice);
						intent.putExtra("barCode", barCode);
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
						intent.putExtra("tuiLength", recommendProducts.length());
						intent.putExtra("score", score);
						intent.putExtras(bd);
						startActivity(intent);
					}

					dismissLoadingDialog();
				}

			} else {
				// A failed lookup leaves the user on this screen with no message; only the dialog
				// closes.
				dismissLoadingDialog();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Loads one later page of saved products into datas; params are user id, page and page size.
	 */
	class ShowCircleTask extends AsyncTask<String, Integer, String> {

		Bundle bd = new Bundle();
		int count = 0;
		String productImage = null;
		String addTime = null;
		String barCode = null;
		String productId = null;

		@Override
		protected String doInBackground(String... params) {

			String userid = params[0];
			String page = params[1];
			String pageSize = params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.saveProdectPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			NameValuePair userIdp = new BasicNameValuePair("userId", userid);
			NameValuePair pagep = new BasicNameValuePair("page", page);
			NameValuePair pageSizep = new BasicNameValuePair("pageSize",
					pageSize);
			parameters.add(userIdp);
			parameters.add(pagep);
			parameters.add(pageSizep);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					// getJSONArray throws when "data" is not an array, which ends as a failure and
					// steps page back.
					dataArray = jsonObject.getJSONArray("data");
					// An empty array means there are no more pages and returns "faile", so
					// onPostExecute steps page back and shows the no-more-content toast.
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONTokener componetsParser = new JSONTokener(
									dataArray.get(i).toString());
							// 创建一个 JSONObject 容器去装解析出来的数据
							JSONObject jsoncom = (JSONObject) componetsParser
									.nextValue();
							productId = jsoncom.getString("productId");
							productImage = jsoncom.getString("productImage");
							// collectTime is read as milliseconds since the epoch and shown as
							// yyyy-MM-dd HH:mm:ss in the device's default time zone; for example 0
							// becomes 1970-01-01 08:00:00 on a UTC+8 device.
							addTime = jsoncom.getString("collectTime");
							SimpleDateFormat sdfNew = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// This local res shadows the static res field, which still holds the
							// raw response.
							String res = sdfNew.format(new Date(Long
									.parseLong(addTime)));
							barCode = jsoncom.getString("barCode");
							map = new HashMap<String, String>();
							map.put("productImage", productImage);
							map.put("addTime", res);
							map.put("barCode", barCode);
							map.put("productId", productId);
							datas.add(map);
						}

						return "success";
					} else {
						return "faile";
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

				// Appends the staged rows after the existing ones so earlier pages keep their
				// positions; the adapter is created here only if the first page never succeeded.
				data.addAll(datas);
				if (adapter == null) {
					adapter = new DetialAdapter(SaveREProductActivity.this, data);
					mPullRefreshListView.getRefreshableView().setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// onRefreshComplete runs on both paths so the footer's loading indicator stops.
				mPullRefreshListView.onRefreshComplete();
			} else {
				// Undoes the increment made when the pull started, so the same page is requested
				// next time.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(SaveREProductActivity.this, "没有更多内容了",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 第一次进来是这个
	class ShowTask extends AsyncTask<String, Integer, String> {

		Bundle bd = new Bundle();
		int count = 0;
		String productImage = null;
		String addTime = null;
		String barCode = null;
		String productId = null;

		/**
		 * Same request and row parsing as ShowCircleTask, but rows go straight into data, so a
		 * page that throws partway leaves the rows parsed so far in data.
		 */
		@Override
		protected String doInBackground(String... params) {

			String userid = params[0];
			String page = params[1];
			String pageSize = params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.saveProdectPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			NameValuePair userIdp = new BasicNameValuePair("userId", userid);
			NameValuePair pagep = new BasicNameValuePair("page", page);
			NameValuePair pageSizep = new BasicNameValuePair("pageSize",
					pageSize);
			parameters.add(userIdp);
			parameters.add(pagep);
			parameters.add(pageSizep);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					dataArray = jsonObject.getJSONArray("data");
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONTokener componetsParser = new JSONTokener(
									dataArray.get(i).toString());
							// 创建一个 JSONObject 容器去装解析出来的数据
							JSONObject jsoncom = (JSONObject) componetsParser
									.nextValue();
							productId = jsoncom.getString("productId");
							productImage = jsoncom.getString("productImage");
							addTime = jsoncom.getString("collectTime");
							SimpleDateFormat sdfNew = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String res = sdfNew.format(new Date(Long
									.parseLong(addTime)));
							barCode = jsoncom.getString("barCode");
							map = new HashMap<String, String>();
							// Same keys as ShowCircleTask's rows; getView and SaveTask read them.
							map.put("productId", productId);
							map.put("productImage", productImage);
							map.put("addTime", res);
							map.put("barCode", barCode);
							data.add(map);
						}

						return "success";
					} else {
						return "faile";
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
				// The adapter is created when the first page succeeds, or else by the first later
				// page that does. It wraps data itself,
				// which later pages append to.
				adapter = new DetialAdapter(SaveREProductActivity.this, data);
				ListView mlist = mPullRefreshListView.getRefreshableView();
				mlist.setAdapter(adapter);
				dismissLoadingDialog();

			} else {
				dismissLoadingDialog();
			}

		}

	}

	// 保存的布局
	class DetialAdapter extends BaseAdapter {

		private Context mContext;// 上下文

		/**
		 * The activity's data list itself, so appends and removals there show after
		 * notifyDataSetChanged.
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

			// getItem and getItemId return null and 0; getView reads rows from mList by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row carries its ViewHolder in its tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.grzx_sao_price_item, parent, false);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.barCode = (TextView) convertView
						.findViewById(R.id.barCode);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.imageView2 = (ImageView) convertView
						.findViewById(R.id.imageView2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Text, image and both listeners are set again on every call, since a recycled view
			// may have shown another position.
			Map<String, String> map2 = mList.get(position);
			holder.time.setText(map2.get("addTime"));
			holder.barCode.setText(map2.get("barCode"));
			// Loads the product image from its URL into the row asynchronously.
			ImageLoader.getInstance().displayImage(map2.get("productImage"),
					holder.image);

			holder.imageView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// MyTask dismisses this dialog on every outcome, success or failure.
					showLoadingDialog();
					// The barcode is read at click time from mList using the position captured
					// when the row was bound.
					String barCode = mList.get(position).get("barCode");
					MyTask mt = new MyTask();
					// A null MainActivity.userid is sent as "0".
					if (MainActivity.userid == null) {
						mt.execute(barCode,
								BuyShopMainActivity.mLocationProvince,
								BuyShopMainActivity.mLocationCity, "0");
					} else {
						mt.execute(barCode,
								BuyShopMainActivity.mLocationProvince,
								BuyShopMainActivity.mLocationCity,
								MainActivity.userid);
					}
				}
			});

			holder.imageView2.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {

					// Declared final so the sheet item's listener can read it.
					final String productId = mList.get(position)
							.get("productId");
					new ActionSheetDialog(SaveREProductActivity.this)
							.builder()
							.setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.addSheetItem("取消收藏", ActionSheetDialog.SheetItemColor.Blue,
									new ActionSheetDialog.OnSheetItemClickListener() {

										@Override
										public void onClick(int which) {
											// Sends the product id as collectId with type "2" and
											// target "1"; the row is dropped only in
											// SaveTask.onPostExecute after a successful reply.
											SaveTask saveTask = new SaveTask();
											saveTask.execute(productId, "2",
													"1", MainActivity.userid);
										}
									}).show();
					// Returning true consumes the long press, so the plain click listener does not
					// fire for it.
					return true;
				}
			});

			return convertView;
		}

		/**
		 * Holds a row's views so getView can fill them without searching the layout again.
		 */
		public class ViewHolder {
			TextView time;
			TextView barCode;
			ImageView image;
			ImageView imageView2;

		}

	}

	// 取消收藏
	class SaveTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		String type;
		String productId;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... params) {

			// Kept in a field because onPostExecute uses it to find the row to drop.
			productId = params[0];
			type = params[1];
			String target = params[2];
			String userid = params[3];

			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.savePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			NameValuePair userId = new BasicNameValuePair("userId", userid);
			parameters.add(userId);
			NameValuePair collectId = new BasicNameValuePair("collectId",
					productId);
			NameValuePair typep = new BasicNameValuePair("type", type);
			NameValuePair targetp = new BasicNameValuePair("target", target);

			parameters.add(collectId);
			parameters.add(typep);
			parameters.add(targetp);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					resStr = jsonObject.getString("data");
					int data = Integer.parseInt(resStr);
					// The server answers with a count in "data", and only a value above zero
					// counts as success. A non-numeric value makes parseInt throw
					// NumberFormatException, which is caught below as a failure.
					if (data > 0) {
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
			} catch (NumberFormatException e) {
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
				// A failed removal shows nothing.
				Toast.makeText(SaveREProductActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
				// Removes only the first row with that productId and stops; a null productId
				// matches nothing.
				for (int i = 0; i < data.size(); i++) {
					if (productId != null
							&& productId.equals(data.get(i).get("productId"))) {
						data.remove(i);
						break;
					}
				}
				if (adapter != null) {
					// Redraws the list so the removed row disappears.
					adapter.notifyDataSetChanged();
				}

			}
		}

	}

}
