/*
 * Dialog-style screen that takes a bargained price and sends it to the server on a worker thread,
 * either as a first bargain on a new order or as a new price for an existing one. The OK handler
 * picks addOrder when kind is "first" and addOrderTwo otherwise, after requiring a stored user id.
 * Both runnables report to handler with arg1 1 for success and 2 for failure. On success handler
 * opens WaitDialogActivity and closes this screen; on failure it re-enables the button and shows
 * an error, with code -3 getting its own text.
 */
package com.talrero.buy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class BargainInputDialog extends Activity {
	String kind;
	String addrId;
	String details;
	String type;
	EditText ed_price;
	Button btn_ok;
	String realAmount;
	String userid;
	SharedPreferences sp;
	String orderTmpId;
	int totalCount;
	float total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_bargain_dialog);
		Intent intent=this.getIntent();
		kind=intent.getStringExtra("kind");
		addrId=intent.getStringExtra("addrId");
		details=intent.getStringExtra("details");
		orderTmpId=intent.getStringExtra("orderTmpId");
		// Missing extras give 0, so totalCount and total are then sent as "0" and "0.0".
		totalCount=intent.getIntExtra("totalCount",0);
		total=intent.getFloatExtra("total",0);
		type=intent.getStringExtra("type");//为search时使用搜索页面的门店信息
		ed_price=(EditText) findViewById(R.id.ed_price);
		btn_ok=(Button) findViewById(R.id.btn_ok);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				realAmount=ed_price.getText().toString();
				// Only empty text is rejected; any other text, such as spaces or letters, is sent
				// as realAmount unchanged.
				if("".equals(realAmount)){
					new AlertDialog.Builder(BargainInputDialog.this).setMessage("请输入金额").setPositiveButton("确定", null).show();
				}else{
					if("first".equals(kind)){
						sp = getSharedPreferences("isLogin", MODE_PRIVATE);
						userid = sp.getString("userid", "");
						// No stored user id sends the user to the login screen and closes this
						// dialog, discarding the typed amount.
						if("".equals(userid)){		
							Intent intent=new Intent(BargainInputDialog.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}else{
							// The button is disabled on this path to block a second submit;
							// handler re-enables it on failure, and success closes the screen.
							btn_ok.setEnabled(false);
							new Thread(addOrder).start();	
						}
					}else{
						sp = getSharedPreferences("isLogin", MODE_PRIVATE);
						userid = sp.getString("userid", "");
						if("".equals(userid)){		
							Intent intent=new Intent(BargainInputDialog.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}else{
							new Thread(addOrderTwo).start();	
						}
					}
				}
			}
		});
		
	}
	
	
	Runnable addOrder = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);//用户id
			// Account and shop ids come from ShopProductDetailActivity's static fields when type
			// is "search", otherwise from ShopMsgMainActivity's.
			if("search".equals(type)){
			map.put("accId", ShopProductDetailActivity.accId);
			map.put("shopId", ShopProductDetailActivity.shopId);//门店Id			
			}else{
			map.put("accId", ShopMsgMainActivity.accId);
			map.put("shopId", ShopMsgMainActivity.shopId);//门店Id			
			}
			map.put("realAmount", realAmount);//实际价格
			// A float always converts with a decimal part: a total of 100 becomes "100.0" and 25.5
			// becomes "25.5", while a count of 3 becomes "3".
			map.put("totalAmount", total+"");//原价	
			map.put("totalCount", totalCount+"");//数量
			map.put("userAddressId", addrId);//收货地址ID
			map.put("remark", "");//备注
			map.put("details", details);
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.discussPriceFirst, map, new ArrayList<>());//第一次议价
				Log.i("TTT", result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();	
				String success=jsonObject.getString("success");	
				if("true".equals(success)){	
					// The result is unused, but getJSONObject throws if "data" is missing or not
					// an object. That turns the call into a failure reported as a generic send error.
					jsonObject.getJSONObject("data");
					Message msg=new Message();
					msg.arg1=1;
					handler.sendMessage(msg);
				}else{
					// A missing code throws into the catch, which reports a failure with no code
					// attached.
					String code=jsonObject.getString("code");	
					Message msg=new Message();
					msg.arg1=2;
					msg.obj=code;
					handler.sendMessage(msg);
				}
				
			} catch (Exception e) {
				// Network or parse failures are reported to the handler as a generic failure.
				e.printStackTrace();
				Message msg=new Message();
				msg.arg1=2;
				handler.sendMessage(msg);
			}
		}
	};
	Runnable addOrderTwo = new Runnable() {
		
		public void run() {
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);// 用户id
			map.put("orderTmpId", orderTmpId);// 订单ID
			map.put("nowAmount", realAmount);// 议价金额
			map.put("type", "1");
			
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.updatePrice, map, new ArrayList<>());
				Log.i("TTT", result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
					jsonObject.getJSONObject("data");				
					Message msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);	
				} else {
					// No code is attached, so handler shows the generic failure text for every
					// refusal from this request.
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1==1){
				Toast.makeText(BargainInputDialog.this, "发送成功，请等待卖家回复！", Toast.LENGTH_SHORT).show();				
				Intent intent=new Intent(BargainInputDialog.this,WaitDialogActivity.class);
				intent.putExtra("kind", "change");
				startActivity(intent);
				// Finishing after starting the wait screen means back does not return to this
				// input.
				finish();			
			}else if(msg.arg1==2){
				btn_ok.setEnabled(true);
				// obj is null for failures sent without a code, which falls through to the generic
				// message.
				String code=(String) msg.obj;
				if("-3".equals(code)){
					Toast.makeText(BargainInputDialog.this, "包含限购商品不能议价！", Toast.LENGTH_SHORT).show();			
				}else{
					Toast.makeText(BargainInputDialog.this, "发送失败，请重试！", Toast.LENGTH_SHORT).show();			
				}
			}
		};
	};
	/**
	 * Closes without sending anything; the View parameter lets a layout bind it as a click
	 * handler.
	 */
	public void close(View v){
		finish();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("提交议价页面"); //统计页面
        MobclickAgent.onResume(this);    //统计时长
  }
  @Override
  protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("提交议价页面");
        MobclickAgent.onPause(this);
  }
}
