/*
 * Shows a list of shops and their product prices, passed in through intent extras, with an
 * online-shop title and icon when kind is "1". Selecting a shop runs DetailsTask, which posts that
 * shop's shopId and the user id to the shop detail endpoint off the main thread. It parses the
 * returned shop record and, on success, opens AgentActivity with those details plus this screen's
 * productId and kind. addShop opens AddShopActivity. onResume and onPause report the start and end
 * of the page to MobclickAgent analytics.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebOrMenActivity extends Activity {

	private TextView titleTV;
	private ImageView titleImage;
	private ListView listView;
	private SimpleAdapter adapter;	
	/**
	 * Scratch reference for the row being built in initView; each row gets its own new map.
	 */
	private Map<String, String> map=null;
	/**
	 * Rows for the SimpleAdapter, in the same order as the list positions that the item click
	 * handler receives.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	String shopName =null;
	String shopProductPrice=null;
	String shopId = null;
	/**
	 * shopId of the row tapped last, passed to DetailsTask.
	 */
	String shopIdMess = null;
	String productId = null;
	String userid = null;
	/**
	 * Kind from the starting intent; "1" selects the online-shop variant, and any other value,
	 * including null, selects the other one.
	 */
	String kind = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result_webormen);
		initView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes data directly, because data is the adapter's own list.
				Map<String, String> currentmap = data.get(position);
				shopIdMess = currentmap.get("shopId");
				DetailsTask dts = new DetailsTask();
				// When no user is logged in, "0" is sent as the userId parameter.
				if("".equals(MainActivity.userid)){
					dts.execute(shopIdMess,"0");					
				}else{
					dts.execute(shopIdMess,MainActivity.userid);
				}
				
			}
			
		});
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Start and end calls are paired in onResume and onPause, so the analytics page view spans
		// the time the screen is in front.
		MobclickAgent.onPageStart("店铺信息");
		MobclickAgent.onResume(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("店铺信息");
		MobclickAgent.onPause(this);
	}



	public void initView() {
		titleTV = (TextView) this.findViewById(R.id.textView1);
		titleImage=(ImageView)findViewById(R.id.imageView2);
		
		listView=(ListView)findViewById(R.id.listView1);
		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");
		productId = intent.getStringExtra("productId");
		if ("1".equals(kind)) {
			titleTV.setText("网店价格");
			
			titleImage.setImageResource(R.drawable.add_web_icon);
		} 
		// Shops arrive as resArraylen string extras named arrayKey0 to arrayKey(n-1), each a JSON
		// object with shopName, shopProductPrice and shopId.
		int count = intent.getIntExtra("resArraylen", 0);
		Bundle bd = intent.getExtras();
		for (int i = 0; i < count; i++) {
			String arrayValue = bd.get("arrayKey" + i).toString();
			JSONTokener commentsParser = new JSONTokener(arrayValue);
			try {
				JSONObject jsonObject2 = (JSONObject) commentsParser
						.nextValue();
				 shopName = jsonObject2.getString("shopName");
				 shopProductPrice = jsonObject2.getString("shopProductPrice");
				 shopId = jsonObject2.getString("shopId");
				map = new HashMap<String, String>();
				map.put( "shopName",shopName);
				map.put("shopProductPrice",shopProductPrice );
				map.put("shopId",shopId);
				data.add(map);
				
			} catch (JSONException e) {
				// An entry that fails to parse is skipped, so list positions can drift from extra
				// indices: with resArraylen 3 and a malformed arrayKey1, positions 0 and 1 show
				// arrayKey0 and arrayKey2.
				e.printStackTrace();
			}
		}
		// Only name and price are displayed; shopId stays in each map for the click handler.
		adapter=new SimpleAdapter(this, data, R.layout.sao_webormen_item, new String[]{
				"shopName","shopProductPrice"
		}, new int[]{R.id.menName,R.id.menPrice});
		listView.setAdapter(adapter);
	}
	public void back(View view){
		finish();
	}
	
	/**
	 * The add-shop screen gets "webShop" when kind is "1" and "menShop" otherwise.
	 */
	public void addShop(View Veiw){
		
		Intent intent = new Intent(this,AddShopActivity.class);
		if ("1".equals(kind)) {
			intent.putExtra("kind", "webShop");
		} else {
			intent.putExtra("kind", "menShop");
		}
		startActivity(intent);
	
	}
	
	
	/**
	 * doInBackground writes these fields and onPostExecute reads them; AsyncTask runs
	 * onPostExecute on the main thread only after the background work has finished. shopName here
	 * shadows the activity's field.
	 */
	class DetailsTask extends  AsyncTask<String, Integer, String> {

		String resStr = null;
		JSONObject jsonRes = null;
		String brandName = null;
		String shopName = null;
		String description = null;
		String responsiblePerson = null;
		String companyPhone = null;
		String contactPhone = null;
		String contactAddress = null;
		String qq = null;
		String netAddress = null;
		String imageAddress = null;
		
		
		@Override
		protected String doInBackground(String... params) {
			String shopIdMess = params[0];
			String userid = params[1];
			
			// A new client is made per request, and the finally block shuts down its connection
			// manager whether the request returns or throws.
			HttpClient hc = new DefaultHttpClient();	
			HttpPost request = new HttpPost(RequestPath.webResPath);		
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("shopId", shopIdMess);
			parameters.add(nameValuePairs);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("userId", userid);
			parameters.add(nameValuePairs2);
			
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),"UTF-8");
					
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject  jsonObject2 = (JSONObject) commentsParser.nextValue();
					// The response wraps the shop record in its data member; a JSON null there
					// reads as the string "null" and counts as failure.
					resStr = jsonObject2.getString("data");
					Log.i("TTT", resStr);
					if ("null".equals(resStr)) {
						return "faile";
					}
					JSONTokener jsonTokener = new JSONTokener(resStr);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					// Each getString throws JSONException on a missing key, so an incomplete
					// record falls through to the catch and ends as "faile".
					shopName = jsonObject.getString("shopName");
					description = jsonObject.getString("description");
					responsiblePerson = jsonObject.getString("responsiblePerson");
					companyPhone = jsonObject.getString("companyPhone");
					contactPhone = jsonObject.getString("contactPhone");
					contactAddress = jsonObject.getString("contactAddress");
					qq = jsonObject.getString("qq");
					netAddress = jsonObject.getString("netAddress");
					imageAddress = jsonObject.getString("imageAddress");
					return "success";
					
				}else {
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
			// Reached only after an exception was caught, so every error path yields "faile".
			return "faile";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only success opens the next screen; any failure leaves this screen with no message.
			if ("success".equals(result)) {
				Toast.makeText(WebOrMenActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(WebOrMenActivity.this, AgentActivity.class);
				
				intent.putExtra("agentName", shopName);
				intent.putExtra("brandIntroduce", description);
				// Extra keys differ from the JSON names here: responsiblePerson goes out as
				// chargePersion and contactPhone as mobilePhone.
				intent.putExtra("chargePersion", responsiblePerson);
				intent.putExtra("companyPhone", companyPhone);
				intent.putExtra("mobilePhone", contactPhone);
				intent.putExtra("address", contactAddress);
				intent.putExtra("netAddress", netAddress);
				intent.putExtra("imageAddress", imageAddress);
				
				intent.putExtra("productId", productId);
				// Kind is narrowed to "1" or "0", so a null kind reaches AgentActivity as "0".
				if ("1".equals(kind)){
					intent.putExtra("kind", "1");	
				}else{
					intent.putExtra("kind", "0");
				}				
				
				startActivity(intent);
			}
		}
	}
}
