/*
 * Shows and edits the current user's delivery address. On creation a background thread posts the
 * user id, stores the returned address in the shared String fields and sends code 1 to the
 * handler, which fills the form on the main thread. The submit button copies the form into those
 * same fields and, unless the region label still shows the placeholder, posts them on another
 * thread. The handler then shows a toast for success (2), save failure (3) or load failure (4).
 * The province, city and district come from the loaded address until the city picker returns and
 * overwrites them.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.citypick.CityPickActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RewordAddrActivity extends Activity {
	EditText nameET,telET,maET,addrET;
	TextView cityET;
	Button subBtn;
	List<String> list = new ArrayList<String>();
	String goodsPerSon;
	String goodsTelPhone;
	String goodsZipCode;
	String goodsProvince;
	String goodsCity;
	String goodsDistrict;
	String goodsAddress;
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.grzx_reword_addr_add);
			// The load thread starts before initView binds the views. This works because its
			// result reaches the views only through the handler, which runs on the main thread
			// after onCreate returns.
			new Thread(r).start();
			initView();
			subBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only these four fields are read from the form. Province, city and district
					// keep whatever the load or the picker last stored.
					goodsPerSon=nameET.getText().toString(); 
					goodsTelPhone=telET.getText().toString(); 
					goodsZipCode=maET.getText().toString();
					goodsAddress=addrET.getText().toString();
					
					// The label shows this exact text only when the handler found all three loaded
					// parts empty. Any other text, even a partial region, lets the submit go
					// ahead.
					if("省/市/区".equals(cityET.getText().toString())){
						new AlertDialog.Builder(RewordAddrActivity.this).setMessage("请选择省/市/区").setPositiveButton("确定", null).show();
						return;
					}
					new Thread(new Runnable() {

						@Override
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("userId", MainActivity.userid);
							// The loaded region, or the picker's once openCity has returned data.
							map.put("goodsProvince", goodsProvince);
							map.put("goodsCity", goodsCity);
							map.put("goodsDistrict", goodsDistrict);
							map.put("goodsZipCode", goodsZipCode);
							map.put("goodsTelPhone", goodsTelPhone);
							map.put("goodsPerSon", goodsPerSon);
							map.put("goodsAddress", goodsAddress);
							try {
								// The shared list is sent as it is, and nothing in this class adds
								// to it.
								String result = CommantUtil.uploadSubmit(RequestPath.gairewordAddrPath, map, list);
								Log.i("TTT", "result:" + result);
								JSONTokener commentsParser=new JSONTokener(result);
								JSONObject jsonObject=(JSONObject)commentsParser.nextValue();
								// The value is discarded, but getString throws when "data" is
								// missing, which sends code 3.
								jsonObject.getString("data");
								String success=jsonObject.getString("success");
								// Any other value of success sends no message, so the user sees no
								// toast at all.
								if("true".equals(success)){
									Message msg = new Message();
									msg.arg1 = 2;
									h.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = 3;
								h.sendMessage(msg);
							}
						}
					}).start();
					
					
				}
			});
		 }
	// Loads the saved delivery address of the current user
	Runnable r = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			try {
				// Sends the same shared empty list as the save request.
				String result = CommantUtil.uploadSubmit(RequestPath.rewordAddrPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser=new JSONTokener(result);
				JSONObject j=(JSONObject)commentsParser.nextValue();
				String data=j.getString("data");
				// getString returns a nested object as its text, so "data" is parsed a second time
				// to reach the address keys.
				JSONTokener commentsP=new JSONTokener(data);
				JSONObject json=(JSONObject)commentsP.nextValue();
					// A missing key throws and sends code 4, which leaves the form blank.
					goodsPerSon=json.getString("goodsPerSon");
					goodsTelPhone=json.getString("goodsTelPhone");
					goodsZipCode=json.getString("goodsZipCode");
					goodsProvince=json.getString("goodsProvince");
					goodsCity=json.getString("goodsCity");
					goodsDistrict=json.getString("goodsDistrict");
					goodsAddress=json.getString("goodsAddress");
					
					Message msg = new Message();
					msg.arg1 = 1;
					h.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}
		}
	};
	public void initView() {
		nameET = (EditText) findViewById(R.id.nameET);
		telET = (EditText) findViewById(R.id.telET);
		maET = (EditText) findViewById(R.id.maET);
		addrET = (EditText) findViewById(R.id.addrET);
		
		cityET = (TextView) findViewById(R.id.cityET);
		
		subBtn = (Button) findViewById(R.id.btn_query);
	}
	String province;
	String city;
	String district;
	/**
	 * Request code 1 here must match the check in onActivityResult.
	 */
	public void openCity(View view){
		Intent intent = new Intent(this,CityPickActivity.class);
		startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent covers the picker closing without a choice. resultCode is not checked.
		if(requestCode==1 && data!=null){
			province = data.getStringExtra("mCurrentProviceName");
			 city = data.getStringExtra("mCurrentCityName");
			 district = data.getStringExtra("mCurrentDistrictName");
			// Here the three parts are joined with spaces, while the handler joins loaded parts
			// without them: "A","B","C" shows as "A B C" here but "ABC" after a load.
			cityET.setText(province+" "+city+" "+district);
			goodsProvince = province;
			goodsCity = city;
			goodsDistrict = district;
		}
	}
	public void back(View view) {
		finish();
	}

	/**
	 * Created on the main thread, so each message from the worker threads is handled there. It
	 * dispatches on arg1.
	 */
	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				nameET.setText(goodsPerSon);
				telET.setText(goodsTelPhone);
				maET.setText(goodsZipCode);
				// The placeholder appears only if all three parts are empty. If any part is
				// non-empty, all three are concatenated.
				if("".equals(goodsProvince)&&"".equals(goodsCity)&&"".equals(goodsDistrict)){
					cityET.setText("省/市/区");
				}else{
					cityET.setText(goodsProvince+goodsCity+goodsDistrict);
				}
				addrET.setText(goodsAddress);
			}else if(msg.arg1==3){
				Toast.makeText(RewordAddrActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1==4){
				Toast.makeText(RewordAddrActivity.this, "加载地址失败", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1==2){
				Toast.makeText(RewordAddrActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				
			}
		};
	};
}
