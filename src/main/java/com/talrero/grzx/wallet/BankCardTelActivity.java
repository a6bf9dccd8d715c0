/*
 * Bank-card result page that receives the name and card number, strips the spaces from the card,
 * and prepares a Handler that shows the card's bank and type from a JSON reply. The handler treats
 * what == 0 as a reply carried in msg.obj and what == -1 as a failed lookup.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardTelActivity extends Activity {
	String name,card;
	TextView kindTV;
	private Handler hd;
	String bank;
	String type;
	String reason;
	JSONObject results;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mywallet_bank_tel);
		
		Intent intent=getIntent();
		name=intent.getStringExtra("name");
		card=intent.getStringExtra("card");
		// Removes the grouping spaces added by BankCardActivity, so "1234 5678" becomes
		// "12345678".
		card=card.replaceAll(" ", "");
		
		kindTV=(TextView) findViewById(R.id.kindTV);
		hd=getHandler();
	}
	private Handler getHandler(){
		return new Handler(){
			 public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					if(msg.what==0){
						String result=msg.obj.toString();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							// Only a reason of exactly "查询成功" counts as a match; any other reason
							// shows the mismatch text, and a parse error only prints the stack
							// trace and leaves the text unchanged.
							if (jsonObject.get("reason").equals("查询成功")) {
								JSONObject json=jsonObject.getJSONObject("result");
								bank=json.getString("bank");
								type=json.getString("type");
								
								kindTV.setText(bank+"  "+type);
								
							}else {
								kindTV.setText("银行卡匹配失败，请检测卡号是否正确");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if (msg.what==-1) {
						kindTV.setText("银行卡匹配失败，请检测卡号是否正确");
					}
			 }
		};
	}
	public void back(View view){
		finish();
	}
}
