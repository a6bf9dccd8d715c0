/*
 * Shows one applicant's details for review and lets the user approve or reject that application on
 * the server. onCreate reads every value from the launching Intent, fills the views found by
 * initView, and hides the sex and age rows when they have no value. shenDating runs the approve or
 * reject request on a new worker thread, sending datId and applyId. The thread reports back
 * through handler with an arg1 code, and the handler shows a toast and closes the screen on
 * success.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.custom.RoundImageView;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DatingManageShenActivity extends Activity{
	RoundImageView headImage;
	TextView nameTV,themeTV,sexTV,ageTV,telTV,companyTV,emailTV,jobTV,beizhuTV;
	/**
	 * Each field is filled in onCreate from the Intent extra of the same name; datId and applyId
	 * are then reused by both review requests.
	 */
	String name,telPhone,company,email,job,sex,age,ps,headImg,datId,applyId,isPass;
	LinearLayout noPass;
	Button showpass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉活动默认的标题栏  
		setContentView(R.layout.jzj_dating_manage_shen);
		// initView has to run before any view is used below, or every view field would still be
		// null.
		initView();
		Intent intent=getIntent();
		name=intent.getStringExtra("name");
		telPhone=intent.getStringExtra("telPhone");
		company=intent.getStringExtra("company");
		email=intent.getStringExtra("email");
		job=intent.getStringExtra("job");
		sex=intent.getStringExtra("sex");
		age=intent.getStringExtra("age");
		ps=intent.getStringExtra("ps");
		headImg=intent.getStringExtra("headImg");
		datId=intent.getStringExtra("datId");
		applyId=intent.getStringExtra("applyId");
		isPass=intent.getStringExtra("isPass");
		ImageLoader.getInstance().displayImage(headImg, headImage);
		nameTV.setText(name);
		// The theme comes from a static field on DatingManageMActivity rather than from the
		// Intent, so it shows whatever value that class last stored.
		themeTV.setText(DatingManageMActivity.theme);
		// An empty sex value hides the row; "0" shows the male label and any other non-empty value
		// shows the female label.
		if("".equals(NullFomat.nullSafeString2(sex))){
			sexTV.setVisibility(View.GONE);
		}else{
			if("0".equals(sex)){
				sexTV.setText("男");
			}else {
				sexTV.setText("女");
			}
		}
		// An age of "0" hides the row; any other value, the raw extra, is shown as text.
		if ("0".equals(NullFomat.nullSafeString2(age))) {
			ageTV.setVisibility(View.GONE);
		} else {
			ageTV.setText(age);
		}
		telTV.setText(telPhone);
		companyTV.setText(company);
		emailTV.setText(email);
		jobTV.setText(job);
		beizhuTV.setText(ps);
		// Only "1" swaps the noPass block for the showpass button; any other value, including a
		// missing extra, keeps the layout's default visibility.
		if ("1".equals(isPass)) {
			noPass.setVisibility(View.GONE);
			showpass.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can show
	 * toasts and call finish for the worker threads.
	 */
	private Handler handler = new Handler(){
		// arg1 carries the outcome. Values other than 1, 2 and 3 do nothing.
		public void handleMessage(Message msg) {
			if(msg.arg1==1){//审核通过
			Toast.makeText(DatingManageShenActivity.this, "已通过审核", Toast.LENGTH_SHORT).show();
			// On success the screen closes, while code 3 leaves it open so the user can try again.
			finish();
			}else if(msg.arg1==2){//已拒绝报名
				Toast.makeText(DatingManageShenActivity.this, "已拒绝该报名", Toast.LENGTH_SHORT).show();
				finish();
			}else if(msg.arg1==3){//请求失败
				Toast.makeText(DatingManageShenActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
		};
	};
	public void initView() {
		headImage = (RoundImageView) findViewById(R.id.profile_image);
		headImage.setType(RoundImageView.TYPE_ROUND);
		nameTV=(TextView) findViewById(R.id.nameTV);
		themeTV=(TextView) findViewById(R.id.themeTV);
		sexTV=(TextView) findViewById(R.id.sexTV);
		ageTV=(TextView) findViewById(R.id.ageTV);
		telTV=(TextView) findViewById(R.id.telTV);
		companyTV=(TextView) findViewById(R.id.companyTV);
		emailTV=(TextView) findViewById(R.id.emailTV);
		jobTV=(TextView) findViewById(R.id.jobTV);
		beizhuTV=(TextView) findViewById(R.id.beizhuTV);
		noPass=(LinearLayout) findViewById(R.id.noPass);
		showpass=(Button) findViewById(R.id.showpass);
	}
	public void back(View v){
		finish();
	}
	/**
	 * Click handler shared by both buttons and chosen by view id; each tap starts its own thread,
	 * so repeated taps send repeated requests.
	 */
	public void shenDating(View v){
		switch (v.getId()) {
		case R.id.pass:
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("datId",datId);
					map.put("applyId",applyId);
					try {
						String result = CommantUtil.uploadSubmit(
								RequestPath.shenPassPath, map, new ArrayList<>());
						Log.i("TTT", "result:" + result);
						JSONTokener commentsParser = new JSONTokener(result);
						JSONObject object = (JSONObject) commentsParser
								.nextValue();
						// The value is discarded, but getString throws when "data" is absent,
						// which sends the flow to the catch and code 3.
						object.getString("data");
						String isok=object.getString("success");
						// When success is anything but the string "true", no message is sent, so
						// the user sees no toast and the screen stays open.
						if("true".equals(isok)){
						Message msg=new Message();
						msg.arg1=1;
						handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg=new Message();
						msg.arg1=3;
						handler.sendMessage(msg);
					}
				}
			}).start();
			break;
		// Same flow as approval, but against shenNoPassPath and reporting code 2 on success.
		case R.id.nopass:
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("datId",datId);
					map.put("applyId",applyId);
					try {
						String result = CommantUtil.uploadSubmit(
								RequestPath.shenNoPassPath, map, new ArrayList<>());
						Log.i("TTT", "result:" + result);
						JSONTokener commentsParser = new JSONTokener(result);
						JSONObject object = (JSONObject) commentsParser
								.nextValue();
						object.getString("data");
						String isok=object.getString("success");
						if("true".equals(isok)){
						Message msg=new Message();
						msg.arg1=2;
						handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg=new Message();
						msg.arg1=3;
						handler.sendMessage(msg);
					}
				}
			}).start();
			break;
		default:
			break;
		}
	}
}
