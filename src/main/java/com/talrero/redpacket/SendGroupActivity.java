/*
 * Collects a group red packet's amount, count and message, shows a live total, and runs a
 * three-step server flow before handing the result back to the caller. Sending first asks the
 * server whether a payment password is set. If it is, a password screen opens, its result is
 * verified with the server, and then the packet is submitted. Each network call runs on a new
 * thread and posts an arg1 code to messageHandler, which takes the next step on the main thread.
 * The fields amount, count, content, getType and message are shared by the click handlers, the
 * worker threads and the handler.
 */
package com.talrero.redpacket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.grzx.pay.PayPasswordView;
import com.talrero.grzx.pay.PaySetActivity;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SendGroupActivity extends Activity{
	
	TextView recevedTV,sendTV,moneyTV,redKind;
	EditText amountET,countET,contentET;
	/**
	 * getType is "1" when the entered value is the total to split over count packets and "2" when
	 * it is the amount of each packet; it starts as "1". amount, count and content are captured by
	 * sendPacket and read later by the submission thread. payValue holds the password string
	 * returned by PayPasswordView.
	 */
	String getType = "1",amount,count,groupId,content,message,payValue;
	
	/**
	 * Every step of the send flow reports back here by arg1: 5 or 6 after the password-set check,
	 * 1 or 3 after password verification, 2 or 4 after submission, with 4 also reporting failures
	 * of any step. The network calls run on worker
	 * threads, and this handler brings their results back to the main thread to update the UI.
	 */
	private Handler messageHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.arg1 == 1){
				// amount was captured in sendPacket, which always runs before verification can
				// post code 1. It is rounded half-up to two places before upload, so "12.345" is
				// sent as "12.35".
				BigDecimal bd = new BigDecimal(amount); 
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
				amount = bd.toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", MainActivity.userid);
						map.put("hxGroupId", groupId);
						map.put("getType", getType);
						map.put("number", count);
						// An empty message is replaced by the fixed default text. The same text is
						// put in the result intent at code 2, so the caller and the server see the
						// same description.
						if("".equals(content)){
							map.put("desc", "快来抢红包啊！手慢无！恭喜发财！");
						}else{
							map.put("desc", content);
						}
						// Type 1 sends the entered value as the total with singleAmount empty.
						// Type 2 sends it as singleAmount with amount empty, leaving the total to
						// the server.
						if("1".equals(getType)){
							map.put("amount", amount);
							map.put("singleAmount", "");
						}else{
							map.put("amount", "");
							map.put("singleAmount", amount);
						}
						try {
							//URL
							String url = RequestPath.url + new JiaMiUtils(SendGroupActivity.this).initPathDatas("hxPushGroupPath");
							String result = JiaMiCommantUtil.uploadSubmit(url, map,
									new ArrayList<>());
							Log.i("TTT", "result:" + result);
							JSONTokener commentsParser = new JSONTokener(result);
							// The cast assumes the reply is a JSON object. Any other reply, or a
							// missing key, throws and falls into the catch, which posts code 4
							// with the network error text.
							JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
							String success = jsonObject.getString("success");
							// The message is stored before the code 4 message is sent, so the
							// toast shows the server's text. If the key is absent, getString
							// throws and a generic failure message is sent instead.
							message = jsonObject.getString("message");
							if("true".equals(success)){
								String data = jsonObject.getString("data"); 
								Message msg = new Message();
								msg.arg1 = 2;
								msg.obj = data;
								messageHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.arg1 = 4;
								messageHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							message = "网络异常，请重试！";
							Message msg = new Message();
							msg.arg1 = 4;
							messageHandler.sendMessage(msg);
						}
					}
				}).start();
			}else if(msg.arg1 == 2){
				Intent intent = new Intent();
				if("".equals(content)){
					intent.putExtra("content", "快来抢红包啊！手慢无！恭喜发财！");
				}else{
					intent.putExtra("content", content);
				}
				// msg.obj is the data string from the submission reply, passed unchanged to the
				// calling activity.
				intent.putExtra("data", msg.obj.toString());
				setResult(RESULT_OK, intent);
				finish();
			}else if(msg.arg1 == 3){
				Toast.makeText(SendGroupActivity.this, "支付密码错误，请重试！", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 4){
				Toast.makeText(SendGroupActivity.this, message, Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 5){
				// The extra key "monney" must match what PayPasswordView reads. Request code 1 is
				// the one onActivityResult checks before verifying.
				Intent intent = new Intent(SendGroupActivity.this, PayPasswordView.class);
				intent.putExtra("monney", moneyTV.getText().toString());
				startActivityForResult(intent, 1);
			}else if(msg.arg1 == 6){
				// Choosing to set a password only opens PaySetActivity. Nothing resumes the send,
				// so the user must tap send again afterwards.
				new AlertDialog.Builder(SendGroupActivity.this).setMessage("您没有设置过密码，需要设置吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(SendGroupActivity.this, PaySetActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题，要加在setContentView之前
		setContentView(R.layout.activity_red_send_group);
		recevedTV = (TextView)findViewById(R.id.recevedTV);
		sendTV = (TextView)findViewById(R.id.sendTV);
		moneyTV = (TextView)findViewById(R.id.moneyTV);
		amountET = (EditText)findViewById(R.id.amountET);
		countET = (EditText)findViewById(R.id.countET);
		contentET = (EditText)findViewById(R.id.contentET);
		redKind = (TextView)findViewById(R.id.textView2);
        
        // groupId comes from the launching intent and is uploaded as hxGroupId.
        groupId = getIntent().getStringExtra("groupId");
        
        amountET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field or a lone "." shows zero, since new BigDecimal would throw on
				// either. For type 1, or type 2 with no count yet, the display is the entered
				// value rounded to two places, e.g. "8.5" shows "¥8.50".
				if("".equals(s.toString())||".".equals(s.toString())){
					moneyTV.setText("¥0.00");
				}else{
					 if ("1".equals(getType)) {
						BigDecimal bd = new BigDecimal(s.toString()); 
						bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
						moneyTV.setText("¥"+bd.toString());
					 }else{
						 if("".equals(countET.getText().toString())){
							 BigDecimal bd = new BigDecimal(s.toString()); 
							 bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
							 moneyTV.setText("¥"+bd.toString());
						 }else{
							 // The type 2 total is count times single amount, multiplied as floats
							 // and converted through the float's string form. For example, count
							 // "3" and amount "1.5" give 4.5, shown as "¥4.50".
							 float totalValue = Float.parseFloat(countET.getText().toString())*Float.parseFloat(s.toString());
							 BigDecimal bd = new BigDecimal(totalValue+""); 
							 bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
							 moneyTV.setText("¥"+bd.toString());
						 }
					 }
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
        
        countET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This mirrors the amount watcher from the count side. Clearing the count shows
				// the amount alone; for type 2 a count is multiplied by the amount, and for type 1
				// the count does not change the total.
				if("".equals(s.toString())||".".equals(s.toString())){
					if("".equals(amountET.getText().toString())||".".equals(amountET.getText().toString())){
						moneyTV.setText("¥0.00");
					}else{
						BigDecimal bd = new BigDecimal(amountET.getText().toString()); 
						bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
						moneyTV.setText("¥"+bd.toString());
					}
				}else{
					if ("2".equals(getType)) {
						if("".equals(amountET.getText().toString())||".".equals(amountET.getText().toString())){
							moneyTV.setText("¥0.00");
						}else{
							float totalValue = Float.parseFloat(amountET.getText().toString())*Float.parseFloat(s.toString());
							 BigDecimal bd = new BigDecimal(totalValue+""); 
							 bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
							moneyTV.setText("¥"+bd.toString());
						}
					}else{
						if("".equals(amountET.getText().toString())||".".equals(amountET.getText().toString())){
							moneyTV.setText("¥0.00");
						}else{
							BigDecimal bd = new BigDecimal(amountET.getText().toString()); 
							bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
							moneyTV.setText("¥"+bd.toString());
						}
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page start and end calls are paired with onPause under the same page name for Umeng
		// analytics.
		MobclickAgent.onPageStart("发群红包"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发群红包"); 
		MobclickAgent.onPause(this);
	}
	
	public void back(View view){
		finish();
	}
	
	/**
	 * Swaps the two tabs' backgrounds and text colours, sets getType, and relabels the amount
	 * field.
	 */
	public void changeKind(View view){
		switch (view.getId()) {
		case R.id.recevedTV:
			//1是普通，2是随机
			recevedTV.setBackgroundResource(R.drawable.red_group_normal_01);
			recevedTV.setTextColor(Color.rgb(255, 255, 255));
			sendTV.setBackgroundResource(R.drawable.red_group_random_02);
			sendTV.setTextColor(Color.rgb(247, 43, 46));
			getType = "1";
			redKind.setText("总金额");
			break;
		case R.id.sendTV:
			recevedTV.setBackgroundResource(R.drawable.red_group_normal_02);
			recevedTV.setTextColor(Color.rgb(247, 43, 46));
			sendTV.setBackgroundResource(R.drawable.red_group_random_01);
			sendTV.setTextColor(Color.rgb(255, 255, 255));
			getType = "2";
			redKind.setText("单个金额");
			break;

		default:
			break;
		}
		// Setting amountET to its own text fires the amount watcher, which recomputes the total
		// under the new type. setSelection then puts the cursor back at the end.
		amountET.setText(amountET.getText().toString());
		amountET.setSelection(amountET.length());
	}
	
	/**
	 * Checks run in order: empty amount, then empty count, then the NullFomat check, then the 0.01
	 * minimum. The first check that fails stops the send.
	 */
	public void sendPacket(View view){
		amount = amountET.getText().toString();
		count = countET.getText().toString();
		content = contentET.getText().toString();
		if("".equals(amount)){
			new AlertDialog.Builder(SendGroupActivity.this).setMessage("请输入红包金额").setPositiveButton("确定", null).show();
		}else if("".equals(count)){
			new AlertDialog.Builder(SendGroupActivity.this).setMessage("请输入红包个数").setPositiveButton("确定", null).show();
		}else if("".equals(NullFomat.nullSafeString2(amount))){
			
		}else if(".".equals(amount)||Float.parseFloat(amount)< 0.01f){
			new AlertDialog.Builder(SendGroupActivity.this).setMessage("红包金额不能少于0.01元").setPositiveButton("确定", null).show();
		}else{
			// Only type 1 checks the average share, because the total is split over count. For
			// example, 0.05 over 10 packets gives 0.005, which is rejected.
			if("1".equals(getType)){
				float amountValue = Float.parseFloat(amount);
				float countValue = Float.parseFloat(count);
				if(amountValue/countValue < 0.01f){
					new AlertDialog.Builder(SendGroupActivity.this).setMessage("单个红包金额不能少于0.01元").setPositiveButton("确定", null).show();
				}else{
					// The server's data field decides the next step: "true" posts 5 to open the
					// password screen, and any other value posts 6 to offer setting a password.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("userId", MainActivity.userid);
							try {
								//URL
								String url = RequestPath.url + new JiaMiUtils(SendGroupActivity.this).initPathDatas("judgeIsSetPath");
								String result = JiaMiCommantUtil.uploadSubmit(url, map,
										new ArrayList<>());
								JSONTokener commentsParser = new JSONTokener(result);
								JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
								String data = jsonObject.getString("data");
								if("true".equals(data)){
									Message msg = new Message();
									msg.arg1 = 5;
									messageHandler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.arg1 = 6;
									messageHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								message = "网络异常，请重试！";
								Message msg = new Message();
								msg.arg1 = 4;
								messageHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			}else{
				// Type 2 runs the same password-set check without the average-share test, since
				// each packet's amount was entered directly.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", MainActivity.userid);
						try {
							//URL
							String url = RequestPath.url + new JiaMiUtils(SendGroupActivity.this).initPathDatas("judgeIsSetPath");
							String result = JiaMiCommantUtil.uploadSubmit(url, map,
									new ArrayList<>());
							JSONTokener commentsParser = new JSONTokener(result);
							JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
							String data = jsonObject.getString("data");
							if("true".equals(data)){
								Message msg = new Message();
								msg.arg1 = 5;
								messageHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.arg1 = 6;
								messageHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							message = "网络异常，请重试！";
							Message msg = new Message();
							msg.arg1 = 4;
							messageHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, as when the password screen is closed without a result, stops the flow
		// silently, and so does an empty payValue.
		if(requestCode == 1 && data != null){
			payValue = data.getStringExtra("payValue");
			if(!"".equals(payValue)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", MainActivity.userid);
						map.put("payPassWord", payValue);
						try {
							//URL
							String url = RequestPath.url + new JiaMiUtils(SendGroupActivity.this).initPathDatas("verifyPayPassWordPath");
							String result = JiaMiCommantUtil.uploadSubmit(url, map,
									new ArrayList<>());
							JSONTokener commentsParser = new JSONTokener(result);
							JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
							String success = jsonObject.getString("success");
							// Submission only proceeds when both success and data are "true". A
							// failed check reports the reply's message.
							if("true".equals(success)){
								String data = jsonObject.getString("data"); 
								if("true".equals(data)){
									Message msg = new Message();
									msg.arg1 = 1;
									messageHandler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.arg1 = 3;
									messageHandler.sendMessage(msg);
								}
							}else{
								// optString supplies a default text when the failed reply has no
								// message, so the toast at code 4 is never left without text.
								message = jsonObject.optString("message", "支付密码验证失败，请重试！");
								Message msg = new Message();
								msg.arg1 = 4;
								messageHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							message = "网络异常，请重试！";
							Message msg = new Message();
							msg.arg1 = 4;
							messageHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
}
