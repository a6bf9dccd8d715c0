/*
 * Runs a withdrawal: the user picks a bound payout account, enters an amount, and confirms with a
 * pay password before the request is sent. Each server call runs on a new worker thread and
 * reports back by posting an integer code in arg1 to the handler h, which does all UI work.
 * Choosing an account opens SubMoneyDialog as request 1, and a password returned by
 * PayPasswordView as request 2 is checked before the withdrawal starts. The fields result, id and
 * count carry data between these steps, so an account must be chosen and an amount entered before
 * submitting makes sense.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.grzx.pay.PayPasswordView;
import com.talrero.grzx.pay.PaySetActivity;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SubMoneyActivity extends Activity {

	TextView title;//标题
	TextView kindTV;//绑定账号文字
	TextView kindShow;//绑定账号选择显示
	EditText countET;//提现金额
	Button subBtn;//提交按钮
	
	/**
	 * Raw amount text captured in submit; passed to PayPasswordView and later sent unparsed as the
	 * withdrawal amount.
	 */
	String count;
	/**
	 * Last response body, written by worker threads and read by the handler for code 1; the code
	 * is posted only after the write, so the handler sees the new body.
	 */
	String result;
	/**
	 * Pay type id returned by SubMoneyDialog and sent as userPayTypeId when the withdrawal is
	 * applied; null until an account is chosen.
	 */
	String id;
	
	String outTradeNo;
	String orderInfo;
	String sign;
	String data;
	String kind;
	
	JSONArray payTypes;
	
	/**
	 * Fetches the user's bound pay types and posts 1 if data.payTypes has entries or 2 if it is
	 * empty. On any exception, including a response without data.payTypes, only the stack trace is
	 * printed and no code is posted.
	 */
	Runnable r = new Runnable(){

		@Override
		public void run() {
						
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);

			try {
				result = JiaMiCommantUtil.uploadSubmit(
					RequestPath.url
					+ new JiaMiUtils(SubMoneyActivity.this)
					.initPathDatas("getUserPayPath"),
					map, new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject commentsP = (JSONObject) commentsParser.nextValue();
				JSONObject dataObject = commentsP.getJSONObject("data");
				payTypes = dataObject.getJSONArray("payTypes");
				if(payTypes.length()>0){
					Message msg = new Message();
					msg.arg1 = 1;
					h.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.arg1 = 2;
					h.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Created with the activity on the main thread, so every arg1 code is handled on the UI
	 * thread; worker threads only post codes. 1/2: pay types found or empty; 3/4/5: apply results;
	 * 6/7: password set or not; 8/9: password right or wrong; 10: request failed.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.arg1 == 1) {
				// The whole response body goes to the dialog, which parses payTypes again itself
				// to build its rows.
				Intent intent = new Intent(SubMoneyActivity.this,SubMoneyDialog.class);
				intent.putExtra("result", result);
				startActivityForResult(intent, 1);
			}else if(msg.arg1 == 2){
				Toast.makeText(SubMoneyActivity.this, "您还没有绑定交易方式！", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 3){
				Toast.makeText(SubMoneyActivity.this, "成功提交提现申请，5-7个工作日内处理！", Toast.LENGTH_SHORT).show();
				finish();
			}else if(msg.arg1 == 4){
				Toast.makeText(SubMoneyActivity.this, "提现金额大于余额，请重新输入", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 5){
				Toast.makeText(SubMoneyActivity.this, "有正在处理的提现申请，请耐心等待！", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 6){
				// 弹出 输入密码界面
				Intent intent = new Intent(SubMoneyActivity.this,PayPasswordView.class);
				intent.putExtra("monney", count);
				// Request code 2 routes the entered password back to onActivityResult, where it is
				// verified before any withdrawal request.
				startActivityForResult(intent, 2);
			}else if(msg.arg1 == 7){// 未设置密码，提示是否设置
				// Declining leaves the screen unchanged; the user must submit again after setting
				// a password.
				new AlertDialog.Builder(SubMoneyActivity.this)
				.setMessage("您没有设置过密码，需要设置吗？")     
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 跳转进行设置
						Intent intent = new Intent(SubMoneyActivity.this, PaySetActivity.class);
						startActivity(intent);
					}}).setNegativeButton("取消", null).show();
			}else if(msg.arg1 == 8){//通过
				//申请提现
				new Thread(new Runnable(){

					@Override
					public void run() {

						// Sends the id chosen in the dialog and the amount text captured in
						// submit.
						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", MainActivity.userid);
						map.put("userPayTypeId", id);
						map.put("amount", count);

						try {
							result = JiaMiCommantUtil.uploadSubmit(
								RequestPath.url
								+ new JiaMiUtils(SubMoneyActivity.this)
								.initPathDatas("applyGetCashPath"),
								map, new ArrayList<>());
							JSONTokener commentsParser = new JSONTokener(result);
							JSONObject commentsP = (JSONObject) commentsParser.nextValue();
							int data = commentsP.getInt("data");
							// Positive data means the request was accepted, -1 means the amount
							// exceeds the balance, -3 means a withdrawal is already pending; any
							// other value, such as 0 or -2, posts no code.
							if(data>0){
								Message msg = new Message();
								msg.arg1 = 3;
								h.sendMessage(msg);
							}else if(data==-1){
								Message msg = new Message();
								msg.arg1 = 4;
								h.sendMessage(msg);
							}else if(data==-3){
								Message msg = new Message();
								msg.arg1 = 5;
								h.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.arg1 = 10;
							h.sendMessage(msg);
						}
					}
				}).start();
				
			}else if(msg.arg1 == 9){
				Toast.makeText(SubMoneyActivity.this, "支付密码错误，请重试！", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 10){
				Toast.makeText(SubMoneyActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}

	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mywallet_recharge);

		
		//标题
		title = (TextView) findViewById(R.id.textView1);
		title.setText("提现");
		
		//绑定账号选择提示
		kindShow = (TextView) findViewById(R.id.kindShow);
		kindShow.setText("请选择绑定的账号");
		
		//绑定账号文字
		kindTV = (TextView) findViewById(R.id.kindTV);
		kindTV.setText("绑定账号");
		
		//提现金额
		countET = (EditText) findViewById(R.id.countET);
		subBtn = (Button) findViewById(R.id.subBtn);
		
		// Only the amount field is watched; choosing an account changes kindShow instead, so
		// onActivityResult repeats the same enable check for that case.
		countET.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// This placeholder must match the text set on kindShow in onCreate, because it
				// stands for "no account chosen". The check runs when the amount text changes
				// and when an account is chosen.
				if("".equals(countET.getText().toString())||
						"请选择绑定的账号".equals(kindShow.getText().toString())){
					subBtn.setBackgroundResource(R.drawable.red_btn_mask);
					subBtn.setClickable(false);
				}else{
					subBtn.setBackgroundResource(R.drawable.red_btn);
					subBtn.setClickable(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {				
			}

			@Override
			public void afterTextChanged(Editable arg0) {				
			}
		});
		
	}
	
	//返回
	public void back(View view){
		finish();
	}
	
	//选择交易类型，先获取所有交易类型数据
	public void choose(View view){
		
		// A new thread is started on each tap so the request does not block the UI thread.
		new Thread(r).start();
	}
	
	public void submit(View view){
		
		//检验提现金额
		count = countET.getText().toString();
		// A count that does not parse as a float is treated as below the minimum. The minimum is
		// 10: "9.5" shows the dialog, "10" goes on to the password check.
		float amount;
		try {
			amount = Float.parseFloat(count);
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if(amount<10){
			new AlertDialog.Builder(this).setMessage("提现金额不能少于10元")
			.setPositiveButton("确定", null).show();
		}else{
			// 验证是否设置密码
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Asks whether a pay password is set: data "true" posts 6, any other value
					// posts 7, and an exception posts 10.
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", MainActivity.userid);
					
					try {
						String result = JiaMiCommantUtil.uploadSubmit(
							RequestPath.url
							+ new JiaMiUtils(SubMoneyActivity.this)
							.initPathDatas("judgeIsSetPath"),
							map, new ArrayList<>());
						JSONTokener commentsParser = new JSONTokener(result);
						JSONObject commentsP = (JSONObject) commentsParser.nextValue();
						String data = commentsP.getString("data");
						if("true".equals(data)){
							// 已设置
							Message msg = new Message();
							msg.arg1 = 6;
							h.sendMessage(msg);
						}else{
							// 未设置
							Message msg = new Message();
							msg.arg1 = 7;
							h.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = 10;
						h.sendMessage(msg);
					}
				}}).start();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 1 comes back from SubMoneyDialog; data is null when it was closed without a
		// choice, which leaves the chosen account and id unchanged.
		if(requestCode == 1){
			
			if(data!=null){
				String show = data.getStringExtra("show");
				// Overwrites any earlier choice, so the latest pick is what the withdrawal sends.
				id = data.getStringExtra("id");
				kindShow.setText(show);
				if(!"".equals(countET.getText().toString())&&
						!"请选择绑定的账号".equals(kindShow.getText().toString())){
					subBtn.setBackgroundResource(R.drawable.red_btn);
					subBtn.setClickable(true);
				}
			}
		}else if(requestCode == 2){
			if(data!=null){
				final String payValue = data.getStringExtra("payValue");
				// An empty password sends no request and posts nothing, so the screen stays as it
				// was.
				if(!"".equals(payValue)){
					// 验证支付密码
					new Thread(new Runnable(){

						@Override
						public void run() {

							Map<String, String> map = new HashMap<String, String>();
							map.put("userId", MainActivity.userid);
							map.put("payPassWord", payValue);

							try {
								String result = JiaMiCommantUtil.uploadSubmit(
									RequestPath.url
									+ new JiaMiUtils(SubMoneyActivity.this)
									.initPathDatas("verifyPayPassWordPath"),
									map, new ArrayList<>());
								JSONTokener commentsParser = new JSONTokener(result);
								JSONObject commentsP = (JSONObject) commentsParser.nextValue();
								String success = commentsP.getString("success");
								// If success is not "true", message 10 reports the failure and
								// the withdrawal does not start.
								if("true".equals(success)){
									// 成功
									String data = commentsP.getString("data");
									// data "true" means the password matched; code 8 then starts
									// the withdrawal from the handler.
									if("true".equals(data)){
										Message msg = new Message();
										msg.arg1 = 8;
										h.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.arg1 = 9;
										h.sendMessage(msg);
									}
								}else{
									Message msg = new Message();
									msg.arg1 = 10;
									h.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = 10;
								h.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a hint to the runtime; nothing here depends on a collection actually happening.
		System.gc();
	}

}
