/*
 * Shows the user's scan history as a paged list and, when a row's button is tapped, opens a result
 * screen for that row's barcode. onResume reads the stored user id, clears the rows and runs
 * ShowTask for page 1. Pulling up from the list end runs ShowCircleTask for the page held in page.
 * Both tasks post to the same history endpoint and append parsed rows to data, which DetialAdapter
 * renders. A tap stores the row's barcode in barCode, shows a loading dialog and runs MyTaskTrue,
 * which posts it with the location and user id and starts one of three result activities with the
 * parsed fields as extras.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.MainActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.sao.CaptureResultNoTrueActivity;
import com.talrero.sao.CaptureResultTrueAllActivity;
import com.talrero.sao.CaptureResultTrueNoMethodActivity;
import com.talrero.utils.NullFomat;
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

/**
 * 
 ****************************************
 * 扫码历史记录
 ****************************************
 */
public class CaptureRETrueActivity extends Activity {
	
	// 下拉刷新
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Static, so all instances and tasks share it; each history reply replaces it with that
	 * reply's "data" array.
	 */
	public static JSONArray dataArray = null;
	/**
	 * Holds the raw body of the latest history reply and is overwritten by both list tasks.
	 */
	public static String res = null;
	/**
	 * ShowTask creates it on each successful first load, and ShowCircleTask creates it only if it
	 * is still null; it reads data directly, so appending to data and notifying refreshes the
	 * list.
	 */
	DetialAdapter adapter;
	/**
	 * Set when a row's button is tapped and read later by MyTaskTrue.onPostExecute, which passes
	 * it to the result screen.
	 */
	String barCode; // 条码值
	/**
	 * Rows backing the list; onResume clears it and the tasks only append to it afterwards.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String,String>>();
	/**
	 * Staging list for one load-more page: it is cleared on the UI thread before the task starts,
	 * filled in the background, then copied into data.
	 */
	List<Map<String, String>> datas = new ArrayList<Map<String,String>>();
	/**
	 * Reused by both list tasks for the row being built; each row gets a fresh HashMap, so rows
	 * already added are not overwritten.
	 */
	Map<String, String> map;
	/**
	 * Next page for load-more. It starts at 2 because onResume's initview already fetched page 1,
	 * and it is bumped after every pull-up and stepped back when that request fails.
	 */
	int page = 2;
	/**
	 * Also written by both list tasks while they parse rows, since neither declares its own field
	 * of this name.
	 */
	String productName;		// 产品名字
	String userId;  // 用户的id
	SharedPreferences sp = null;
	public CircleLoadingDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_sao_true);	
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.commentlist);
		// 下拉刷新数据配置
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// With the PULL_FROM_END mode set above, the list only grows through load-more at the
		// bottom; the first page comes from onResume.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
		{
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Proxy arguments (false, true) target only the end (footer) loading
						// layout, which is the one this mode uses.
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("释放开始加载");
					}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("释放开始加载");
				// Emptied here so the task carries only the new page's rows into data.
				datas.clear();
				ShowCircleTask showCircleTask = new ShowCircleTask();
				// GrzxActivity.userid is preferred; when it reads as empty, the id loaded from
				// preferences in onResume is sent instead. Page size is 10 and type is 1.
				if("".equals(NullFomat.nullSafeString2(GrzxActivity.userid))){
					showCircleTask.execute(userId, page + "", "10","1");
				}else{
					showCircleTask.execute(GrzxActivity.userid, page + "", "10",
							"1");
				}
				// Incremented right after the request starts, not on success, so ShowCircleTask
				// has to step it back on error. For example, page 2 is fetched and page becomes 3.
				page++;
			}
		});		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on each resume; a missing key gives "".
		sp = getSharedPreferences("random", MODE_PRIVATE);
		userId = sp.getString("9random", "");
		// Empties and redraws the list before reloading, so page 1 is not appended after stale
		// rows.
		data.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Load-more then continues after the page 1 that initview requests.
		page = 2;
		initview();	
		// The same page name is ended in onPause, so the analytics start and end calls pair up.
		MobclickAgent.onPageStart("扫真伪历史记录"); // 统计页面	
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("扫真伪历史记录"); 
		MobclickAgent.onPause(this);
	}
	
	
	// 显示加载框
	public void showLoadingDialog() {
		// Each call makes a new dialog, and the field keeps only the newest, which is the one
		// dismissLoadingDialog closes.
		dialog = new CircleLoadingDialog(CaptureRETrueActivity.this, R.style.myTransparent);
		
		dialog.showDialog();
	}

	// 隐藏加载框
	public void dismissLoadingDialog() {
		// Covers a call before any dialog was created or after it was already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	
	public void initview(){
		ShowTask showTask=new ShowTask();
		// GrzxActivity.userid stays null until the personal tab has shown (history opened from the home tab): a guest.
		if("".equals(NullFomat.nullSafeString2(GrzxActivity.userid))){
			// Arguments are the user id, page "1", page size "10" and type "1", in ShowTask's
			// parameter order.
			showTask.execute(userId, "1", "10","1");
		}else{
			showTask.execute(GrzxActivity.userid, "1", "10","1");
		}	
	}
	
	/**
	 * 开启线程获取数据。
	 */
	class MyTaskTrue extends AsyncTask<String, Integer, String>{
		
		/**
		 * The raw "data" value as a string.
		 */
		String resStr = null;
		JSONObject jsonRes = null;
		String productName = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		
		JSONArray recommendProducts = null;		//	推荐产品

		JSONArray distinguishMethods = null;

		String falseRecognitionMethod = null;
		String score = null;
		
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String falseUsefulCount = null;  	// 假货有用总次数
		String falseUnKnowCount = null;  // 假货不清楚总次数
		String falseUnUsefulCount = null;  // 假货没用总次数
		String officePhone = null;
		String antiFakePhone = null;
		String reportPhone = null;
		String commentCount = null;
		JSONArray comments = null;
		JSONArray scanUsers = null;
		/**
		 * Each array element is stored as a JSON string under an indexed key (arrayKey0,
		 * productKey0, comment0, scanUsers0, …) and handed to the result screen with putExtras.
		 */
		Bundle bd = new Bundle();
		/**
		 * Parsed from distinguishMethodCount. It stays 0 when data is null, which steers
		 * onPostExecute to the not-found screen.
		 */
		int count = 0;
		String userid = null;
		
		@Override
		protected String doInBackground(String... params) {
			// Parameters arrive in the order barcode, province, city, user id, source flag; the
			// row click passes "2" as the source.
			String result = params[0]; 			// 条码
			String province = params[1];			// 用户的省/市
			String city = params[2];
			String userid = params[3];
			String from = params[4];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.truepath);

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair barCode = new BasicNameValuePair("barCode", result);
			NameValuePair provinceName = new BasicNameValuePair("provinceName",province);
			NameValuePair cityName = new BasicNameValuePair("cityName", city);
			NameValuePair userNew=new BasicNameValuePair("from", from);

			parameters.add(barCode);
			parameters.add(provinceName);
			parameters.add(userNew);
			parameters.add(cityName);
			NameValuePair useridss = new BasicNameValuePair("userId", userid);
			parameters.add(useridss);
			try {

				// URL-encodes the form fields as UTF-8.
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONObject jsonObject2 = (JSONObject) new JSONTokener(
							res).nextValue();
					// getString on a JSON null gives the text "null", which is how the check below
					// detects an unknown barcode.
					resStr = jsonObject2.getString("data");
					
					// When data is null, no fields are parsed but the task still reports success,
					// so onPostExecute can route to the not-found screen.
					if(!"null".equals(resStr)){
						JSONObject jsonObject = (JSONObject) new JSONTokener(
								resStr).nextValue();
						productName = jsonObject.getString("productName");
						productImage = jsonObject.getString("productImage");
						score = jsonObject.getString("score");
						productId = jsonObject.getString("productId");
						supperAgentId = jsonObject.getString("supperAgentId");
						falseRecognitionMethod = jsonObject.getString("falseRecognitionMethod");
						officePhone = jsonObject.getString("officePhone");
						antiFakePhone = jsonObject.getString("antiFakePhone");
						reportPhone = jsonObject.getString("reportPhone");
						cheapCount = jsonObject.getString("cheapCount");
						exactCount = jsonObject.getString("exactCount");
						commentCount = jsonObject.getString("commentCount");
						expensiveCount = jsonObject.getString("expensiveCount");
						falseUsefulCount = jsonObject.getString("falseUsefulCount");
						falseUnKnowCount = jsonObject.getString("falseUnKnowCount");
						falseUnUsefulCount = jsonObject.getString("falseUnUsefulCount");
						// The branch is picked by this count, not by an array length: above zero
						// the distinguish methods are read, otherwise the recommended products.
						count = Integer.parseInt(jsonObject.getString("distinguishMethodCount"));
						if(count>0){
							distinguishMethods = jsonObject.getJSONArray("distinguishMethods");
							for (int i = 0; i < distinguishMethods.length(); i++) {				
								// For example, two methods give the keys arrayKey0 and arrayKey1,
								// and the "count" extra tells the receiver there are two.
								bd.putString("arrayKey" + i, distinguishMethods.get(i).toString());
							}
						} else {
							recommendProducts = jsonObject.getJSONArray("recommendProducts");
							for (int i = 0; i < recommendProducts.length(); i++) {
								bd.putString("productKey" + i, recommendProducts.get(i).toString());
							}
						}
						
						comments = jsonObject.getJSONArray("comments");
						for (int i = 0; i < comments.length(); i++) {
							bd.putString("comment" + i, comments.get(i).toString());
						}
						scanUsers = jsonObject.getJSONArray("scanUsers");
						for (int i = 0; i < scanUsers.length(); i++) {
							bd.putString("scanUsers" + i, scanUsers.get(i).toString());
						}
					}	
					// Reached for any 200 reply that parsed, including one whose data was null.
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
					// Releases the client's connections on every path, including after a return.
					hc.getConnectionManager().shutdown();
				}
			// Non-200 replies and all caught exceptions end here, and onPostExecute then only
			// closes the dialog.
			return "faile";
		}
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// There are three outcomes. A count above zero opens the full result; null data
				// opens the not-found screen; otherwise the no-method screen gets price counts and
				// recommendations.
				if("success".equals(result)){
					
						if(count >0){
							Intent intent = new Intent(CaptureRETrueActivity.this,CaptureResultTrueAllActivity.class);
							intent.putExtra("productName", productName);
							intent.putExtra("score", score);
							intent.putExtra("productImage", productImage);
							intent.putExtra("productId", productId);
							intent.putExtra("supperAgentId", supperAgentId);
							intent.putExtra("officePhone", officePhone);
							intent.putExtra("antiFakePhone",antiFakePhone);
							intent.putExtra("reportPhone",reportPhone);
							intent.putExtra("falseRecognitionMethod",falseRecognitionMethod);
							intent.putExtra("barCode", barCode);
							// These lengths tell the receiver how many indexed keys to read from
							// the bundle.
							intent.putExtra("count", distinguishMethods.length());//方式条数
							intent.putExtra("commentCount", commentCount);//总的评论数
							intent.putExtra("arrayLength", comments.length());// 产品评论条数
							intent.putExtra("scanUsersLength", scanUsers.length());// 扫码用户条数
							intent.putExtra("falseUsefulCount", falseUsefulCount);// 假货有用总次数
							intent.putExtra("falseUnKnowCount", falseUnKnowCount);// 假货不清楚总次数
							intent.putExtra("falseUnUsefulCount", falseUnUsefulCount);// 假货没用总次数
							
							// Adds the indexed JSON strings collected in doInBackground.
							intent.putExtras(bd);
							startActivity(intent);
						}else{
							if("null".equals(resStr)){
								Intent intent = new Intent(CaptureRETrueActivity.this,CaptureResultNoTrueActivity.class);
								intent.putExtra("barCode", barCode);
								startActivity(intent);
							}else{
								Intent intent = new Intent(CaptureRETrueActivity.this,CaptureResultTrueNoMethodActivity.class);
								intent.putExtra("productName", productName);
								intent.putExtra("productImage", productImage);
								intent.putExtra("productId", productId);
								intent.putExtra("supperAgentId", supperAgentId);
								intent.putExtra("cheapCount",cheapCount);
								intent.putExtra("exactCount",exactCount);
								intent.putExtra("expensiveCount",expensiveCount);
								intent.putExtra("barCode", barCode);
								intent.putExtra("commentCount", commentCount);// 产品总评论条数
								intent.putExtra("arrayLength", comments.length());// 产品评论条数
								intent.putExtra("count", recommendProducts.length());// 推荐产品条数
								intent.putExtra("scanUsersLength", scanUsers.length());// 扫码用户条数
								intent.putExtra("falseUsefulCount", falseUsefulCount);// 假货有用总次数
								intent.putExtra("falseUnKnowCount", falseUnKnowCount);// 假货不清楚总次数
								intent.putExtra("falseUnUsefulCount", falseUnUsefulCount);// 假货没用总次数
								
								intent.putExtras(bd);
								startActivity(intent);
							}
						}
					}
				// Runs for every result, so the dialog shown by the row click always closes.
				dismissLoadingDialog();
		}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
	}
	
	
	//***************************加载更多********************************
	// 上拉加载更多
	class ShowCircleTask extends AsyncTask<String, Integer, String>{
		Bundle bd = new Bundle();
		int count = 0;
		String productImage = null;
		String addTime = null;
		String barCode = null;
		@Override
		protected String doInBackground(String... params) {
			// Same parameter order as ShowTask: user id, page, page size, type.
			String userid = params[0]; 
			String page = params[1];
			String pageSize = params[2];
			String type = params[3];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.rePricePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair userId = new BasicNameValuePair("userId", userid);
			NameValuePair pages = new BasicNameValuePair("page", page);
			NameValuePair pageSizes = new BasicNameValuePair("pageSize", pageSize);
			NameValuePair retype = new BasicNameValuePair("type", type);
			parameters.add(userId);
			parameters.add(pages);
			parameters.add(pageSizes);
			parameters.add(retype);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(),"UTF-8");
					JSONObject jsonObject = (JSONObject) new JSONTokener(res).nextValue();
					// This writes the static res and dataArray, which ShowTask and ShowCircleTask
					// both share.
					dataArray = jsonObject.getJSONArray("data");
					// An empty array means this page has no rows.
					if(dataArray.length()>0){
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) new JSONTokener(dataArray.get(i).toString()).nextValue();
							productImage = jsonObject2.getString("productImage");
							productName = jsonObject2.getString("productName");
							addTime = jsonObject2.getString("addTime");
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// addTime is epoch milliseconds, formatted in the device's default
							// time zone; for example, "1000" formats as one second after the
							// epoch.
							String sd=sdf.format(new Date(Long.parseLong(addTime)));
							barCode = jsonObject2.getString("barCode");
							map = new HashMap<String, String>();
							map.put("productImage", productImage);
							map.put("productName", productName);
							map.put("addTime", sd);
							map.put("barCode", barCode);
							// Rows go to datas, not data, so the adapter's list is not touched off
							// the UI thread.
							datas.add(map);
						}
						// Returns "success" only when the page has rows.
						return "success";
					}
					// An empty page on a 200 reply is taken as the end of the history.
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
				hc.getConnectionManager().shutdown();
			}
			// Non-200 replies and exceptions give "error", the only result that rolls page back.
			return "error";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// data is the adapter's own list, so appending and notifying shows the new rows
				// below the old ones.
				data.addAll(datas);
				// Covers a first page that failed or was empty, where ShowTask never set an
				// adapter.
				if (adapter == null) {
					adapter = new DetialAdapter(CaptureRETrueActivity.this, data);
					mPullRefreshListView.getRefreshableView().setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// Called on every path so the loading footer always stops.
				mPullRefreshListView.onRefreshComplete();
			}else if ("faile".equals(result)){
				// page is not stepped back here, so after an empty page 3 the next pull asks for
				// page 4.
				mPullRefreshListView.onRefreshComplete();
				Toast toast = Toast.makeText(CaptureRETrueActivity.this, "没有更多内容了",Toast.LENGTH_SHORT);
				toast.show();
			}else{
				// Undoes the increment from onPullUpToRefresh, so the next pull retries the same
				// page; for example, if page 3 failed, page goes from 4 back to 3.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast toast = Toast.makeText(CaptureRETrueActivity.this, "加载失败，请稍后重试",Toast.LENGTH_SHORT);
				toast.show();
			}
		}

	}
	
	/**
	 * 异步线程获取数据
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {
		Bundle bd = new Bundle();
		int count = 0;
		String productImage = null;
		String addTime = null;
		String barCode = null;
		/**
		 * Page 1's rows are kept per task rather than in the shared datas.
		 */
		List<Map<String, String>> rows = new ArrayList<Map<String,String>>();

		@Override
		protected String doInBackground(String... params) {
			String userid = params[0];
			String page = params[1];
			String pageSize = params[2];
			String type = params[3];

			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.rePricePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair userId = new BasicNameValuePair("userId", userid);
			NameValuePair pages = new BasicNameValuePair("page", page);
			NameValuePair pageSizes = new BasicNameValuePair("pageSize",
					pageSize);
			NameValuePair retype = new BasicNameValuePair("type", type);
			parameters.add(userId);
			parameters.add(pages);
			parameters.add(pageSizes);
			parameters.add(retype);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObject = (JSONObject) new JSONTokener(res)
							.nextValue();
					dataArray = jsonObject.getJSONArray("data");
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) new JSONTokener(
									dataArray.get(i).toString()).nextValue();
							productImage = jsonObject2
									.getString("productImage");
							productName = jsonObject2.getString("productName");
							addTime = jsonObject2.getString("addTime");
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String sd = sdf.format(new Date(Long
									.parseLong(addTime)));
							barCode = jsonObject2.getString("barCode");
							map = new HashMap<String, String>();
							map.put("productImage", productImage);
							map.put("productName", productName);
							map.put("addTime", sd);
							map.put("barCode", barCode);
							// As in load-more, rows are collected here and appended to data in
							// onPostExecute; onResume cleared data beforehand.
							rows.add(map);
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
			// An empty array, a non-200 reply and exceptions all end here; onPostExecute then
			// leaves the list empty and shows no message.
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				data.addAll(rows);
				// A new adapter on each success replaces any adapter left from an earlier resume;
				// both wrap the same data list.
				adapter = new DetialAdapter(CaptureRETrueActivity.this, data);
				ListView list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
			}
		}

	}
	

	/**
	 * 
	 ****************************************
	 * 适配器
	 ****************************************
	 */
	class DetialAdapter extends BaseAdapter{
		private Context mContext;
		private List<Map<String, String>> mList;
		/**
		 * Keeps the list by reference, so later changes to it appear after notifyDataSetChanged.
		 */
		public DetialAdapter(Context context,List<Map<String, String>> list){
			mContext=context;
			mList=list;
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
		 * 优化适配器
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grzx_sao_true_item,parent, false);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.barCode = (TextView) convertView.findViewById(R.id.barCode);
				// 显示图片的配置
				holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// position indexes the same list that getCount sizes.
			final Map<String, String> map2=mList.get(position);
			holder.time.setText(map2.get("addTime"));
			
			// 无产品名时显示条码
			if("".equals(NullFomat.nullSafeString2(map2.get("productName")))){
				// The barcode is shown when the product name reads as empty after
				// NullFomat.nullSafeString2.
				holder.barCode.setText(map2.get("barCode"));
			}else{
				holder.barCode.setText(map2.get("productName"));
			}
			
			// Each bind makes a new image request, so a recycled row shows the image for its
			// current position.
			ImageLoader.getInstance().displayImage(map2.get("productImage"),holder.image);
			// 给控件添加监听器
			holder.imageView2.setOnClickListener(new View.OnClickListener() {
				// The listener is replaced on each bind and captures this position, so a recycled
				// row opens its current item.
				public void onClick(View v) {
					// MyTaskTrue.onPostExecute closes this dialog whatever the result.
					showLoadingDialog();
					// The activity's barCode, which the result screens are given.
					barCode = mList.get(position).get("barCode");
					// Each tap starts a new task, because an AsyncTask instance can run only once.
					MyTaskTrue mt = new MyTaskTrue();
					if("".equals(NullFomat.nullSafeString2(GrzxActivity.userid))){
						// The location comes from BuyShopMainActivity's static fields, and the
						// user id is chosen as in the list requests, with "2" as the source flag.
						mt.execute(barCode, BuyShopMainActivity.mLocationProvince,BuyShopMainActivity.mLocationCity,userId,"2");
					}else{
						mt.execute(barCode, BuyShopMainActivity.mLocationProvince,BuyShopMainActivity.mLocationCity,GrzxActivity.userid,"2");
					}
				}
			});
			return convertView;
		}

		public class ViewHolder {
			TextView time;
			TextView barCode;
			ImageView imageView2;
			ImageView image;
		}

	}

}
