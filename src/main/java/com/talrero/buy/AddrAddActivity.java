/*
 * Lets the user enter a delivery address, new or an edit of an existing one, and saves it to the
 * server only after geocoding it to coordinates. submit reads and checks the form, then starts an
 * asynchronous geocode query. The geocode listener takes the first match's latitude and longitude,
 * checks the stored user id and posts the fields from a background thread to the add or update
 * endpoint. That thread reports back through saveHandler with arg1 1 or 2, and the handler shows a
 * toast and closes the screen on success. The region fields start from the current location and
 * are replaced by the edited address or by CityPickActivity's result.
 */
package com.talrero.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talrero.activity.MainActivity;
import com.talrero.citypick.CityPickActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AddrAddActivity extends Activity{
    EditText nameET;
    EditText telET;
    EditText addrET;
    TextView cityTV;
    TextView titleTV;
    
    String name;
    String tel;
    String zipCode = "";
    /**
     * These defaults are read from BuyShopMainActivity's location fields when this activity object
     * is created, so later changes there are not seen here.
     */
    String province = BuyShopMainActivity.mLocationProvince;
    String city = BuyShopMainActivity.mLocationCity;
    String district = BuyShopMainActivity.mLocationCounty;
    String lng = BuyShopMainActivity.mLocationLng;
    String lat = BuyShopMainActivity.mLocationLat;
    String addr;
    String addrId;
    /**
     * Selects the mode: "change" updates the address named by userAddressId, "none" makes a
     * successful save hand the address back to the caller, and any other value just saves and
     * closes.
     */
    String kind;
    String userAddressId;
    
    SharedPreferences sp;
    //地址查询
  	private GeocodeSearch geocoderSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buy_addr_add);
        nameET = (EditText)findViewById(R.id.nameET);
        telET = (EditText)findViewById(R.id.telET);
        
        addrET = (EditText)findViewById(R.id.addrET);
        cityTV = (TextView)findViewById(R.id.cityTV);
        titleTV = (TextView)findViewById(R.id.textView1);
        Intent intent = getIntent();
        kind = intent.getStringExtra("kind");
        if("change".equals(kind)){
        	userAddressId = intent.getStringExtra("userAddressId");
        	titleTV.setText("修改地址");
        	nameET.setText(intent.getStringExtra("name"));
        	telET.setText(intent.getStringExtra("mobilePhone"));
        	addrET.setText(intent.getStringExtra("address"));
        	cityTV.setText(intent.getStringExtra("province")+intent.getStringExtra("city")+intent.getStringExtra("district"));
        	// the edited address keeps its own region (shown above; the fields held the current location's)
        	province = intent.getStringExtra("province");
        	city = intent.getStringExtra("city");
        	district = intent.getStringExtra("district");
        }else{
	        telET.setText(MainActivity.mobilePhone);
	        addrET.setText(BuyShopMainActivity.mLocationDes);
	        if(!"".equals(province)){
	        	cityTV.setText(province + city + district);
	        }else{
	        	cityTV.setText("点击选择省市区");
	        }
        }
        geocoderSearch = new GeocodeSearch(this); 
    	geocoderSearch.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {
  			
			@Override
			public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
						
			}
			
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				// Only result code 0 with at least one match leads to a save; another code or an
				// empty list does nothing, so no toast appears and the user can tap submit again.
				if (rCode == 0) {
					if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
						GeocodeAddress address = result.getGeocodeAddressList().get(0);
						// The first match wins when several are returned; its coordinates are
						// stored as strings in the lat and lng fields that the worker threads
						// read, e.g. latitude 30.25 becomes "30.25".
						lat = address.getLatLonPoint().getLatitude()+"";
						lng = address.getLatLonPoint().getLongitude()+"";
						if("change".equals(kind)){
							//修改地址
							sp = getSharedPreferences("isLogin",MODE_PRIVATE);
							final String userid = sp.getString("userid","");
							if("".equals(userid)){
								Intent intent = new Intent(AddrAddActivity.this,LoginActivity.class);
								startActivity(intent);
								finish();
							}else{
								// The request runs on a plain thread because network calls are not
								// allowed on the main thread; the outcome goes back through
								// saveHandler, created with this activity on the main thread.
								new Thread(new Runnable() {
						     		public void run() {
						     			Map<String,String> map = new HashMap<String,String>(); 
						     			// The update carries userAddressId so the server knows
						     			// which address to change; name, tel and addr hold the
						     			// values read by the last submit.
						     			map.put("userAddressId", userAddressId);
						     			map.put("userId", userid);
						     			map.put("name", name);
						     			map.put("mobilePhone", tel);
						     			map.put("zipCode", zipCode);
						     			map.put("province", province);
						     			map.put("city", city);
						     			map.put("district", district);
						     			map.put("address", addr);
						     			map.put("lng", lng);
						     			map.put("lat", lat);
						     			try {
						     				String result = CommantUtil.uploadSubmit(BuyRequestPath.updateUserAddress, map,new ArrayList<>());
						     				JSONTokener commentsParser = new JSONTokener(result);
						                    JSONObject jsonObject = (JSONObject)commentsParser.nextValue();
						                    // The JSON field success must be the string "true";
						                    // anything else becomes arg1 2.
						                    String success = jsonObject.getString("success");
						                    if("true".equals(success)){
						                    	Message msg = new Message();
						        				msg.arg1 = 1;
						        				saveHandler.sendMessage(msg);
					                    	}else{
					                    		Message msg = new Message();
					    	            		msg.arg1 = 2;
					    	            		saveHandler.sendMessage(msg);
					                    	}
						     			} catch (Exception e) {
						     				// Logged and reported to the user as a failed save.
						     				e.printStackTrace();
						     				Message msg = new Message();
						     				msg.arg1 = 2;
						     				saveHandler.sendMessage(msg);
						     			}
				                    }
				                }).start();
							}							
						}else{
							//保存地址
							sp = getSharedPreferences("isLogin",MODE_PRIVATE);
							final String userid = sp.getString("userid","");
							if("".equals(userid)){
								Intent intent = new Intent(AddrAddActivity.this,LoginActivity.class);
								startActivity(intent);
								finish();
							}else{
								new Thread(new Runnable() {
						     		public void run() {
						     			Map<String,String> map = new HashMap<String,String>(); 
						     			map.put("userId", userid);
						     			map.put("name", name);
						     			map.put("mobilePhone", tel);
						     			map.put("zipCode", zipCode);
						     			map.put("province", province);
						     			map.put("city", city);
						     			map.put("district", district);
						     			map.put("address", addr);
						     			map.put("lng", lng);
						     			map.put("lat", lat);
						     			try {
						     				String result = CommantUtil.uploadSubmit(BuyRequestPath.setUserAddress, map,new ArrayList<>());
						     				JSONTokener commentsParser = new JSONTokener(result);
						                    JSONObject jsonObject = (JSONObject)commentsParser.nextValue();
						                    String success = jsonObject.getString("success");
						                    if("true".equals(success)){
						                    	// Only the add path reads data.id; saveHandler
						                    	// passes it back as addrId when kind is "none".
						                    	JSONObject data = jsonObject.getJSONObject("data");
						                    	addrId = data.getString("id");
						                    	Message msg = new Message();
						        				msg.arg1 = 1;
						        				saveHandler.sendMessage(msg);
					                    	}else{
					                    		Message msg = new Message();
					    	            		msg.arg1 = 2;
					    	            		saveHandler.sendMessage(msg);
					                    	}
						     			} catch (Exception e) {
						     				e.printStackTrace();
						     				Message msg = new Message();
						     				msg.arg1 = 2;
						     				saveHandler.sendMessage(msg);
						     			}
				                    }
				                }).start();
							}							
						}						
					}
	            }
			}
		});
    }
    /**
     * city narrows the search; the answer arrives later in onGeocodeSearched, not as a return
     * value.
     */
    public void getLatlon(String addr,String city){
		//初始化查询条件,传入地址以及地址的城市
		GeocodeQuery query = new GeocodeQuery(addr,city);
		//异步查询坐标点
		geocoderSearch.getFromLocationNameAsyn(query);
	}
    public void submit(View v){
    	// These fields must be set here before geocoding, because the save threads started from
    	// the geocode callback read them.
    	name = nameET.getText().toString();
        tel = telET.getText().toString();
        addr = addrET.getText().toString();
        // Checks run in the order name, phone, address, region; the first empty one shows a dialog
        // and nothing is sent.
        if("".equals(name)){
        	new AlertDialog.Builder(this)
        	.setMessage("姓名不能为空").setPositiveButton("确定", null)
        	.show();
        }else if("".equals(tel)){
        	new AlertDialog.Builder(this)
        	.setMessage("电话不能为空").setPositiveButton("确定", null)
        	.show();
        }else if("".equals(addr)){
        	new AlertDialog.Builder(this)
        	.setMessage("地址不能为空").setPositiveButton("确定", null)
        	.show();
        }else if("".equals(city)){
        	new AlertDialog.Builder(this)
        	.setMessage("请选择所在地区").setPositiveButton("确定", null)
        	.show();
        }else{
    		// Example: province "P", city "C", district "D" and address "A" send the query "PCDA"
    		// restricted to city "C".
    		getLatlon((province + city +district + addr),city);
        }
    }
   
    public void back(View v){
        finish();
    }
    
    public void chooseCity(View v){
    	Intent intent = new Intent(AddrAddActivity.this,CityPickActivity.class);
		// Request code 1 is the value onActivityResult checks for the picker's answer.
		startActivityForResult(intent, 1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null reply for request 1 replaces all three region fields, whatever the result
		// code; the next submit and save use them.
		if(requestCode == 1 && data != null){
			province = data.getStringExtra("mCurrentProviceName");
			city = data.getStringExtra("mCurrentCityName");
			district = data.getStringExtra("mCurrentDistrictName");
			// Shown with spaces here, while onCreate joins the parts without them; only the
			// display differs, and the stored fields have no spaces.
			cityTV.setText(province + " " + city +" "+district);
		}
	}
    private Handler saveHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		// arg1 1 means saved and 2 means the save failed. 3 triggers nothing.
    		if(msg.arg1 == 1){
    			Toast.makeText(AddrAddActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
    			// Only "none" returns the saved fields to the caller, with result code 0; addrId
    			// is set only by the add path, so an edit would pass it on unset.
    			if("none".equals(kind)){
    				Intent intent = new Intent();
    				intent.putExtra("addrId", addrId);
    				intent.putExtra("name", name);
    				intent.putExtra("mobilePhone", tel);
    				intent.putExtra("address", addr);
    				intent.putExtra("province", province);
    				intent.putExtra("city", city);
    				intent.putExtra("district", district);
    				setResult(0, intent);
    				finish();
    			}else{
    				finish();
    			}
    		}else if(msg.arg1 == 2){
    			Toast.makeText(AddrAddActivity.this, "保存失败，请重试！", Toast.LENGTH_SHORT).show();
    		}else if(msg.arg1 == 3){
    			
    		}
    	};
    };
    @Override
    protected void onResume() {
    	super.onResume();
    	// The same page name is used in onPause, so each page start is paired with its end.
    	MobclickAgent.onPageStart("添加收货地址");
    	MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("添加收货地址");
    	MobclickAgent.onPause(this);
    }
    
   
}
