/*
 * Opens a red packet: it shows the packet's text, fetches a top banner image and, unless the
 * packet was already claimed, claims it and shows the amount. The two requests run on separate
 * threads at the same time and report to the main-thread Handler h through arg1 codes, so their
 * results can arrive in either order. The buttons then lead to a web shop page or to the packet's
 * detail list, and both close this screen.
 */
package com.talrero.redpacket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SeparatePacketMainActivity extends Activity {
	
	TextView moneyTV,yuanTV,contentTV;
	ImageView titleImage;
	/**
	 * kind 1 means already claimed; amount is written by the claim thread before it posts code 1,
	 * and the handler reads it there.
	 */
	String content,redpacketId,kind,amount;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.packet_main_red_chai);
		moneyTV = (TextView) findViewById(R.id.moneyTV);
		yuanTV = (TextView) findViewById(R.id.textView3);
		contentTV = (TextView) findViewById(R.id.textView1);
		titleImage = (ImageView) findViewById(R.id.imageView1);
		Intent intent = getIntent();
		redpacketId = intent.getStringExtra("redpacketId");
		content = intent.getStringExtra("content");
		kind = intent.getStringExtra("kind");
		contentTV.setText(content);
//		获取拆开红包上部弹出的背景图
		new Thread(new Runnable(){
	        public void run(){
	        	Map<String, String> map = new HashMap<String, String>();
				map.put("redpacketId", redpacketId);
				map.put("getUserId", MainActivity.userid);
				try {
					// Only a success of true updates the banner; a false reply or any error is
					// ignored and titleImage stays unchanged.
					String result = CommantUtil.uploadSubmit(RequestPath.getRedpacketBackGroundPath, map, new ArrayList<>());
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
//	    	接收到服务器返回的结果
			    	String success = jsonObject.getString("success");
			    	// data is read before success is checked, so a reply without data throws and
			    	// is swallowed by the catch.
			    	String data = jsonObject.getString("data");
			    	if("true".equals(success)){
	                  	Message msg = new Message();
	                  	msg.arg1 = 2;
	                  	msg.obj = data;
	                  	h.sendMessage(msg);
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
    	}).start();
		
//		对领取过的红包和没领取过的红包不同处理
		if("1".equals(kind)){
			// An already claimed packet makes no claim request and hides the yuan label, since no
			// amount is shown.
			moneyTV.setText("该红包您已经领取");
			yuanTV.setVisibility(View.GONE);
		}else{
			new Thread(new Runnable(){
		        public void run(){
		        	Map<String, String> map = new HashMap<String, String>();
					map.put("redpacketId", redpacketId);
					map.put("getUserId", MainActivity.userid);
					try {
						// Any failure here, including a reply without a data object or amount,
						// posts code 3, which replaces the amount with a failure text.
						String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(SeparatePacketMainActivity.this).initPathDatas("userGetHomePath"), map, new ArrayList<>());
						JSONTokener commentsParser = new JSONTokener(result);
						JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
//		    	接收到服务器返回的结果
				    	JSONObject jsonObject1 = jsonObject.getJSONObject("data");
				    	amount = jsonObject1.getString("amount");
		            	Message msg = new Message();
		            	msg.arg1 = 1;
		            	h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = 3;
						h.sendMessage(msg);
					}
		        }
	    	}).start();
		}
		
		
	}
	@SuppressLint("HandlerLeak")
	private Handler h = new Handler(){
		// Code 1 shows the claimed amount, 2 loads the banner address carried in msg.obj, and 3
		// shows the claim failure; other codes are ignored.
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1 == 1){
	        	moneyTV.setText(amount);
			}else if(msg.arg1 == 2){
				String data = msg.obj.toString();
				ImageLoader.getInstance().displayImage(data, titleImage);
			}else if(msg.arg1 == 3){
				moneyTV.setText("红包领取失败");
				yuanTV.setVisibility(View.GONE);
			};
		};
	};
//    关闭界面
	public void close(View view){
		finish();
	}
	public void open1Y(View view){
    	Intent intent = new Intent(this,WebViewActivity.class);
    	intent.putExtra("title", "一元众酒");
    	// An empty user id selects the plain shop page; otherwise the address carries the current
    	// user's name and password as path segments.
    	if("".equals(MainActivity.userid)){
    		intent.putExtra("url", "http://y.shop.example/");
    	}else{
    		intent.putExtra("url", "http://y.shop.example/index.php/mobile/user/appLogin/" + MainActivity.username + "/" + MainActivity.password);
    	}
    	intent.putExtra("kind", "1yuan");
    	startActivity(intent);
    	finish();
	}
//    跳转到红包详情
	public void openPub(View view){
		Intent intent = new Intent(this, GroupPacketsShowNew.class);
		intent.putExtra("data", redpacketId);
		intent.putExtra("content", "示例官方红包");
		// The detail screen gets a fixed title and kind main instead of the packet's own text.
		intent.putExtra("kind", "main");
		startActivity(intent);
		
		finish();
	}
}
