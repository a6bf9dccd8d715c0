/*
 * Shows one order's items, recipient and total, then pays for it through the method the user
 * picks. onCreate starts a background fetch, of either a regular order or a challenge order
 * depending on the kind extra. That worker fills the shared fields and the datas list, then posts
 * to messageHandler, which runs on the main thread and dispatches on arg1 to update views, start
 * the next payment step or show a toast. Paying runs chosePay (sets payType), then subOrder, whose
 * worker calls the pay endpoint. Balance and cash on delivery finish at once; Alipay has the
 * server sign an order string and runs PayTask, whose result returns through mHandler; WeChat
 * fetches prepay data and hands a PayReq to the WeChat API. Fields written on worker threads are
 * read on the main thread only after the message posted following those writes.
 */
package com.talrero.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talrero.custom.WheelView;
import com.talrero.grzx.pay.PayResult;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QiangPayActivity extends Activity {

	ListView orderList;
	Order_Item_list_adapter mAdapter;
	/**
	 * Id from the caller: an order id when kind is "order", otherwise a challenge order id, in
	 * which case the real order id is read from the server into orderId.
	 */
	String sourceId;
	String userid;
	SharedPreferences sp;
	String productName;
	String realAmount;
	String count;
	/**
	 * In order mode this holds the server's "status" field, in challenge mode its "payStatus"; the
	 * handler compares it with "1", "2" and "4".
	 */
	String payStatus;
	String orderId;
	/**
	 * Filled only in challenge mode, where "3" marks the order cancelled and takes precedence over
	 * payStatus.
	 */
	String status;
	String kind;
	String accId;
	String shopId;
	TextView kindTV;
	TextView telTV;
	TextView totalTV;
	TextView sendTV;
	TextView nameTV;
	TextView addrTV;
	TextView addTV;
	TextView payBtn;
	String name;
	String mobilePhone;
	String province;
	String city;
	String district;
	String address;
	/**
	 * Item rows, appended by a load task on a worker thread and read by the adapter only after the
	 * arg1 1 message; every map uses the keys productName, realAmount and count in both modes.
	 */
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_order_qiang);
		// api is used later by the arg1 6 step to send the WeChat payment request.
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID"); 
		addTV = (TextView)findViewById(R.id.addTV);
		nameTV = (TextView)findViewById(R.id.nameTV);
		addrTV = (TextView)findViewById(R.id.addrTV);
		payBtn = (TextView)findViewById(R.id.textView3);
		telTV = (TextView)findViewById(R.id.telTV);
		totalTV = (TextView)findViewById(R.id.totalTV);
		sendTV = (TextView)findViewById(R.id.sendTV);
		kindTV = (TextView)findViewById(R.id.kindTV);
		orderList = (ListView)findViewById(R.id.listView1);
		// userid falls back to an empty string when none is stored, and it is sent unchanged with
		// the pay requests.
		sp = this.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		userid = sp.getString("userid", "");
		Intent intent = getIntent();
		sourceId = intent.getStringExtra("sourceId");
		kind = intent.getStringExtra("kind");
		// Only the exact value "order" selects the regular order fetch; any other kind, including
		// null, loads a challenge order.
		if ("order".equals(kind)) {
			new Thread(getorder).start();
		}else {
			new Thread(challengeOrderTask).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("订单付款页面"); // 统计页面
	    MobclickAgent.onResume(this);          // 统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单付款页面"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs off the main thread because uploadSubmit makes a network request. Any missing key makes
	 * getString or getJSONObject throw, so a partial response ends in arg1 8 rather than a
	 * half-filled screen.
	 */
	Runnable challengeOrderTask = new Runnable(){

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cOrderId", sourceId);
			try {
				String result = CommantUtil.uploadSubmit( BuyRequestPath.getChallengeOrder, map, new ArrayList<File>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				// On Android, getString converts non-string values, so a JSON boolean true also
				// matches "true" here.
				if ("true".equals(success)) {
					JSONObject data = jsonObject.getJSONObject("data");
					productName = data.getString("productName");
					realAmount = data.getString("realAmount");
					count = data.getString("count");
					payStatus = data.getString("payStatus");
					status = data.getString("status");
					orderId= data.getString("orderId");
					accId= data.getString("accId");
					shopId= data.getString("shopId");
					JSONObject userAddress = data.getJSONObject("userAddress");
					name = userAddress.getString("name");
					mobilePhone = userAddress.getString("mobilePhone");
					province = userAddress.getString("province");
					city = userAddress.getString("city");
					district = userAddress.getString("district");
					address = userAddress.getString("address");
					// A challenge order always yields exactly one row.
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("productName", productName);
					maps.put("realAmount", realAmount);
					maps.put("count", count);
					datas.add(maps);
					// arg1 1 tells messageHandler that the fields and datas are ready to display.
					Message msg = new Message();
					msg.arg1 = 1;
					messageHandler.sendMessage(msg);
				}else {
					// obtainMessage(what, arg1, arg2) puts 8 into arg1, which is the only value
					// the handler dispatches on; what stays 0.
					messageHandler.obtainMessage(0, 8, 0).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.obtainMessage(0, 8, 0).sendToTarget();
			}
		}
		
	};
	/**
	 * Loads a regular order, adding one row for each entry in details, then reads the address,
	 * status, ids and order total.
	 */
	Runnable getorder = new Runnable(){

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", sourceId);
			try {
				String result = CommantUtil.uploadSubmit( BuyRequestPath.getOrder, map, new ArrayList<File>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray details = data.getJSONArray("details");
					for (int i = 0; i < details.length(); i++) {
						// Each array element is turned back into text and parsed again as a
						// JSONObject.
						JSONTokener commentsP = new JSONTokener(details.get(i).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						 String productName = json.getString("productName");
						 String count = json.getString("count");
						 String amount = json.getString("amount");
						 Map<String, String> maps = new HashMap<String, String>();
						 maps.put("productName", productName);
						 // The line amount is stored under realAmount so the adapter reads one key
						 // in both modes; the order total is read separately into the realAmount
						 // field further down.
						 maps.put("realAmount", amount);
						 maps.put("count", count);
						 datas.add(maps);
					}
					JSONObject userAddress = data.getJSONObject("userAddress");
					name = userAddress.getString("name");
					mobilePhone = userAddress.getString("mobilePhone");
					province = userAddress.getString("province");
					city = userAddress.getString("city");
					district = userAddress.getString("district");
					address = userAddress.getString("address");
					// The order's "status" is kept in payStatus, so the order branch of the
					// handler compares it with the order status codes.
					payStatus = data.getString("status");
					accId= data.getString("accId");
					shopId= data.getString("shopId");
					realAmount = data.getString("realAmount");
					Message msg = new Message();
					msg.arg1 = 1;
					messageHandler.sendMessage(msg);
				}else {
					messageHandler.obtainMessage(0, 8, 0).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.obtainMessage(0, 8, 0).sendToTarget();
			}
		}
		
	};
	
	/**
	 * Created during field initialisation, which Android runs on the main thread, so handleMessage
	 * runs on the main looper and may touch views. Codes: 1 loaded, 2 paid, 3 low balance, 4 start
	 * Alipay signing, 5 launch Alipay, 6 launch WeChat, 7 WeChat order not created, 8 load failed,
	 * 9 payment failed.
	 */
	private Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				if ("order".equals(kind)) {
					nameTV.setText(name);;
					telTV.setText(mobilePhone);
					totalTV.setText("实付   ¥" + realAmount);
					addrTV.setText(province+city+district+address);
					// "2" (paid) and "4" (shipped) disable the button and "1" enables it; any
					// other value leaves the button as the layout set it.
					if ("2".equals(payStatus)) {
						payBtn.setBackgroundColor(Color.parseColor("#aeadad"));
						payBtn.setClickable(false);
						payBtn.setText("已付款");
					}else if("1".equals(payStatus)){
						payBtn.setBackgroundColor(Color.parseColor("#fc7301"));
						payBtn.setClickable(true);
						payBtn.setText("付款");
					}else if ("4".equals(payStatus)) {
						payBtn.setBackgroundColor(Color.parseColor("#aeadad"));
						payBtn.setClickable(false);
						payBtn.setText("已发货");
					}
					mAdapter = new Order_Item_list_adapter(QiangPayActivity.this,
							datas);
					orderList.setAdapter(mAdapter);
					// Only order mode stretches the list to its full content height, since only it
					// can have several rows.
					setListViewHeightBasedOnChildren(orderList);
				}else {
					nameTV.setText(name);;
					telTV.setText(mobilePhone);
					totalTV.setText("实付   ¥" + realAmount);
					addrTV.setText(province+city+district+address);
					// Cancellation is checked first, so a cancelled order shows 已取消 even when
					// payStatus is "2"; any other unpaid state leaves the button payable.
					if ("3".equals(status)) {
						payBtn.setBackgroundColor(Color.parseColor("#aeadad"));
						payBtn.setClickable(false);
						payBtn.setText("已取消");
					}else if("2".equals(payStatus)){
						payBtn.setBackgroundColor(Color.parseColor("#aeadad"));
						payBtn.setClickable(false);
						payBtn.setText("已付款");
					}else{
						payBtn.setBackgroundColor(Color.parseColor("#fc7301"));
						payBtn.setClickable(true);
						payBtn.setText("付款");
					}
					mAdapter = new Order_Item_list_adapter(QiangPayActivity.this,
							datas);
					orderList.setAdapter(mAdapter);
					}
			}else if(msg.arg1==2){
				Toast.makeText(QiangPayActivity.this, "付款成功!",	Toast.LENGTH_SHORT).show();
				// The success page gets the same order id that was paid: sourceId in order mode,
				// the server's orderId otherwise.
				if ("order".equals(kind)) {
					Intent intent = new Intent(QiangPayActivity.this,PaySuccessActivity.class);
					intent.putExtra("orderId", sourceId);
					startActivity(intent);
				}else {
					Intent intent = new Intent(QiangPayActivity.this,PaySuccessActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				}
				finish();
			}else if(msg.arg1==3){
				Toast.makeText(QiangPayActivity.this, "余额不足，请选择其他方式支付！",	Toast.LENGTH_SHORT).show();
			}else if (msg.arg1==4) {
				// Runs on the main thread: builds the unsigned order string from the number and
				// price that the pay task stored before posting arg1 4, then sends it to the
				// server for signing on a new thread.
				orderInfo = getOrderInfo("商城商品购买", "商城商品购买", price);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", userid);
						map.put("outTradeNo", number);
						map.put("totalFee", price);
						map.put("orderDetail", orderInfo);
						try {
							String result = CommantUtil.uploadSubmit( RequestPath.addAliplyOrderPath, map, new ArrayList<File>());
							Log.i("TTTT",result);
							JSONTokener commentsParser = new JSONTokener(result);
							JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
							// The data string returned here is the signature for orderInfo, kept
							// in the data field for the arg1 5 step.
							data = jsonObject.getString("data");
							Message msg = new Message();  
							msg.arg1 =5;
							messageHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							messageHandler.obtainMessage(0, 9, 0).sendToTarget();
						}
					}
					
				}).start();
			}else if(msg.arg1==5){
				try {
					// UTF-8 is a charset every Java platform must support, so this catch is not
					// expected to run.
					sign = URLEncoder.encode(data,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// The signature is quoted after orderInfo, and sign_type follows it, so payInfo
				// ends with &sign="…"&sign_type="RSA".
				final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
						+ getSignType();
				// PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread
				// and reports back through mHandler with what set to SDK_PAY_FLAG.
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(QiangPayActivity.this);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo);
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}else if(msg.arg1 ==6){
				// The request is filled from the prepay data that weixinPay kept in wxchat. If any
				// of the four keys read is missing, getString throws, nothing is sent and the
				// activity stays open; otherwise it closes right after the request is handed off.
				PayReq req = new PayReq();  
				req.appId   ="WECHAT_APP_ID";  
				req.partnerId    ="WECHAT_PARTNER_ID";
				try {
					req.prepayId  =wxchat.getString("prepay_id");
				    req.nonceStr   =wxchat.getString("nonce_str");   
				    req.timeStamp    =wxchat.getString("timestamp");   
				    req.packageValue  = "Sign=WXPay";   
				    req.sign   =wxchat.getString("sign");   
				    api.sendReq(req);
				    finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}  
			}else if(msg.arg1==7){
				Toast.makeText(QiangPayActivity.this, "订单创建失败", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1==8){
				Toast.makeText(QiangPayActivity.this, "订单加载失败", Toast.LENGTH_SHORT).show();
				// After a load failure the pay button is disabled, since the ids needed to pay may
				// never have been set.
				payBtn.setClickable(false);
			}else if(msg.arg1==9){
				Toast.makeText(QiangPayActivity.this, "付款失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * These are msg.what codes for mHandler and are separate from the arg1 codes used by
	 * messageHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Reads the Alipay result string through PayResult and maps resultStatus 9000 to success, 8000
	 * to pending and anything else to failure.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(QiangPayActivity.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
					if ("order".equals(kind)) {
						Intent intent = new Intent(QiangPayActivity.this,PaySuccessActivity.class);
						intent.putExtra("orderId", sourceId);
						startActivity(intent);
					}else {
						Intent intent = new Intent(QiangPayActivity.this,PaySuccessActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					}
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(QiangPayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户点击自传返回取消支付，系统返回的错误
						Toast.makeText(QiangPayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(QiangPayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	
	
	/**
	 * Order total as a decimal string from the pay response, sent as total_fee to Alipay and
	 * converted to fen for WeChat.
	 */
	String price;
	String orderInfo;
	String data;
	String sign;
	/**
	 * Returns the pair appended after the signature, in the same key="value" form that
	 * getOrderInfo uses.
	 */
	public 	String getSignType() {
		String getSignType = "sign_type=" + "\"" + "RSA" + "\"";
		return getSignType;
	}

	/**
	 * Builds the unsigned Alipay request as key="value" pairs joined by &, with every value in
	 * double quotes. out_trade_no comes from the number field, so number must be set first. For
	 * example, with number N1 and price 9.90 the result contains &out_trade_no="N1" and
	 * &total_fee="9.90". The same orderInfo field is sent for signing and then placed in front of
	 * the signature in payInfo.
	 */
	public	String getOrderInfo(String subject, String body, String price) {
		String orderInfo = "partner=" + "\"" + "ALIPAY_PARTNER_ID" + "\"";
		orderInfo += "&seller_id=" + "\"" + "seller@shop.example" + "\"";
		orderInfo += "&out_trade_no=" + "\"" + number + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		
		//异步返回地址    
		orderInfo += "&notify_url=" + "\"" + RequestPath.url +"/alipay/getAlipayReturn" + "\"";		
		
		// 接口名称
		orderInfo += "&service=" + "\"" + "mobile.securitypay.pay" + "\"";

		// 支付类型
		orderInfo += "&payment_type=" + "\"" + "1" + "\"";

		// 参数编码
		orderInfo += "&_input_charset=" + "\"" + "utf-8" + "\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付完成后跳转的页面路径
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}
	private IWXAPI api;
	String kindType;
	/**
	 * Defaults to balance, so subOrder pays from balance if chosePay is never used. The codes sent
	 * are 1 balance, 2 Alipay, 3 WeChat and 5 cash on delivery.
	 */
	String payType="1";
	/**
	 * Payment serial number from the pay response, used as Alipay out_trade_no and WeChat
	 * payOrderNumber.
	 */
	String number;
	/**
	 * Wheel labels in display order: balance, Alipay, WeChat, cash on delivery.
	 */
	private final String[] PLANETS = new String[] { "余额", "支付宝", "微信","货到付款"};
	
	/**
	 * The previous choice is saved and the balance preset applied before the dialog opens.
	 * Confirming without scrolling therefore picks balance, and cancelling restores the earlier
	 * choice.
	 */
	public void chosePay(View view){
		final String oldKind = kindType, oldPay = payType;
		kindType = "余额";
		payType ="1";
		View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view,null);
        WheelView wv =(WheelView)outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(1);
        wv.setItems(Arrays.asList(PLANETS));
        wv.setSeletion(0);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Indices 1 through 4 are matched to the four labels in order; any other index
                // leaves the current choice unchanged.
                if (selectedIndex==1) {
                	kindType = "余额";
                	payType="1";
				}else if (selectedIndex==2) {
					kindType = "支付宝";
					payType="2";
				}else if (selectedIndex==3) {
					kindType = "微信";
					payType="3";
				}else if (selectedIndex==4) {
					kindType = "货到付款";
					// Cash on delivery is sent as "5", not "4".
					payType="5";
				}
            }
        });
		new AlertDialog.Builder(this)
		.setTitle("支付方式")
		.setView(outerView)
		.setPositiveButton("确定", choose)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				kindType = oldKind;
				payType = oldPay;
			}
		})
		.show();	
	}
	
	/**
	 * Confirming only updates the label, because kindType and payType were already set as the
	 * wheel moved.
	 */
	DialogInterface.OnClickListener choose = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			kindTV.setText(kindType);
		}

	};
	
	/**
	 * Sends whatever payType is current at the moment of the call, on a worker thread.
	 */
	public void subOrder(View view){
		new Thread(pay).start();
	}
	
	/**
	 * Posts the chosen method with the order, account and shop ids. For balance and cash on
	 * delivery a success response is final and posts arg1 2. Alipay stores number and price and
	 * posts arg1 4, while WeChat stores them and calls weixinPay straight from this worker thread.
	 */
	Runnable pay = new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("payType",payType);
			map.put("userId", userid);
			// Same id choice as on the success page: sourceId for a regular order, the loaded
			// orderId for a challenge order.
			if ("order".equals(kind)) {
				map.put("orderId",sourceId);
			}else {
				map.put("orderId",orderId);
			}
			map.put("accId",accId);
			map.put("shopId",shopId);
			try {
				String result = CommantUtil.uploadSubmit( BuyRequestPath.payOfOrder, map, new ArrayList<File>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				// code is optional: read with getString before success, its absence threw and
				// neither the success nor the failure branch ran
				String code = jsonObject.optString("code");
				if ("true".equals(success)) {
					// data is read for every method, so a success response without it ends in arg1
					// 9, even for balance.
					JSONObject data = jsonObject.getJSONObject("data");
					if ("1".equals(payType)) {
						Message msg = new Message();
						msg.arg1 = 2;
						messageHandler.sendMessage(msg);
					}else if("2".equals(payType)) {
						JSONObject order = data.getJSONObject("order");
						number = data.getString("number");
						price = order.getString("realAmount");
						Message msg = new Message();
						msg.arg1 = 4;
						messageHandler.sendMessage(msg);
					}else if("3".equals(payType)){
						JSONObject order = data.getJSONObject("order");
						number = data.getString("number");
						price = order.getString("realAmount");
						weixinPay();
					}else if("5".equals(payType)){
						Message msg = new Message();
						msg.arg1 = 2;
						messageHandler.sendMessage(msg);
					}
				}else if ("-1".equals(code)) {
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
				}else {
					messageHandler.obtainMessage(0, 9, 0).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.obtainMessage(0, 9, 0).sendToTarget();
			}
		} 
		
	};


	
	/**
	 * Asks the server to create a WeChat prepay order for price and number, keeps the returned
	 * data in wxchat and posts arg1 6. An unsuccessful response posts 7 and an exception posts 9.
	 */
	public void weixinPay(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userid);
				map.put("body", "商城商品购买");
				// 金额换算为分，四舍五入避免浮点误差少算一分
				map.put("totalFee",(Math.round(Float.parseFloat(price)*100))+"");
				map.put("payOrderNumber", number);
				try {
					String result = CommantUtil.uploadSubmit( RequestPath.buildWeiXinOrderShopping, map, new ArrayList<File>());
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					String success = jsonObject.getString("success");
					if ("true".equals(success)) {
						wxchat=jsonObject.getJSONObject("data");
						Message msg = new Message();
						msg.arg1 = 6;
						messageHandler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.arg1 = 7;
						messageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.obtainMessage(0, 9, 0).sendToTarget();
				}
			}
		}).start();
	}
	
	JSONObject wxchat;
	public void back(View view){
		finish();
	}
	
	/**
	 * Sizes the ListView to show every row without scrolling, by summing each row's measured
	 * height plus the dividers between rows.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
			// A null convertView makes the adapter inflate a fresh row just for measuring, and
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
			// size.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * Binds each map in the list it was given to a row showing name, quantity and price; it keeps
	 * that list reference rather than a copy of its contents.
	 */
	class Order_Item_list_adapter extends BaseAdapter {

		// 填充数据的list
		private List<Map<String, String>> listItems;
		// 填充View的LayoutInflater
		private LayoutInflater inflater;

		private Context context;

		/**
		 * 构造方法
		 * 
		 * @param context
		 *            上下文
		 * @param listviewbean
		 *            填充数据的list
		 */
		public Order_Item_list_adapter(Context context,
				List<Map<String, String>> listviewbean) {
			this.context = context;
			this.listItems = listviewbean;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return this.listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return this.listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 判断是否为空，不为空则重复利用
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.buy_order_item, parent,
						false);
				holder.nameTV = (TextView) convertView
						.findViewById(R.id.nameTV);
				holder.countTV = (TextView) convertView
						.findViewById(R.id.countTV);
				holder.priceTV = (TextView) convertView
						.findViewById(R.id.priceTV);
				// The holder is stored as the view's tag, so a recycled row skips the findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 根据position位置获取相应的对象信息
			Map<String, String> listitem = this.listItems.get(position);
			holder.nameTV.setText(listitem.get("productName"));
			// A missing key is shown as the text null, since string concatenation turns a null
			// into "null".
			holder.countTV.setText("× " + listitem.get("count"));
			holder.priceTV.setText("¥" + listitem.get("realAmount"));
			return convertView;

		}

		private final class ViewHolder {
			TextView nameTV;
			TextView countTV;
			TextView priceTV;
		}

	}
}
