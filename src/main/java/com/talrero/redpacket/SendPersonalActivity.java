/*
 * Lets the user enter an amount and a message for a red packet, checks that a payment password
 * exists, collects and verifies it, then submits the packet to the server. Each network call runs
 * on its own thread and reports back by posting a Message with an arg1 code to the Handler h,
 * which does all UI work on the main thread. The normal order is sendPacket (code 6 or 7), then
 * the password screen, then onActivityResult (code 1, 3 or 5), then the submit chosen by kind
 * (code 2, 4 or 5). The static money and content fields and the message field carry values between
 * these steps.
 */
package com.talrero.redpacket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.talrero.utils.CommantUtil;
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

/*
 * 发送红包页面，用户在这里编辑要发送的红包金额和留言
 * 编辑完成后点击发送会跳转到支付密码输入界面，支付密码验证通过后把红包提交到服务器
 */
public class SendPersonalActivity extends Activity {
	
	TextView moneyTV;
	EditText moneyET,contentET;
	/**
	 * kind selects the submit path (isPrivate or isChat) and targetUserId is the recipient, both
	 * read from the launching intent; message holds the text that code 5 shows and is written by a
	 * worker thread just before it posts that code.
	 */
	String kind,targetUserId,message;
	/**
	 * Static, so they are shared by every instance of this activity; sendPacket sets both, and the
	 * code 1 submit and the code 4 result read them.
	 */
	public static String money,content;
	String payValue;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_red_send_personal);
		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");
		targetUserId = intent.getStringExtra("targetUserId");
		moneyET = (EditText) findViewById(R.id.moneyET);
		contentET = (EditText) findViewById(R.id.contentET);
		moneyTV = (TextView) findViewById(R.id.moneyTV);
