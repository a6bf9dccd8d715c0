/*
 * Shows a paged feed of recent scan records fetched from the server and, when an entry is tapped,
 * opens the matching result screen. ShowTask requests page 1 with size 10 into parentList, which
 * PublicAdapter renders directly. Each pull-up advances page and runs ShowTask2 with the recordIds
 * cursor; it collects into parentList2, and that batch is appended to parentList on the UI thread.
 * Tapping a product entry stores its code in clickbarCode and runs MyTask or MyTaskTrue, which
 * fetch details in the background and pick a result activity from the response. Tapping a QR code
 * or courier entry opens a screen straight from the stored content.
 */
package com.talrero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.custom.RoundImageView;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultHaveACCActivity;
import com.talrero.sao.CaptureResultNoPriceActivity;
import com.talrero.sao.CaptureResultNoProductActivity;
import com.talrero.sao.CaptureResultNoTrueActivity;
import com.talrero.sao.CaptureResultTrueAllActivity;
import com.talrero.sao.CaptureResultTrueNoMethodActivity;
import com.talrero.sao.DbarCodeActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.thefinestartist.finestwebview.FinestWebView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class BarcodeDynActivity extends Activity{
	/**
	 * Backing list of the adapter. ShowTask fills it and ShowTask2 batches are appended to it.
	 * Each map holds one display-ready record keyed by barCode, productName, productImage,
	 * userName, time, sex, price, province, city, headImage, kind and content.
	 */
	List<Map<String, String>> parentList = new ArrayList<Map<String,String>>();
	/**
	 * Holds only the page fetched by the latest ShowTask2. It is cleared before each pull-up,
	 * filled on the background thread, then copied into parentList in onPostExecute.
	 */
	List<Map<String, String>> parentList2 = new ArrayList<Map<String, String>>();
	private PullToRefreshListView mPullRefreshListView;
	PublicAdapter pubAdapter;
	/**
	 * Scratch values that the loading tasks overwrite for each parsed record before copying them
	 * into a map. recordIds is different: it keeps the recordId of the tenth record of the last
	 * loaded page as the cursor for the next request. clickbarCode keeps the code of the last
	 * tapped item for the result screens.
	 */
	String barCode,productName,productImage,addTime,alias,userName,sex,
	price,province,city,headImage,saokind,content,kind,recordIds,clickbarCode;
	//用户设备随机码
	private SharedPreferences sp=null;
	/**
	 * Number of the last requested page. It starts at 1 for ShowTask, goes up by one per pull-up,
	 * and goes back down only when ShowTask2 reports "error".
	 */
	int page = 1;
	ListView list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_barcode_dynamic);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// The first page is requested with page "1" and pageSize "10". The adapter is attached
		// only when this task finishes.
		ShowTask st = new ShowTask();
		st.execute("1", "10");
		// Pulling from the end of the list is the gesture that loads the next page through
		// onPullUpToRefresh below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
						"下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("释放开始加载");
			}

			// Loads the next page: the labels are set on the end loading layout, the previous
			// batch is dropped, page is advanced, and ShowTask2 starts with the current cursor,
			// page and size 10. For example, after the first load page becomes 2 and recordIds is
			// the recordId of the tenth record received.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
						"上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("释放开始加载");
				// Cleared first so the batch appended in ShowTask2.onPostExecute holds this page
				// only, and records already shown are not added a second time.
				parentList2.clear();
				page =page+1;
				ShowTask2 st = new ShowTask2();
				st.execute(recordIds,page+"","10");
			}
		});
	}
	/**
	 * Starts page tracking under the same page name that onPause ends, so each visible period is
	 * recorded as one start and end pair. It also starts session timing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//统计页面
		MobclickAgent.onPageStart("扫码动态");  
		//统计时长
		MobclickAgent.onResume(this);
	}
	/**
	 * Ends page tracking with the name used in onResume and pauses session timing, mirroring the
	 * two calls there.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("扫码动态");
		//统计时长
		MobclickAgent.onPause(this);
	}
	/**
	 * Renders parentList entries and keeps the list reference it was given, so items appended to
	 * that list show after notifyDataSetChanged. Rows are addressed by position only; getItem and
	 * getItemId carry no data.
	 */
	class PublicAdapter extends BaseAdapter{
		List<Map<String, String>> mList;
		private Context mContext;
		public PublicAdapter(Context context,
				List<Map<String, String>> list) {
			super();
			this.mContext = context;
			this.mList = list;
		}
		
		/**
		 * Swaps the backing list. The caller must then call notifyDataSetChanged for the list to
		 * redraw with the new contents.
		 */
		public void setmList(List<Map<String, String>> list) {
			this.mList = list;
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
		 * Builds or reuses a row view, fills it from the record at position, and attaches a click
		 * handler that acts on the tapped record's kind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A new row inflates the layout once and caches its child views in a ViewHolder stored
			// as the view's tag, so recycled rows skip the findViewById lookups.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_main_item,arg2,false);
				holder.time=(TextView) convertView.findViewById(R.id.time);
				holder.userName=(TextView)convertView.findViewById(R.id.userName);
				holder.productName=(TextView)convertView.findViewById(R.id.productName);
				holder.productPrice=(TextView)convertView.findViewById(R.id.productPrice);
				holder.desTV = (TextView) convertView.findViewById(R.id.textView2);
				holder.kuaiImage = (ImageView) convertView.findViewById(R.id.kuaiImage);
				holder.place =(TextView)convertView.findViewById(R.id.place);
				holder.barCodeName =(TextView)convertView.findViewById(R.id.barCodeName);
				holder.barcodeTV = (TextView)convertView.findViewById(R.id.barcodeTV);
				holder.image=(ImageView) convertView.findViewById(R.id.productImage);
				holder.erweiImage = (ImageView) convertView.findViewById(R.id.erweiImage);
				holder.productImage=(ImageView)convertView.findViewById(R.id.imageView1);
				holder.sex = (ImageView) convertView.findViewById(R.id.sex);
				holder.headImage = (RoundImageView) convertView.findViewById(R.id.profile_image);
				holder.headImage.setType(RoundImageView.TYPE_ROUND);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
				holder.saoDong = (RelativeLayout) convertView.findViewById(R.id.saoDong);
				holder.saoLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout4);
				holder.history = (LinearLayout) convertView.findViewById(R.id.history);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
				Map<String,String> map = mList.get(position);
				// These visibilities are set on every call because a recycled row may still carry
				// the state of the record it showed before.
				holder.headImage.setVisibility(View.VISIBLE);
				holder.saoDong.setVisibility(View.VISIBLE);
				holder.history.setVisibility(View.GONE);
				holder.userName.setText(map.get("userName"));
				
				// sex "1" selects the around_sex_faman drawable. Any other value, including null,
				// selects around_sex_man.
				if ("1".equals(map.get("sex"))) {
					holder.sex.setImageResource(R.drawable.around_sex_faman);
				}else {
					holder.sex.setImageResource(R.drawable.around_sex_man);
				}
				ImageLoader.getInstance().displayImage(map.get("headImage"), holder.headImage);
				ImageLoader.getInstance().displayImage(map.get("productImage"), holder.image);
				holder.productName.setText(map.get("productName"));
				// A price that is non-empty after NullFomat.nullSafeString2 is shown with a ¥
				// prefix; for example, "12.5" becomes "¥12.5". Otherwise the no-price text is
				// shown.
				if (!"".equals(NullFomat.nullSafeString2(map.get("price")))) {
					holder.productPrice.setText("¥"+map.get("price"));
				}else {
					holder.productPrice.setText("暂无价格");
				}
				holder.time.setText(map.get("time"));

				// Province and city are each passed through NullFomat.nullSafeString2 and joined
				// with a single space.
				holder.place.setText(NullFomat.nullSafeString2(map.get("province"))+" "+NullFomat.nullSafeString2(map.get("city")));
				// kind picks the row layout. "0" and "1" show the product block as a scanned item.
				// "2" hides that block while keeping its space (INVISIBLE) and shows the QR code
				// icon. "3" hides it the same way and shows the courier icon.
				if ("0".equals(map.get("kind"))) {
					holder.desTV.setText("扫描了一件商品");
					holder.saoLayout.setVisibility(View.VISIBLE);
					holder.erweiImage.setVisibility(View.GONE);
					holder.kuaiImage.setVisibility(View.GONE);
				}else if ("1".equals(map.get("kind"))) {
					holder.desTV.setText("扫描了一件商品");
					holder.saoLayout.setVisibility(View.VISIBLE);
					holder.erweiImage.setVisibility(View.GONE);
					holder.kuaiImage.setVisibility(View.GONE);
				}else if ("2".equals(map.get("kind"))) {
					holder.desTV.setText("扫描了一个二维码");
					holder.saoLayout.setVisibility(View.INVISIBLE);
					holder.kuaiImage.setVisibility(View.GONE);
					holder.erweiImage.setVisibility(View.VISIBLE);
				}else if ("3".equals(map.get("kind"))){
					holder.desTV.setText("扫描了一个快递码");
					holder.saoLayout.setVisibility(View.INVISIBLE);
					holder.erweiImage.setVisibility(View.GONE);
					holder.kuaiImage.setVisibility(View.VISIBLE);
					holder.kuaiImage.setImageResource(R.drawable.sao_kuai_icon);
				}
				// Each bind sets a fresh listener. position is captured, and the record is looked
				// up again from mList at click time.
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The user id sent is MainActivity.userid when it is non-empty. Otherwise
						// it is the string stored under "9random" in the "random" preferences, or
						// "" if that key is absent.
						sp=getSharedPreferences("random", MODE_PRIVATE);
						String userId = sp.getString("9random", "");
						Map<String, String> map= mList.get(position);
						String kinds = map.get("kind");
						String content  = map.get("content");
						// Stored on the activity because MyTask and MyTaskTrue send this value,
						// not the barCode from the response, as the "barCode" extra of the result
						// screens.
						clickbarCode = map.get("barCode");
						// kind "0" sets the activity field kind to "1" and runs MyTask against the
						// price path. It sends province and city from BuyShopMainActivity, the
						// chosen user id, and "4" as the from parameter.
						if ("0".equals(kinds)) {
							kind = "1";
							BarcodeDynActivity.MyTask mt = new BarcodeDynActivity.MyTask();
							if ("".equals(MainActivity.userid)) {
								mt.execute(clickbarCode, BuyShopMainActivity.mLocationProvince,
										BuyShopMainActivity.mLocationCity,
										userId,"4");
							}else {
								mt.execute(clickbarCode, BuyShopMainActivity.mLocationProvince,
										BuyShopMainActivity.mLocationCity,
										MainActivity.userid,"4");
							}
						}else if ("1".equals(kinds)) {
							// kind "1" sets the activity field kind to "2" and runs MyTaskTrue
							// with the same five arguments as the MyTask branch.
							kind = "2";
							BarcodeDynActivity.MyTaskTrue myTaskTrue = new BarcodeDynActivity.MyTaskTrue();
							if ("".equals(MainActivity.userid)) {
								myTaskTrue.execute(clickbarCode,BuyShopMainActivity.mLocationProvince,BuyShopMainActivity.mLocationCity,userId,"4");
							}else {
								myTaskTrue.execute(clickbarCode,BuyShopMainActivity.mLocationProvince,BuyShopMainActivity.mLocationCity,MainActivity.userid,"4");
							}
						}else if ("2".equals(kinds)) {
							// A QR code record opens DbarCodeActivity with its raw content as the
							// "result" extra, without any request.
							Intent intent = new Intent(BarcodeDynActivity.this, DbarCodeActivity.class);
							intent.putExtra("result", content);
							startActivity(intent);
						}else if ("3".equals(kinds)) {
							// A courier record opens a web view whose query ends with the record's
							// content as the tracking number.
							new FinestWebView.Builder(BarcodeDynActivity.this).titleDefault("快递结果").show("http://m.kuaidi100.com/result.jsp?com=kuayue&nu="+content);
						}
					}
				});

			return convertView;
		}
		/**
		 * Caches the child views of one row so getView can bind them without looking them up
		 * again.
		 */
		public class ViewHolder{
			TextView userName;
			TextView desTV;
			TextView place;
			TextView barCodeName;
			TextView barcodeTV;
			TextView time;
			TextView productName;
			TextView productPrice;
			ImageView image;
			ImageView erweiImage;
			ImageView kuaiImage;
			ImageView productImage;
			RoundImageView headImage;
			ImageView sex;
			RelativeLayout itemLayout;
			RelativeLayout saoDong;
			LinearLayout saoLayout;
			LinearLayout history;
		}
	}
	/**
	 * Fetches the first page by posting page and pageSize as a form to RequestPath.mainSaoPath. It
	 * turns each element of the "data" array into a display map in parentList and returns
	 * "success". A non-200 status or any caught exception returns "faile".
	 */
	class ShowTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String page = params[0];
			String pageSize = params[1];
		    // A new client is created per task, and its connection manager is shut down in
		    // finally, so no connection outlives this request.
		    HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.mainSaoPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs3 = new BasicNameValuePair("page", page);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("pageSize", pageSize);		
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs4);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Only a 200 response is parsed. Any other status skips to the final "faile"
				// return.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObject = (JSONObject) new JSONTokener(res).nextValue();
					JSONArray data = jsonObject.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject json = (JSONObject) new JSONTokener(data.get(i).toString()).nextValue();
						// Only the tenth element (i == 9) sets the cursor. A page with fewer than
						// ten records leaves recordIds at its previous value.
						if (i==9) {
							recordIds = json.getString("recordId");
						}
						barCode = json.getString("barCode");
						productName = json.getString("productName");
						productImage = json.getString("productImage");
						addTime = json.getString("addTime");
						alias = json.getString("alias");
						userName = json.getString("userName");
						sex = json.getString("sex");
						price = json.getString("price");
						province = json.getString("province");
						city = json.getString("city");
						headImage = json.getString("headImg");
						saokind = json.getString("kind");
						content = json.getString("content");
						Map<String, String> maps = new HashMap<String, String>();
						maps.put("barCode",barCode);
						maps.put("productName", productName);
						maps.put("productImage", productImage);
						// A non-empty alias is shown in place of userName.
						if (!"".equals(NullFomat.nullSafeString2(alias))) {
							maps.put("userName", alias);
						}else{
							maps.put("userName", userName);
						}
						// addTime is read as epoch milliseconds, and the age picks a label: over 7
						// days gives "7天前", then whole days, whole hours, whole minutes, and under
						// one minute "刚刚". For example, an age of 12,000,000 ms (3 h 20 min) is
						// over 3,600,000 and under 86,400,000. Integer division 12,000,000 /
						// 3,600,000 = 3 gives "3小时前". The largest constant, 604,800,000, fits in
						// an int.
						long time = new Date().getTime();
						long comTime = Long.parseLong(addTime);
						long resTime =  time - comTime;
						if (resTime > 1000*60*60*24*7) {
							maps.put("time", "7天前");
						}else if(resTime > 1000*60*60*24 && resTime < 1000*60*60*24*7){
							maps.put("time", resTime/(1000*60*60*24)+"天前");
						}else if(resTime > 1000*60*60 && resTime < 1000*60*60*24 ){
							maps.put("time", resTime/(1000*60*60)+"小时前");
						}else if(resTime > 1000*60 && resTime < 1000*60*60){
							maps.put("time",resTime/(1000*60)+"分钟前");
						}else if(resTime < 1000*60){
							maps.put("time","刚刚");
						}
						maps.put("sex", sex);
						maps.put("price", price);
						maps.put("province", province);
						maps.put("city", city);
						maps.put("headImage", headImage);
						maps.put("kind", saokind);
						maps.put("content", content);
						parentList.add(maps);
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
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The adapter holds parentList itself, so later pages added to that list appear
			// through notifyDataSetChanged without a new adapter. It is set on failure too, so
			// a later page can still be shown.
			pubAdapter = new PublicAdapter(BarcodeDynActivity.this, parentList);
			list = mPullRefreshListView.getRefreshableView();
			list.setAdapter(pubAdapter);
			// A failed load still leaves an empty list attached; only the toast tells the user.
			if (!"success".equals(result)) {
				Toast.makeText(BarcodeDynActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Fetches a following page with the same request as ShowTask plus recordId as the cursor,
	 * parsing into parentList2. It returns "success" when at least one record was parsed and
	 * "error" when an exception was caught. A non-200 status or an empty data array returns
	 * "faile".
	 */
	class ShowTask2 extends AsyncTask<String, Integer, String>{
		
		@Override
		protected String doInBackground(String... params) {
			String recordId = params[0];
			String page = params[1];
			String pageSize = params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.mainSaoPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// recordId carries whatever ShowTask or the previous ShowTask2 last stored in
			// recordIds.
			NameValuePair nameValuePairs2 = new BasicNameValuePair("recordId", recordId);	
			NameValuePair nameValuePairs3 = new BasicNameValuePair("page", page);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("pageSize", pageSize);		
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs4);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObject = (JSONObject) new JSONTokener(res).nextValue();
					JSONArray data = jsonObject.getJSONArray("data");
					// An empty data array falls through to "faile", which onPostExecute reports as
					// no more content.
					if (data.length()>0) {
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = (JSONObject) new JSONTokener(data.get(i).toString()).nextValue();
							if (i==9) {
								recordIds = json.getString("recordId");
							}
							barCode = json.getString("barCode");
							productName = json.getString("productName");
							productImage = json.getString("productImage");
							addTime = json.getString("addTime");
							alias = json.getString("alias");
							userName = json.getString("userName");
							sex = json.getString("sex");
							price = json.getString("price");
							province = json.getString("province");
							city = json.getString("city");
							headImage = json.getString("headImg");
							saokind = json.getString("kind");
							content = json.getString("content");
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("barCode", barCode);
							maps.put("productName", productName);
							maps.put("productImage", productImage);
							if (!"".equals(NullFomat.nullSafeString2(alias))) {
								maps.put("userName", alias);
							}else{
								maps.put("userName", userName);
							}
							long time = new Date().getTime();
							long comTime = Long.parseLong(addTime);
							long resTime =  time - comTime;
							if (resTime > 1000*60*60*24*7) {
								maps.put("time", "7天前");
							}else if(resTime > 1000*60*60*24 && resTime < 1000*60*60*24*7){
								maps.put("time", resTime/(1000*60*60*24)+"天前");
							}else if(resTime > 1000*60*60 && resTime < 1000*60*60*24 ){
								maps.put("time", resTime/(1000*60*60)+"小时前");
							}else if(resTime > 1000*60 && resTime < 1000*60*60){
								maps.put("time",resTime/(1000*60)+"分钟前");
							}else if(resTime < 1000*60){
								maps.put("time","刚刚");
							}
							maps.put("sex", sex);
							maps.put("price", price);
							maps.put("province", province);
							maps.put("city", city);
							maps.put("headImage", headImage);
							maps.put("kind", saokind);
							maps.put("content", content);
							parentList2.add(maps);
						}
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e) {
				// Returning "error" here, rather than falling through to "faile", lets
				// onPostExecute roll page back and show the load-failed toast.
				e.printStackTrace();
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
				hc.getConnectionManager().shutdown();
			}
			return "faile";
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so appending to the adapter's list and notifying happen
			// together. onRefreshComplete is called on every path to end the pull-up indicator.
			if ("success".equals(result)) {
				parentList.addAll(parentList2);
				pubAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else if ("error".equals(result)) {
				// Undoes the increment from onPullUpToRefresh so the next pull-up asks for the
				// same page number again.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(BarcodeDynActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}else {
				// Non-200 responses and empty pages land here and are shown as no more content.
				// page keeps its increment.
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(BarcodeDynActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Loads price details for a tapped product record from RequestPath.pricepath and opens one of
	 * four result activities. The JSON arrays are copied element by element into bd as strings.
	 * Their lengths go in separate extras so the receiving screen knows how many keys to read.
	 */
	class MyTask extends AsyncTask<String, Integer, String>{
		String resStr = null;
		JSONObject jsonRes = null;
		
		String storePrice = null;
		String shopPrice = null;
		String price = null;
		String productName = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String commentCount =null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		String content = null,userid= null,scoreTime=null,barCode=null,score=null;
		JSONArray comments = null,scanUsers = null,recommendProducts = null;
		/**
		 * Carries array elements as string extras under indexed keys: "arrayKey"+i for comments,
		 * "scanUsers"+i for scan users and "tuiKey"+i for recommended products. For example, three
		 * comments give arrayKey0 to arrayKey2.
		 */
		Bundle bd = new Bundle();
		String useridres =null;
		String presentPoints = null,isSao = null,isHaveAcc=null;
		

		@Override
		protected String doInBackground(String... params) {
			String requestedBarCode = params[0];
			String province = params[1];
			String city = params[2];
			useridres = params[3];
			String from = params[4];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.pricepath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("barCode", requestedBarCode);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("provinceName", province);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("cityName", city);
			NameValuePair nameValuePairs5 = new BasicNameValuePair("from", from);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("userId", useridres);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs5);
			parameters.add(nameValuePairs4);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObject2 = (JSONObject) new JSONTokener(res).nextValue();
					// org.json's getString turns a JSON null into the text "null", so a missing
					// product is detected by comparing with "null". resStr is kept so
					// onPostExecute can make the same test.
					resStr = jsonObject2.getString("data");
					if (!"null".equals(resStr)) {
						JSONObject jsonObject = (JSONObject) new JSONTokener(resStr).nextValue();
						storePrice = jsonObject.getString("storePrice");
						shopPrice = jsonObject.getString("shopPrice");
						price = jsonObject.getString("price");
						productName = jsonObject.getString("productName");
						cheapCount = jsonObject.getString("cheapCount");
						exactCount = jsonObject.getString("exactCount");
						expensiveCount = jsonObject.getString("expensiveCount");
						commentCount = jsonObject.getString("commentCount");
						productImage =  jsonObject.getString("productImage");
						barCode  = jsonObject.getString("barCode");
						score = jsonObject.getString("score");
						productId = jsonObject.getString("productId");
						supperAgentId =  jsonObject.getString("supperAgentId");
						presentPoints = jsonObject.getString("presentPoints");
						isHaveAcc = jsonObject.getString("isHaveAcc");
						scanUsers = jsonObject.getJSONArray("scanUsers");
						comments =  jsonObject.getJSONArray("comments");
						for (int i = 0; i <comments.length(); i++) {
							bd.putString("arrayKey"+i, comments.get(i).toString());
						}
						for (int i=0; i < scanUsers.length();i++) {
							bd.putString("scanUsers"+i, scanUsers.get(i).toString());
						}
						// Recommended products are read only when storePrice or shopPrice is
						// "null"; otherwise recommendProducts stays null.
						if ("null".equals(storePrice) || "null".equals(shopPrice)){
							recommendProducts = jsonObject.getJSONArray("recommendProducts");
							for (int i = 0; i <recommendProducts.length(); i++) {
								bd.putString("tuiKey"+i, recommendProducts.get(i).toString());
							}
						}
					}
					// A 200 response returns "success" even when data was "null", and
					// onPostExecute routes that case to the no-product screen.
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
			// On "faile", onPostExecute starts nothing and shows no message.
			return "faile";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Routes on the parsed values in order. isHaveAcc "true" goes to
			// CaptureResultHaveACCActivity. Next, "null" data goes to
			// CaptureResultNoProductActivity. Then the no-price test decides, and everything else
			// goes to CaptureResultAllActivity.
			if ("success".equals(result)) {
				if ("true".equals(isHaveAcc)) {
					Intent intent = new Intent(BarcodeDynActivity.this, CaptureResultHaveACCActivity.class);
					intent.putExtra("storePrice", storePrice);
					intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("price", price);
					intent.putExtra("productName", productName);
					intent.putExtra("barCode",clickbarCode);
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
				}else {
					// isHaveAcc stays null when data was "null", so that case always reaches this
					// check.
					if ("null".equals(resStr)) {
						Intent intent = new Intent(BarcodeDynActivity.this, CaptureResultNoProductActivity.class);
						intent.putExtra("barCode", clickbarCode);
						startActivity(intent);
					}else {
						// With Java precedence this reads: storePrice is "null", or (shopPrice is
						// "null" and barCode is not "null"). So storePrice "null" alone is enough,
						// while shopPrice "null" together with barCode "null" goes to
						// CaptureResultAllActivity.
						if ("null".equals(storePrice) || "null".equals(shopPrice) && !"null".equals(barCode)) {
							Intent intent = new Intent(BarcodeDynActivity.this, CaptureResultNoPriceActivity.class);
							intent.putExtra("price", price);
							intent.putExtra("storePrice", storePrice);
							intent.putExtra("shopPrice", shopPrice);
							intent.putExtra("barCode", clickbarCode);
							intent.putExtra("productName", productName);
							intent.putExtra("cheapCount", cheapCount);
							intent.putExtra("exactCount", exactCount);
							intent.putExtra("expensiveCount",expensiveCount);
							intent.putExtra("productImage", productImage);
							intent.putExtra("productId",productId);
							intent.putExtra("supperAgentId",supperAgentId);
							intent.putExtra("presentPoints",presentPoints);
							intent.putExtra("commentCount",commentCount);
							intent.putExtra("arrayLength",comments.length());
							intent.putExtra("scanUsersLength",scanUsers.length());
							intent.putExtra("tuiLength",recommendProducts.length());
							intent.putExtra("score",score);
							intent.putExtras(bd);
							startActivity(intent);
						}else {
							// Full result screen. It receives comment and scan user counts but no
							// recommended product count.
							Intent intent = new Intent(BarcodeDynActivity.this, CaptureResultAllActivity.class);
							intent.putExtra("storePrice", storePrice);
							intent.putExtra("shopPrice", shopPrice);
							intent.putExtra("price", price);
							intent.putExtra("productName", productName);
							intent.putExtra("barCode", clickbarCode);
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
	/**
	 * Loads authenticity details for a tapped record from RequestPath.truepath and opens one of
	 * three result activities. The distinguishMethodCount value decides whether distinguishing
	 * methods or recommended products are read, and the same count later picks the screen.
	 */
	class MyTaskTrue extends AsyncTask<String, Integer, String>{
		String resStr = null;
		JSONObject jsonRes = null;
		
		String productName = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		JSONArray recommendProducts = null,distinguishMethods = null;
		String falseRecognitionMethod = null;
		String score = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String falseUsefulCount = null;
		String falseUnKnowCount = null;
		String falseUnUsefulCount = null;
		String officePhone = null;
		String antiFakePhone = null;
		String reportPhone = null;
		String commentCount =null;
		JSONArray comments = null,scanUsers = null;
		/**
		 * Indexed string extras: "arrayKey"+i for distinguishing methods, "productKey"+i for
		 * recommended products, "comment"+i for comments and "scanUsers"+i for scan users.
		 * "arrayKey" holds distinguishing methods here but comments in MyTask.
		 */
		Bundle bd = new Bundle();
		/**
		 * Stays 0 unless a non-null data object sets it, so "null" data always falls to the
		 * non-authentic branch.
		 */
		int count =0;
		String userid=null,presentPoints=null,isSao = null;
		

		@Override
		protected String doInBackground(String... params) {
			String requestedBarCode = params[0];
			String province = params[1];
			String city = params[2];
			String userid = params[3];
			String from = params[4];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.truepath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("barCode", requestedBarCode);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("provinceName", province);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("cityName", city);
			NameValuePair nameValuePairs5 = new BasicNameValuePair("from", from);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs5);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("userId", userid);
			parameters.add(nameValuePairs4);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObject2 = (JSONObject) new JSONTokener(res).nextValue();
					resStr = jsonObject2.getString("data");
					if (!"null".equals(resStr)) {
						JSONObject jsonObject = (JSONObject) new JSONTokener(resStr).nextValue();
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
						presentPoints = jsonObject.getString("presentPoints");
						falseUsefulCount = jsonObject.getString("falseUsefulCount");
						falseUnKnowCount = jsonObject.getString("falseUnKnowCount");
						falseUnUsefulCount = jsonObject.getString("falseUnUsefulCount");
						// distinguishMethodCount arrives as a string and is parsed with
						// Integer.parseInt. A count above 0 reads distinguishMethods, otherwise
						// recommendProducts, so only one of the two arrays is filled.
						count = Integer.parseInt(jsonObject.getString("distinguishMethodCount"));
						if (count > 0) {
							distinguishMethods = jsonObject.getJSONArray("distinguishMethods");
							for (int i = 0; i <distinguishMethods.length(); i++) {
								bd.putString("arrayKey"+i, distinguishMethods.get(i).toString());
							}
						}else {
							recommendProducts = jsonObject.getJSONArray("recommendProducts");
							for (int i = 0; i <recommendProducts.length(); i++) {
								bd.putString("productKey"+i, recommendProducts.get(i).toString());
							}
						}
						comments = jsonObject.getJSONArray("comments");
						for (int i = 0; i <comments.length(); i++) {
							bd.putString("comment"+i, comments.get(i).toString());
						}
						scanUsers = jsonObject.getJSONArray("scanUsers");
						for (int i = 0; i <scanUsers.length(); i++) {
							bd.putString("scanUsers"+i, scanUsers.get(i).toString());
						}
					}
					// As in MyTask, a 200 response is "success" even when data is "null".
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
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// count > 0 goes to CaptureResultTrueAllActivity with the method count. Otherwise,
			// "null" data goes to CaptureResultNoTrueActivity with just the code. Remaining
			// records go to CaptureResultTrueNoMethodActivity, with the recommended product count
			// passed as "count".
			if ("success".equals(result)) {
				if (count>0) {
					//正品 有鉴别方法
					Intent intent = new Intent(BarcodeDynActivity.this, CaptureResultTrueAllActivity.class);
					intent.putExtra("productName", productName);
					intent.putExtra("score", score);
					intent.putExtra("productImage", productImage);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("officePhone", officePhone);
					intent.putExtra("antiFakePhone", antiFakePhone);
					intent.putExtra("reportPhone", reportPhone);
					intent.putExtra("falseRecognitionMethod", falseRecognitionMethod);
					intent.putExtra("barCode", clickbarCode);
					intent.putExtra("presentPoints", presentPoints);
					intent.putExtra("count", distinguishMethods.length());
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("arrayLength", comments.length());
					intent.putExtra("scanUsersLength", scanUsers.length());
					intent.putExtra("falseUsefulCount", falseUsefulCount);
					intent.putExtra("falseUnKnowCount", falseUnKnowCount);
					intent.putExtra("falseUnUsefulCount", falseUnUsefulCount);
					intent.putExtras(bd);
					startActivity(intent);
				}else {
					if ("null".equals(resStr)) {
						//非正品
						Intent intent = new Intent(BarcodeDynActivity.this, CaptureResultNoTrueActivity.class);
						intent.putExtra("barCode", clickbarCode);
						startActivity(intent);
					}else {
						//正品 无鉴别方法
						Intent intent = new Intent(BarcodeDynActivity.this, CaptureResultTrueNoMethodActivity.class);
						intent.putExtra("productName", productName);
						intent.putExtra("productImage", productImage);
						intent.putExtra("productId", productId);
						intent.putExtra("supperAgentId", supperAgentId);
						intent.putExtra("cheapCount", cheapCount);
						intent.putExtra("exactCount", exactCount);
						intent.putExtra("expensiveCount", expensiveCount);
						intent.putExtra("barCode", clickbarCode);
						intent.putExtra("commentCount", commentCount);
						intent.putExtra("presentPoints", presentPoints);
						intent.putExtra("arrayLength", comments.length());
						intent.putExtra("scanUsersLength", scanUsers.length());
						intent.putExtra("count", recommendProducts.length());
						intent.putExtra("falseUsefulCount", falseUsefulCount);
						intent.putExtra("falseUnKnowCount", falseUnKnowCount);
						intent.putExtra("falseUnUsefulCount", falseUnUsefulCount);
						intent.putExtras(bd);
						startActivity(intent);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	/**
	 * Closes this screen by finishing the activity. The View parameter matches the click handler
	 * signature.
	 */
	public void back(View view) {
		finish();
	}
}
