/*
 * Shows the state of an after-sale refund from its launching intent. Kinds "after" and "pingafter"
 * parse the JSON data string for orderNumber and backMoney and show an in-progress status, and
 * "pingafter" also switches to the intervention title. Kind "find" reads the status and order
 * fields from separate extras and picks the image, text and extra views by status code 7 to 12.
 * Status 9 offers a link into OrderAfterPingActivity, whose successful submit returns here with
 * kind "pingafter". Any other kind or status leaves the layout's defaults.
 */
package com.talrero.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderAfterStutasActivity extends Activity {
	
	TextView countTV,numTV,statusTV,pingTV,changeTV,title;
    ImageView statusImg;
    RelativeLayout addLayout;
    /**
     * data is the JSON response passed by the submitting screen; kind picks which branch of
     * onCreate fills the views.
     */
    String data,kind;
    /**
     * Read from extras only for kind "find". They are shown on screen and forwarded when opening
     * the intervention form.
     */
    String number,status,backOrderId,realAmount,orderId,shopId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_after_result);
		
		data=getIntent().getStringExtra("data");
		kind=getIntent().getStringExtra("kind");
		
		countTV=(TextView)findViewById(R.id.countTV);
		numTV=(TextView)findViewById(R.id.numTV);
		statusTV=(TextView)findViewById(R.id.statusTV);
		changeTV=(TextView)findViewById(R.id.changeTV);
		pingTV=(TextView)findViewById(R.id.pingTV);
		title=(TextView)findViewById(R.id.title);
		
		addLayout=(RelativeLayout)findViewById(R.id.addLayout);
		statusImg=(ImageView)findViewById(R.id.statusImg);
		
		if("after".equals(kind)){
			// Parse or missing-field errors are swallowed, so any view not yet set keeps its
			// layout default.
			try {
				JSONTokener commentsParser = new JSONTokener(data);
		          JSONObject json = (JSONObject) commentsParser.nextValue();
		             String orderNumber = json.getString("orderNumber");
		             String backMoney = json.getString("backMoney");
		             
		             numTV.setText(orderNumber);
		      	 	 countTV.setText("¥"+backMoney);
		             statusTV.setText("退款申请中");
					 statusImg.setImageResource(R.drawable.buy_order_show_ing);
			} catch (Exception e) {}
		}else if("pingafter".equals(kind)){
			title.setText("平台介入");
			
			try {
				JSONTokener commentsParser = new JSONTokener(data);
		          JSONObject json = (JSONObject) commentsParser.nextValue();
		             String orderNumber = json.getString("orderNumber");
		             String backMoney = json.getString("backMoney");
		             
		             numTV.setText(orderNumber);
		      	 	 countTV.setText("¥"+backMoney);
		             statusTV.setText("平台介入中");
					 statusImg.setImageResource(R.drawable.buy_order_show_ing);
			} catch (Exception e) {}
			
		}else if("find".equals(kind)){
			status=getIntent().getStringExtra("status");
			number=getIntent().getStringExtra("number");
			backOrderId=getIntent().getStringExtra("backOrderId");
			realAmount=getIntent().getStringExtra("realAmount");
			orderId=getIntent().getStringExtra("orderId");
			shopId=getIntent().getStringExtra("shopId");
			
			numTV.setText(number);
		    countTV.setText("¥"+realAmount);
			
			// Codes 7 and 10 use the in-progress image, 8 and 11 the finished image and reveal
			// addLayout with +realAmount, and 9 and 12 the failed image. Codes 10 to 12 also
			// switch the title.
			if("7".equals(status)){
				statusImg.setImageResource(R.drawable.buy_order_show_ing);
				statusTV.setText("退款申请中");
			}else if("8".equals(status)){
				statusImg.setImageResource(R.drawable.buy_order_show_over);
				statusTV.setText("商家同意您的退款申请");
				addLayout.setVisibility(View.VISIBLE);
				changeTV.setText("+"+realAmount);
			}else if("9".equals(status)){
				statusImg.setImageResource(R.drawable.buy_order_show_fail);
				statusTV.setText("商家拒接您的退款申请");
				pingTV.setVisibility(View.VISIBLE);
				// Passes the four extras OrderAfterPingActivity reads in onCreate. This screen is
				// not finished, so back returns here.
				pingTV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent1=new Intent(OrderAfterStutasActivity.this,OrderAfterPingActivity.class);
						intent1.putExtra("backOrderId", backOrderId);
						intent1.putExtra("orderId", orderId);
						intent1.putExtra("realAmount", realAmount);
						intent1.putExtra("shopId", shopId);
						startActivity(intent1);
					}
				});
			}else if("10".equals(status)){
				title.setText("平台介入");
				statusImg.setImageResource(R.drawable.buy_order_show_ing);
				statusTV.setText("平台介入中");
			}else if("11".equals(status)){
				title.setText("平台介入");
				statusImg.setImageResource(R.drawable.buy_order_show_over);
				statusTV.setText("平台介入成功");
				addLayout.setVisibility(View.VISIBLE);
				changeTV.setText("+"+realAmount);
			}else if("12".equals(status)){
				title.setText("平台介入");
				statusImg.setImageResource(R.drawable.buy_order_show_fail);
				statusTV.setText("平台介入失败");
			}
			
			
		}
	}
	
	public void back(View view){
		finish();
	}
	
	/**
	 * Starts analytics page tracking, paired with the page end in onPause under the same name.
	 */
	protected void onResume() {
		super.onResume();
		   MobclickAgent.onPageStart("售后状态");
		   MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		  MobclickAgent.onPageEnd("售后状态");
		  MobclickAgent.onPause(this);
	}
	
}