//		让金额显示与输入框内容保持一致，并保留两位小数。
		moneyET.addTextChangedListener(new TextWatcher() {
			// Worked examples of the display: 12.345 shows ¥12.35 and 3 shows ¥3.00, while a lone
			// "." that BigDecimal cannot parse falls back to ¥0.00 like an empty field.
			@Override
			public void onTextChanged(CharSequence s, int start, int end, int count) {
				if(!"".equals(s.toString())){
					try{
						BigDecimal decimal = new BigDecimal(s.toString());
						decimal = decimal.setScale(2,BigDecimal.ROUND_HALF_UP);
						moneyTV.setText("¥"+decimal.toString());
					}catch(NumberFormatException e){
						moneyTV.setText("¥0.00");
					}
				}else{
					moneyTV.setText("¥0.00");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	/*
	 * 接收各个网络线程的结果，并在主线程中处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler h = new Handler(){
		// Dispatches on msg.arg1: 1 means the password was accepted so submit, 2 the private
		// packet was sent, 3 the password was wrong, 4 the chat packet was sent, 5 show the
		// message field, 6 open the password screen, 7 offer to set a password. Other codes are
		// ignored, and because h is built on the main thread these branches may touch views.
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1 == 1){
//				把输入的金额最后整理成保留两位小数的数字
				BigDecimal decimal = new BigDecimal(money);
				decimal = decimal.setScale(2,BigDecimal.ROUND_HALF_UP);
				money = decimal.toString();
//				根据红包类型提交到不同的接口
				if("isPrivate".equals(kind)){
//					创建并启动线程
					new Thread(new Runnable() {
						@Override
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("userId", MainActivity.userid);
							map.put("targetUserId", targetUserId);
							// An empty message falls back to the default greeting; the isChat path
							// and code 4 use the same fallback.
							if("".equals(content)){
								map.put("content", "恭喜发财，大吉大利！");	
							}else{
								map.put("content", content);
							}
							map.put("parentId", "0");
							map.put("type", "2");
							map.put("amount", money);
							try {
								// Private packets go through CommantUtil to leaveNotePath; any
								// exception, including a reply without a success key, is caught
								// below and reported as code 5.
								String result = CommantUtil.uploadSubmit(RequestPath.leaveNotePath, map, new ArrayList<>());
								Log.i("TTT", "result:"+result);
								JSONTokener commentsParser = new JSONTokener(result);
								JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
		                    	String success = jsonObject.getString("success");
		                    	if("true".equals(success)){
				                  	Message msg = new Message();
				                  	msg.arg1 = 2;
				                  	h.sendMessage(msg);
		                    	}else{
		                    		message = jsonObject.optString("message", "发送红包失败，请重试！");
				                  	Message msg = new Message();
				                  	msg.arg1 = 5;
				                  	h.sendMessage(msg);
		                    	}
							} catch (Exception e) {
								e.printStackTrace();
								message = "发送红包失败，请重试！";
								Message msg = new Message();
								msg.arg1 = 5;
								h.sendMessage(msg);
							}
						}
					}).start();
				}else if("isChat".equals(kind)){
					new Thread(new Runnable() {
						@Override
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("userId", MainActivity.userid);
							map.put("targetUserId", targetUserId);
							if("".equals(content)){
								map.put("desc", "恭喜发财，大吉大利！");	
							}else{
								map.put("desc", content);
							}
							map.put("amount", money);
							try {
								// Chat packets use JiaMiCommantUtil with a path resolved by
								// JiaMiUtils, and they send the text under desc rather than
								// content.
								String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(SendPersonalActivity.this).initPathDatas("hxPushSinglePath"), map, new ArrayList<>());
								Log.i("TTT", "result:"+result);
								JSONTokener commentsParser = new JSONTokener(result);
								JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
		                    	String success = jsonObject.getString("success");
		                    	// message is read before success is checked, so a reply without a
		                    	// message key throws and ends in the catch with the default
		                    	// failure text.
		                    	message = jsonObject.getString("message");
		                    	if("true".equals(success)){
		                    		// On success the reply's data string travels to code 4 in
		                    		// msg.obj and is handed back to the caller.
		                    		String data = jsonObject.getString("data");
		                    		Message msg = new Message();
		                    		msg.arg1 = 4;
		                    		msg.obj = data;
		                    		h.sendMessage(msg);
		                    	}else{
				                  	Message msg = new Message();
				                  	msg.arg1 = 5;
				                  	h.sendMessage(msg);
		                    	}
							} catch (Exception e) {
								e.printStackTrace();
								message = "发送红包失败，请重试！";
								Message msg = new Message();
								msg.arg1 = 5;
								h.sendMessage(msg);
							}
						}
					}).start();
				}
			}else if(msg.arg1 == 2){
				Toast.makeText(SendPersonalActivity.this, "发送红包成功！", Toast.LENGTH_SHORT).show();
				finish();
			}else if(msg.arg1 == 3){
				Toast.makeText(SendPersonalActivity.this, "支付密码错误，请重试！", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 4){
				// Returns the text and the server data to the starting activity with RESULT_OK,
				// then closes.
				Intent intent = new Intent();
				if("".equals(content)){
					intent.putExtra("content", "恭喜发财，大吉大利！");
				}else{
					intent.putExtra("content", content);
				}
				intent.putExtra("data", msg.obj.toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else if(msg.arg1 == 5){
				Toast.makeText(SendPersonalActivity.this, message, Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 6){
				Intent intent = new Intent(SendPersonalActivity.this, PayPasswordView.class);
				// Passes the displayed text, for example ¥12.35, under the key monney; request
				// code 1 is the value onActivityResult matches.
				intent.putExtra("monney", moneyTV.getText().toString());
				startActivityForResult(intent, 1);
			}else if(msg.arg1 == 7){
				// Confirming opens PaySetActivity while this screen stays open, so the user can
				// press send again afterwards.
				new AlertDialog.Builder(SendPersonalActivity.this).setMessage("您没有设置过密码，需要设置吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(SendPersonalActivity.this,PaySetActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
			}
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
		//此方法做为页面统计
		MobclickAgent.onPageStart("发个人红包");
		//只有完整的执行到onResume，才会标记该界面被用户“看到”
		MobclickAgent.onResume(SendPersonalActivity.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		//此方法做为页面统计
		MobclickAgent.onPageEnd("发个人红包");
		//保证onPageEnd与onPageStart成对调用，在onPause中调用Umeng的onPause
		MobclickAgent.onPause(SendPersonalActivity.this);
	}
	
//	关闭本界面
	public void back(View view){
		finish();
	}
	
//	点击发送按钮调用此方法
	public void sendPacket(View view){
//		从EditText中取出用户的输入
		money = moneyET.getText().toString();
		content = contentET.getText().toString();
		// Validation order: an empty field shows a prompt, a value that NullFomat.nullSafeString2
		// turns empty does nothing, and a lone "." is rejected before Float.parseFloat, which
		// would throw on it.
		if("".equals(money)){
			new AlertDialog.Builder(SendPersonalActivity.this).setMessage("请输入红包金额").setPositiveButton("确定", null).show();
		}else if(!"".equals(NullFomat.nullSafeString2(money))){
			// The minimum is compared in float: 0.01 passes because both sides parse to the same
			// float, while 0.005 shows the minimum-amount dialog.
			if(!".".equals(money)&&Float.parseFloat(money)>=(float)0.01){
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", MainActivity.userid);
						try {
							// Asks whether the user has a payment password; data true leads to
							// code 6, any other value to code 7, and a network or parse error to
							// code 5.
							String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(SendPersonalActivity.this).initPathDatas("judgeIsSetPath"), map, new ArrayList<>());
							JSONTokener commentsParser = new JSONTokener(result);
							JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					    	String data = jsonObject.getString("data");
							if("true".equals(data)){
			                  	Message msg = new Message();
			                  	msg.arg1 = 6;
			                  	h.sendMessage(msg);
							}else{
			                  	Message msg = new Message();
			                  	msg.arg1 = 7;
			                  	h.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							message = "网络异常，请稍后重试！";
							Message msg = new Message();
							msg.arg1 = 5;
							h.sendMessage(msg);
						}
					}
				}).start();
			}else{
				new AlertDialog.Builder(SendPersonalActivity.this).setMessage("红包金额不能少于0.01元").setPositiveButton("确定", null).show();
			}
		}
	}
	
	/*
	 * 支付密码界面返回后回调此方法，payValue是从支付界面传回来的支付密码，然后访问网络验证密码，验证通过后再提交红包
	 */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only request code 1 with a returned Intent is handled, and an empty payValue starts
    	// nothing.
    	if (requestCode == 1 && data != null) {
    		 payValue = data.getStringExtra("payValue");
    		 if(!"".equals(payValue)){
 				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", MainActivity.userid);
						map.put("payPassWord", payValue);
						try {
							// Three outcomes: success with data true posts code 1 and triggers the
							// submit, success with other data posts code 3, and success false
							// posts code 5 with the server's message or a default.
							String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(SendPersonalActivity.this).initPathDatas("verifyPayPassWordPath"), map, new ArrayList<>());
							JSONTokener commentsParser = new JSONTokener(result);
							JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					    	String success = jsonObject.getString("success");
					    	if("true".equals(success)){
					    		String data = jsonObject.getString("data");
					    		if("true".equals(data)){
				                  	Message msg = new Message();
				                  	msg.arg1 = 1;
				                  	h.sendMessage(msg);
					    		}else{
				                  	Message msg = new Message();
				                  	msg.arg1 = 3;
				                  	h.sendMessage(msg);
					    		}
					    	}else{
					    		message = jsonObject.optString("message", "支付密码验证失败，请重试！");
			                  	Message msg = new Message();
			                  	msg.arg1 = 5;
			                  	h.sendMessage(msg);
					    	}
						} catch (Exception e) {
							e.printStackTrace();
							message = "网络异常，请稍后重试！";
							Message msg = new Message();
							msg.arg1 = 5;
							h.sendMessage(msg);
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
