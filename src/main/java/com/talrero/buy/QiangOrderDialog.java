/*
 * Lets a logged-in user place a grab order for one product. It shows the product name and price
 * from the launching Intent, loads the user's first saved address, and sends the order with a
 * count, price, address id and requested delivery time. Network calls run on worker threads
 * through the getAdddr and submit Runnables. These store results in shared fields and post a
 * Message whose arg1 tells handler which UI update to make on the main thread. The address id
 * starts empty and must be filled, by the fetch or by the AddrManageActivity result, before
 * submitting is allowed.
 */
package com.talrero.buy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QiangOrderDialog extends Activity {
	TextView addrTV,nameTV,priceTV,countTV,changBtn;
	EditText timeTV;
	String userid;
	SharedPreferences sp;
	/**
	 * These are filled by getAdddr on a worker thread and read by handler once arg1 1 arrives.
	 * addrId stays "" until an address is loaded or picked, and the submit check relies on that.
	 */
	String address,name,mobilePhone,province,city,district,addrId="";
	/**
	 * These are taken from the launching Intent in onCreate; price is the base unit price that
	 * total multiplies and is not changed afterwards.
	 */
	String productId,productName,price;
	/**
	 * Order quantity; minus keeps it at 1 or more.
	 */
	int count=1;
	
	
	/**
	 * Runs on the worker thread started in onCreate, fetching all addresses for userid and keeping
	 * only the first. arg1 1 means an address was stored and 2 means the list was empty. If
	 * success is not "true", or any exception occurs, no message is sent and the address text
	 * keeps its layout value.
	 */
	Runnable getAdddr=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			try {
				String path = BuyRequestPath.getAllUserAddress;
				String result = null;
				result = CommantUtil.uploadSubmit(path, map,
						new ArrayList<>());
				
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
					JSONArray data=jsonObject.getJSONArray("data");
					if(data.length()>0){
						// The first array element is re-parsed from its string form. getString
						// throws if any of the seven keys is missing, and then no message is sent.
						JSONTokener cp = new JSONTokener(data.get(0).toString());
						JSONObject json01 = (JSONObject) cp.nextValue();
						addrId = json01.getString("id");
						name = json01.getString("name");
						mobilePhone = json01.getString("mobilePhone");
						address = json01.getString("address");
						province = json01.getString("province");
						city = json01.getString("city");
						district = json01.getString("district");
						Message msg=new Message();
						msg.arg1=1;
						handler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.arg1=2;
						handler.sendMessage(msg);
						
					}
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}

			}
		
	};
	
	/**
	 * Runs on a worker thread once both checks in the submit click pass. realAmount is the price
	 * text exactly as shown, so it may be a single total such as "25.0", a range such as
	 * "1900.0-2100.0", or a price typed in the change dialog. tip is always "0".
	 */
	Runnable submit=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			map.put("productId", productId);
			map.put("productName", productName);
			map.put("count", count+"");
			map.put("realAmount", priceTV.getText().toString());
			map.put("tip", "0");
			map.put("userAddressId", addrId);
			map.put("limitTime", timeTV.getText().toString());
			
			try {
				String path = BuyRequestPath.addchallegerOrder;
				
				String result = CommantUtil.uploadSubmit(path, map,
						new ArrayList<>());
				Log.i("TTT", result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
					// getJSONObject throws if data is absent or not an object; the catch then
					// absorbs it and no success message is posted.
					jsonObject.getJSONObject("data");
					Message msg=new Message();
					msg.arg1=3;
					handler.sendMessage(msg);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}

			}
		
	};
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. arg1 1 shows the loaded address as province+city+district+address and 2 prompts to
	 * add one. 3 reports success, opens WaitDialogActivity with kind "qiang" and closes this
	 * screen.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				addrTV.setText(province+city+district+address);
			}else if(msg.arg1==2){
				addrTV.setText("点击添加地址");
				
			}else if(msg.arg1==3){
				Toast.makeText(QiangOrderDialog.this, "订单发送成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(QiangOrderDialog.this,
						WaitDialogActivity.class);
				intent.putExtra("kind", "qiang");
				startActivity(intent);
				finish();
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_qiang_dialog);
		
		addrTV=(TextView) findViewById(R.id.addrTV);
		nameTV=(TextView) findViewById(R.id.nameTV);
	    priceTV=(TextView) findViewById(R.id.priceTV);
	    countTV=(TextView) findViewById(R.id.editText1);
	    changBtn=(TextView) findViewById(R.id.changBtn);
	    subBtn=(Button) findViewById(R.id.button1);
	    timeTV=(EditText) findViewById(R.id.timeTV);
	    
	    // userid comes from the "isLogin" preferences and defaults to "" when none was saved.
	    sp = getSharedPreferences("isLogin", MODE_PRIVATE);
		userid = sp.getString("userid", "");
		// Started before the Intent extras are read; the fetch touches only userid and the address
		// fields, so this order does not affect it.
		new Thread(getAdddr).start();

		
		Intent intent=getIntent();
		price=intent.getStringExtra("price");
		productName=intent.getStringExtra("name");
		productId=intent.getStringExtra("productId");
		
		nameTV.setText(productName);
		priceTV.setText(price);
		
		changBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			showPriceInputDialog();
			}
		});
		
		// Both checks run on the main thread before any request is sent. An empty addrId or an
		// empty time text shows a prompt, and nothing is sent.
		subBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("".equals(addrId)){
					new Builder(QiangOrderDialog.this)
					.setMessage("请选择收货地址")
					.setPositiveButton("确定", null).show();
				}else
					if("".equals(timeTV.getText().toString())){
						new Builder(QiangOrderDialog.this)
						.setMessage("请添加希望配送时间")
						.setPositiveButton("确定", null).show();
				}else{
				// Each click that passes the checks starts its own submit thread.
				new Thread(submit).start();
				}
			}
		});
	}
	
	
	 @Override
	    protected void onResume() {    
	        super.onResume();
	        // Umeng page timing: onPageStart here pairs with onPageEnd in onPause under the same
	        // page name.
	        MobclickAgent.onPageStart("附近的酒发抢单");
			MobclickAgent.onResume(this); 
	        }
	         
	         @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd("附近的酒发抢单");
			MobclickAgent.onPause(this);
	    }
	 
	 /**
	  * Lets the user overwrite the displayed price with a typed number. Only priceTV changes, so
	  * the next add or minus recomputes from the base price and replaces the typed value.
	  */
	 private void showPriceInputDialog() {
			// 初始化AlertDialog
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			// The custom layout is installed after show(), because AlertDialog builds its own
			// content when it is first shown.
			dlg.show();
			Window window = dlg.getWindow();
			// 设置窗口里的内容,编辑框,按钮,文本等等
			window.setContentView(R.layout.social_alertdialog_changname);
			// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside
			// the dialog.
			dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			Button ok = (Button) window.findViewById(R.id.btn_ok);
			TextView title=(TextView) window.findViewById(R.id.title);
			title.setText("请输入您修改的价格");
			
			final EditText ed_name = (EditText) window
					.findViewById(R.id.ed_name);
			// Requests a number keyboard with a decimal point.
			ed_name.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			ok.setOnClickListener(new OnClickListener() {
				@SuppressLint("ShowToast")
				public void onClick(View v) {
					String newName = ed_name.getText().toString().trim();
					// Empty or whitespace-only input is ignored, and the dialog stays open.
					if (TextUtils.isEmpty(newName)) {
					} else {
						priceTV.setText(newName);
						dlg.cancel();
					}
				}
			});

		}

	/**
	 * Takes a View so it can act as a click handler. At count 1 a tap does nothing, so the
	 * quantity never drops below 1.
	 */
	public void minus(View view){
		if(count>1){
			count--;
			countTV.setText(count+"");
			// The shown price is rebuilt from the base price; for example, base "12.5" at count 2
			// gives "25.0".
			priceTV.setText(total(count));
		}
		
	}
	
	public void add(View view){
		count++;
		countTV.setText(count+"");
		priceTV.setText(total(count));
	}
	
	public void close(View view){
		finish();
	}

	/**
	 * Opens the address manager with request code 1, which onActivityResult matches.
	 */
	public void getAddrs(View view) {
		Intent intent = new Intent(QiangOrderDialog.this, AddrManageActivity.class);

		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any Intent returned under request 1 replaces addrId and
		// the address text. The text is built in the same order as the fetched address.
		if(requestCode == 1 && data != null){
			addrId = data.getStringExtra("addrId");
			
			addrTV.setText(data.getStringExtra("province") + data.getStringExtra("city") + data.getStringExtra("district") + data.getStringExtra("address"));
		}    
	}
	/**
	 * Bound in onCreate to button1; its click listener guards and starts the order submission.
	 */
	Button subBtn;
	
	/**
	 * The price times the count. A price range ("950-1050", from the wine list's priceScope) is sent as a
	 * range, each end times the count.
	 */
	private String total(int count) {
		String res = "";
		// Each part of price split on "-" is rounded to two places, multiplied as a float, rounded
		// again and printed as a float. For example, "950-1050" at count 2 gives "1900.0-2100.0",
		// and a price with no "-" yields one part.
		for (String end : price.split("-")) {
			// A "-" goes before every part except the first, which is recognised by res still
			// being empty.
			res += ("".equals(res) ? "" : "-") + decimal("" + decimal(end) * count);
		}
		return res;
	}

	/**
	 * Rounds half up to two decimal places through BigDecimal and returns a float, so "12.345"
	 * becomes 12.35f. A string that is not a number makes the BigDecimal constructor throw
	 * NumberFormatException.
	 */
	public float decimal(String s){
		BigDecimal  b= new BigDecimal(""+s);   
	 
		s = "" + b.setScale(2, BigDecimal.ROUND_HALF_UP);
		
		float f=Float.parseFloat(s);
		return f;
	}
	
}
