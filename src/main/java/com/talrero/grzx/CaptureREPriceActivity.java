/*
 * Shows the user's price-scan history as a paged list and lets them look up a listed barcode again
 * to open a price result screen. onResume reads the fallback user id from preferences, clears the
 * list and runs ShowTask for page 1. Pulling up runs ShowCircleTask for the next page, and both
 * tasks add rows to the shared data list that DetialAdapter renders. Tapping a row's second image
 * starts MyTask, which posts the barcode with the location and user id. Its onPostExecute then
 * picks one of four result activities and dismisses the loading dialog that the click opened.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.MainActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultHaveACCActivity;
import com.talrero.sao.CaptureResultNoPriceActivity;
import com.talrero.sao.CaptureResultNoProductActivity;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CaptureREPriceActivity extends Activity{
	/**
	 * Static holders for the last response text and its "data" array, written by ShowTask and
	 * ShowCircleTask on their background threads.
	 */
	public static JSONArray dataArray=null;
	public static String res=null;
	DetialAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows currently shown. The adapter keeps this same list object, so clearing or adding to it
	 * and calling notifyDataSetChanged is enough to refresh the view.
	 */
	List<Map<String,String>> data=new ArrayList<Map<String,String>>();
	/**
	 * Holds one pull-up page parsed on the background thread. It is cleared before each
	 * ShowCircleTask starts and added to data in onPostExecute.
	 */
	List<Map<String,String>> datas=new ArrayList<Map<String,String>>();
	/**
	 * Shared by both tasks while they build rows; each row gets a fresh HashMap, so rows already
	 * added are never changed later.
	 */
	Map<String,String> map;
	/**
	 * Next page to request on pull-up. It starts at 2 because initview always loads page 1.
	 * onResume resets it to 2 along with the list, so after a reload the next pull-up asks for
	 * page 2.
	 */
	int page=2;
	SharedPreferences sp=null;
	String userId;
	public CircleLoadingDialog dialog=null;
	String  productName;
	String  barCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_sao_price);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);// 找到
		// Only the pull from the end is enabled, so more pages load through onPullUpToRefresh.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);// 设置可上拉刷新
		// 设置下拉和上拉的文本内容
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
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
						
					    // Without this clear, the rows of the previous page would still be in
					    // datas and would be added to data a second time.
					    datas.clear();
					    ShowCircleTask myTask=new ShowCircleTask();
						if("".equals(NullFomat.nullSafeString2(GrzxActivity.userid))){
						    // Parameters go in the order doInBackground reads them: user id, page,
						    // page size 10, type 0. After a reload, the first pull asks for page
						    // 2, the next for page 3, and so on.
						    myTask.execute(userId,page+"","10","0");
					    }else{
						myTask.execute(GrzxActivity.userid,page+"","10","0");
					      }
						// Advances when the request starts; ShowCircleTask steps it back if the
						// request fails, so a failed page is requested again on the next pull.
						page++;
                   }
				});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Read here rather than in onCreate so the fallback id is current each time the screen
		// returns, and before initview, which may send it.
		sp=getSharedPreferences("random", Context.MODE_PRIVATE);
		userId=sp.getString("9random","");
		// The list is emptied before page 1 is fetched again; otherwise every resume would add a
		// second copy of page 1 under the old rows.
		data.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		page=2;
		initview();
		// The page name must match the one passed to onPageEnd in onPause so the visit is counted
		// as one page.
		MobclickAgent.onPageStart("扫价格历史记录"); //统计页面
		MobclickAgent.onResume(this);
	}

	 @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd("扫价格历史记录");
	        MobclickAgent.onPause(this);
	    }
	
	/**
	 * Each call creates a new dialog and replaces the field, and dismissLoadingDialog only closes
	 * the one the field refers to.
	 */
	public void showLoadingDialog() {
		dialog = new CircleLoadingDialog(this,
				R.style.myTransparent);
		dialog.showDialog();
	}

	public void dismissLoadingDialog() {
		// The null check covers a dismiss before any dialog was ever shown.
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * Loads page 1 with 10 rows and type 0; ShowTask's onPostExecute installs a new adapter over
	 * data.
	 */
	public void initview(){
		  ShowTask myTask=new ShowTask();
		  // GrzxActivity.userid stays null until the personal tab has shown (history opened from the home tab): a guest.
		  if("".equals(NullFomat.nullSafeString2(GrzxActivity.userid))){
			  	 myTask.execute(userId,"1","10","0");
				}else{
				myTask.execute(GrzxActivity.userid,"1","10","0");
			  }
	}
	
	//获取我的扫价格历史记录
			class ShowTask extends AsyncTask<String,Integer,String>{
				/**
				 * Page 1 rows are first collected in this task-local list, then added to data on
				 * the main thread only if the whole parse succeeded.
				 */
				List<Map<String,String>> rows=new ArrayList<Map<String,String>>();
				Bundle bd=new Bundle();
				int count=0;
				String productImage=null;
				String addTime=null;
				String barCode=null;
				@Override
				protected String doInBackground(String... params) {
					String userid=params[0];
                    String page=params[1];
                    String pageSize=params[2];
                    String type=params[3];
					// A new client is made for each request, and the finally block shuts down its
					// connection manager on success and on every caught exception.
					HttpClient hc=new DefaultHttpClient();
					HttpPost request=new HttpPost(RequestPath.rePricePath);
					List<NameValuePair> parameters=new ArrayList<NameValuePair>();
					NameValuePair nameValuePairs=new BasicNameValuePair("userId", userid);
					NameValuePair nameValuePairs2=new BasicNameValuePair("page", page);
					NameValuePair nameValuePairs3=new BasicNameValuePair("pageSize", pageSize);
					NameValuePair nameValuePairs4=new BasicNameValuePair("type", type);
					parameters.add(nameValuePairs);
					parameters.add(nameValuePairs2);
					parameters.add(nameValuePairs3);
					parameters.add(nameValuePairs4);
					try {
						HttpEntity entity=new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
						request.setEntity(entity);
						HttpResponse response=hc.execute(request);
			           // Any status other than 200 skips parsing and falls through to "faile".
			           if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				      
			        	  res=EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
			        	  JSONObject jsonRew=(JSONObject)new JSONTokener(res).nextValue();
						  dataArray=jsonRew.getJSONArray("data");
						  // An empty data array also returns "faile". For page 1 this leaves the
						  // list empty; for ShowCircleTask it leads to the "no more content"
						  // toast.
						  if (dataArray.length()>0) {
				    		   for(int i=0;i<dataArray.length();i++){
					    		JSONObject jsonObject=(JSONObject) new JSONTokener(dataArray.get(i).toString()).nextValue();
					    	    productImage=jsonObject.getString("productImage");
					    	    // This assigns the activity's productName field, since ShowTask
					    	    // declares no field of that name.
					    	    productName=jsonObject.getString("productName");
					    	    addTime=jsonObject.getString("addTime");
					    	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					    	    // addTime is read as milliseconds since the epoch and formatted in
					    	    // the device's default time zone; for example "60000" becomes one
					    	    // minute past the epoch in local time.
					    	    String date=sdf.format(new Date(Long.parseLong(addTime)));
					    	    barCode=jsonObject.getString("barCode");
							    map=new HashMap<String, String>();
							    map.put("productImage",productImage);
							    map.put("productName",productName);
							    map.put("addTime",date);
							    map.put("barCode",barCode);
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
					}catch (JSONException e) {
						e.printStackTrace();
					} finally {
						hc.getConnectionManager().shutdown();
					}
					// Reached for a non-200 status, an empty array, or any of the caught
					// exceptions.
					return "faile";
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if("success".equals(result)){
						data.addAll(rows);
						  // A new adapter is made over data on every successful page-1 load and
						  // set on the inner ListView.
						  adapter=new DetialAdapter(CaptureREPriceActivity.this, data);
						ListView list=mPullRefreshListView.getRefreshableView();
						list.setAdapter(adapter);
					}
				}
			}
			
		/**
		 * Pull-up loader that requests the same endpoint with the page from the field. Unlike
		 * ShowTask, it stages rows in the activity's datas list and reuses the existing adapter.
		 */
		class ShowCircleTask extends AsyncTask<String,Integer,String>{
				Bundle bd=new Bundle();
				int count=0;
				String productImage=null;
				String addTime=null;
				String barCode=null;
				@Override
				protected String doInBackground(String... params) {
					String userid=params[0];
	               String page=params[1];
	               String pageSize=params[2];
	               String type=params[3];
					HttpClient hc=new DefaultHttpClient();
					HttpPost request=new HttpPost(RequestPath.rePricePath);
					List<NameValuePair> parameters=new ArrayList<NameValuePair>();
					NameValuePair nameValuePairs=new BasicNameValuePair("userId", userid);
					NameValuePair nameValuePairs2=new BasicNameValuePair("page", page);
					NameValuePair nameValuePairs3=new BasicNameValuePair("pageSize", pageSize);
					NameValuePair nameValuePairs4=new BasicNameValuePair("type", type);
					parameters.add(nameValuePairs);
					parameters.add(nameValuePairs2);
					parameters.add(nameValuePairs3);
					parameters.add(nameValuePairs4);
					try {
						HttpEntity entity=new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
						request.setEntity(entity);
						HttpResponse response=hc.execute(request);
			           if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				      
			        	  res=EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
			        	  JSONObject jsonRew=(JSONObject)new JSONTokener(res).nextValue();
							  dataArray=jsonRew.getJSONArray("data");
							  if (dataArray.length()>0) {
					    		   for(int i=0;i<dataArray.length();i++){
						    		JSONObject jsonObject=(JSONObject) new JSONTokener(dataArray.get(i).toString()).nextValue();
						    		productImage=jsonObject.getString("productImage");
					    	        productName=jsonObject.getString("productName");
					    	        addTime=jsonObject.getString("addTime");
						    	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					    	        String date=sdf.format(new Date(Long.parseLong(addTime)));
					    	        barCode=jsonObject.getString("barCode");
								    map=new HashMap<String, String>();
								    map.put("productImage",productImage);
								    map.put("productName",productName);
								    map.put("addTime",date);
								    map.put("barCode",barCode);
								    // Rows go into the activity-level datas list, which
								    // onPullUpToRefresh cleared before starting this task.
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
					}catch (JSONException e) {
						e.printStackTrace();
					} finally {
						hc.getConnectionManager().shutdown();
					}
					return "faile";
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if("success".equals(result)){
						data.addAll(datas);
						// If page 1 failed, no adapter exists yet, so one is created here over
						// data before notifying.
						if(adapter==null){
							adapter=new DetialAdapter(CaptureREPriceActivity.this, data);
							mPullRefreshListView.getRefreshableView().setAdapter(adapter);
						}
						  adapter.notifyDataSetChanged();
						// The refresh footer is closed on both branches so the list can be pulled
						// again.
						mPullRefreshListView.onRefreshComplete();
					}else{
						page--;
						mPullRefreshListView.onRefreshComplete();
						// This toast appears on any failure, whether the page came back empty or
						// the request or parse threw.
						Toast.makeText(CaptureREPriceActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
					}
				}
			}
	/**
	 * Renders each row map as a time, a name or barcode, and an image. The second image in each
	 * row starts a new price lookup for that row's barcode.
	 */
	class DetialAdapter extends BaseAdapter{
		private Context mContext;
		private List<Map<String, String>> mList;

		public DetialAdapter(Context mContext, List<Map<String, String>> list) {
			super();
			this.mContext = mContext;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * Nothing calls item lookups; the click handler reads mList by position directly.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final ViewHolder holder;
			// Standard view-holder reuse: child views are looked up once per inflated row and kept
			// in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grzx_sao_price_item, arg2, false);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.barCode = (TextView) convertView
						.findViewById(R.id.barCode);
				holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.imageView2= (ImageView) convertView.findViewById(R.id.imageView2);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder) convertView.getTag();
			}
			Map<String,String> map = mList.get(position);
			holder.time.setText(map.get("addTime"));
			 // The product name is shown when present; when it is empty or missing, the barcode is
			 // shown instead, so a row always has a label.
			 if("".equals(NullFomat.nullSafeString2(map.get("productName")))){
				holder.barCode.setText(map.get("barCode"));
			 }else{
				holder.barCode.setText(map.get("productName")); 
			 }
		     // ImageLoader loads the image asynchronously into the holder's view, which may be a
		     // recycled row.
		     ImageLoader.getInstance().displayImage(map.get("productImage"), holder.image);
			// The listener is replaced on every bind, so a recycled view uses its current position
			// and not the one it had before.
			holder.imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showLoadingDialog();
					 String barCode=mList.get(position).get("barCode");
					 MyTask myTask=new MyTask();
					 // Uses MainActivity.userid unless it equals the empty string, in which case
					 // the preference id read in onResume is sent.
					 if("".equals(MainActivity.userid)){
						 myTask.execute(barCode,BuyShopMainActivity.mLocationProvince,BuyShopMainActivity.mLocationCity,userId);
					 }else{
						 myTask.execute(barCode,BuyShopMainActivity.mLocationProvince,BuyShopMainActivity.mLocationCity,MainActivity.userid);
					 }
				}
			});
			return convertView;
		}
		public class ViewHolder{
			TextView time;
			TextView barCode;
			ImageView image;
			ImageView imageView2;
			
		}
	}
	class MyTask extends AsyncTask<String,Integer,String>{
		
		
		/**
		 * Result fields written in doInBackground and read in onPostExecute. Parameters arrive as
		 * barcode, province, city and user id, in that order.
		 */
		String resStr=null;
		JSONObject jsonRes=null;
		String storePrice=null;
		String shopPrice=null;
		String price=null;
		String productName=null;
		String cheapCount=null;
		String exactCount=null;
		String expensiveCount=null;
		String commentCount=null;
		String productImage=null;
		String productId=null;
		String supperAgentId=null;
		String content=null;
		String userid=null;
		String scoreTime=null;
		String barCode=null;
		String score=null;
		JSONArray comments=null;
		JSONArray scanUsers=null;
		JSONArray recommendProducts=null;
		Bundle bd=new Bundle();
		String useridres=null;
		String presentPoints=null;
		String isSao=null;
		String isHaveAcc=null;
		@Override
		protected String doInBackground(String... params) {
			String result=params[0];
			// Kept so the no-product screen gets the looked-up code; a found product overwrites it.
			barCode=result;
			String province=params[1];
			String city=params[2];
			useridres=params[3];
			
			HttpClient hc=new DefaultHttpClient();
			HttpPost request=new HttpPost(RequestPath.pricepath);
			List<NameValuePair> parameters=new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs=new BasicNameValuePair("barCode", result);
			NameValuePair nameValuePairs2=new BasicNameValuePair("provinceName", province);
			NameValuePair nameValuePairs3=new BasicNameValuePair("cityName", city);
			NameValuePair nameValuePairs4=new BasicNameValuePair("userId", useridres);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs4);
			try {
				HttpEntity entity=new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response=hc.execute(request);
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String res=EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					JSONObject jsonObject2=(JSONObject) new JSONTokener(res).nextValue();
					// With org.json, getString on a JSON null gives the text "null", so this
					// string marks a barcode with no product. The task still returns "success", so
					// onPostExecute can open the no-product screen.
					resStr=jsonObject2.getString("data");
					if(! "null".equals(resStr)){
						JSONObject json=(JSONObject) new JSONTokener(resStr).nextValue();
						storePrice=json.getString("storePrice");
						shopPrice=json.getString("shopPrice");
						price=json.getString("price");
						productName=json.getString("productName");
						cheapCount=json.getString("cheapCount");
						exactCount=json.getString("exactCount");
						expensiveCount=json.getString("expensiveCount");
						commentCount=json.getString("commentCount");
						productImage=json.getString("productImage");
						barCode=json.getString("barCode");
						score=json.getString("score");
						productId=json.getString("productId");
						supperAgentId=json.getString("supperAgentId");
						presentPoints=json.getString("presentPoints");
						isHaveAcc=json.getString("isHaveAcc");
						scanUsers=json.getJSONArray("scanUsers");
						comments=json.getJSONArray("comments");
						// Each array element is stored as a JSON string under a numbered key
						// (arrayKey0, scanUsers0, tuiKey0, …). The matching length extras let the
						// receiving activity loop over those keys.
						for(int i=0;i<comments.length();i++){
								bd.putString("arrayKey"+i,comments.get(i).toString());
					    	}
						for(int i=0;i<scanUsers.length();i++){
							bd.putString("scanUsers"+i,scanUsers.get(i).toString());
				    	}
						// Recommendations are read only when one of the prices is "null";
						// otherwise recommendProducts stays null.
						if("null".equals(storePrice)||"null".equals(shopPrice)){
							recommendProducts=json.getJSONArray("recommendProducts");
							for(int i=0;i<recommendProducts.length();i++){
								bd.putString("tuiKey"+i,recommendProducts.get(i).toString());
					    	}
						}
					}
						return "success";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (JSONException e) {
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
			if("success".equals(result)){
				// Routing order: isHaveAcc "true" goes first. Next, a "null" data value opens the
				// no-product screen. A present storePrice together with a present shopPrice or a
				// "null" barCode opens the full result. Every other case opens the no-price
				// screen.
				if("true".equals(isHaveAcc)){
					 Intent intent=new Intent(CaptureREPriceActivity.this,CaptureResultHaveACCActivity.class);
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
					 intent.putExtra("scanUsersLength",scanUsers.length());
					 // Adds the numbered comment and scan-user strings collected in doInBackground
					 // to the extras.
					 intent.putExtras(bd);
					 startActivity(intent);
					dismissLoadingDialog();
				}else{
					 if("null".equals(resStr)){
						 Intent intent=new Intent(CaptureREPriceActivity.this,CaptureResultNoProductActivity.class);
						 intent.putExtra("barCode", barCode);
						 startActivity(intent);
					 }else{
						 // Example: storePrice "12", shopPrice "15" opens the full result.
						 // storePrice "12", shopPrice "null" with a real barCode gives false here
						 // and opens the no-price screen.
						 if(! "null".equals(storePrice)&&(!"null".equals(shopPrice)||"null".equals(barCode))){
							 Intent intent=new Intent(CaptureREPriceActivity.this,CaptureResultAllActivity.class);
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
							 intent.putExtra("arrayLength", comments.length());
							 intent.putExtra("scanUsersLength", scanUsers.length());
							 intent.putExtra("score", score);
							 intent.putExtra("productId", productId);
							 intent.putExtra("supperAgentId", supperAgentId);
							 intent.putExtra("presentPoints", presentPoints);
							 intent.putExtras(bd);
							 startActivity(intent);
						 }else{
							 // Every case that reaches this branch has storePrice or shopPrice
							 // equal to "null", so recommendProducts was filled in doInBackground
							 // before its length is read.
							 Intent intent=new Intent(CaptureREPriceActivity.this,CaptureResultNoPriceActivity.class);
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
					 }
					 // The dialog opened by the click is closed after any of the three screens in
					 // this branch starts, and on failure by the outer else.
					 dismissLoadingDialog();
				}
			}else{
				dismissLoadingDialog();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
