/*
 * Shows a two-tab host: tab "A_TAB" embeds CaptureREPriceActivity and tab "B_TAB" embeds
 * CaptureRETrueActivity. Two TextViews act as the tab buttons and switch tabs by tag. The
 * tab-change listener resets both colours and then highlights the active tab. delete() posts a
 * user id and the current tab index as "type" to the delete endpoint on a background task. The
 * user id comes from GrzxActivity.userid, or else from the id that onResume cached from the
 * "random" preferences.
 */
package com.talrero.grzx;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.GrzxActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class CaptureREMainActivity extends TabActivity {
	SharedPreferences sp = null;
	/* 本地布局模板对象 */
	TextView saoPrice, saoTrue;
	/* 功能模块 */
	private Intent mAIntent, mBIntent;
	private TabHost mTabHost;
	String userId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		// 第一步:加载布局
		setContentView(R.layout.grzx_sao_main);
		// The intents must exist before setupIntent, which uses them as the tab contents.
		mAIntent = new Intent(this, CaptureREPriceActivity.class);
		mBIntent = new Intent(this, CaptureRETrueActivity.class);
		// 第二步:初始化"模块按钮"对象
		initView();
		// 第三步:选项卡界面切换状态处理
		// 这个使用的是接口OnTabChangeListener，主要用于使模块按钮对象的默认状态改变
		setupIntent();
		// This relies on saoPrice and saoTrue, so initView has to run first; the tag strings must
		// match those given to buildTabSpec.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Both buttons are reset on every change so that only the active tab stays
				// highlighted.
				initBottemBtn();
				if (tabId.equals("A_TAB")) {
					saoPrice.setTextColor(Color.parseColor("#e35122"));
				} else if (tabId.equals("B_TAB")) {
					saoTrue.setTextColor(Color.parseColor("#e35122"));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume; it is "" when the "9random" key is absent. It is used only as
		// the fallback id in delete().
		sp = getSharedPreferences("random", MODE_PRIVATE);
		userId = sp.getString("9random", "");
	}

	/** 模块按钮点击事件监听器对象 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		// Sets the highlight directly as well as through the tab-change listener.
		public void onClick(View v) {
			switch (v.getId()) {
			// 模块A
			case R.id.saoPrice:
				mTabHost.setCurrentTabByTag("A_TAB");
				saoPrice.setTextColor(Color.parseColor("#e35122"));
				break;
			// 模块B
			case R.id.saoTrue:
				mTabHost.setCurrentTabByTag("B_TAB");
				saoTrue.setTextColor(Color.parseColor("#e35122"));
				break;
			}
		}
	};

	public void initView() {
		saoPrice = (TextView) findViewById(R.id.saoPrice);
		saoTrue = (TextView) findViewById(R.id.saoTrue);
		saoPrice.setOnClickListener(myOnClickListener);
		saoTrue.setOnClickListener(myOnClickListener);
	}

	/** 将"模块按钮"设为原始状态 */
	private void initBottemBtn() {
		// Restores both buttons to the default colour taken from the resource.
		saoPrice.setTextColor(getResources().getColor(R.drawable.main_btn_color));
		saoTrue.setTextColor(getResources().getColor(R.drawable.main_btn_color));
	}

	/** 选项卡设置方法 */
	private void setupIntent() {
		// TabActivity's getTabHost() requires the layout to contain a TabHost with the platform
		// tabhost id.
		mTabHost = getTabHost();
		mTabHost
				.addTab(buildTabSpec("A_TAB", R.string.main_jcc,
						R.drawable.main_btn_jcc_style, mAIntent));
		mTabHost
				.addTab(buildTabSpec("B_TAB", R.string.main_jzj,
						R.drawable.main_btn_jzj_style, mBIntent));
	}

	/** 对按钮进行相应的设置 */
	private TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		// setContent(Intent) runs the target activity inside the tab, which is why the two intents
		// are built in onCreate.
		return mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		finish();
	}
	
	/**
	 * 删除
	 * @param v
	 */
	public void delete(View v){
		 // Tabs are added A then B, so the index is 0 for the price tab and 1 for the other; it is
		 // sent as "type" "0" or "1".
		 int index = mTabHost.getCurrentTab(); 
		 Log.i("TTT", "" + index);
		//根据选项索引，取得相应的选项栏
		 mTabHost.getTabWidget().getChildAt(index);
		 DeleteTask task = new DeleteTask();
		 // GrzxActivity.userid stays null until the personal tab has shown (history opened from the home tab): a guest.
		 if("".equals(NullFomat.nullSafeString2(GrzxActivity.userid))){
			 task.execute(userId,""+index);
		 }else{
			 task.execute(GrzxActivity.userid,""+index);
		 }
	}
	
	 /**
	  * Works like the other form posts: it posts userId and type, and treats a positive integer in
	  * "data" as success.
	  */
	 class DeleteTask extends AsyncTask<String, Integer, String> {
	    	String resStr=null; 
	    	Bundle bd = new Bundle();
			int count = 0;
			/**
			 * Set before "data" is parsed, so a non-numeric "data" still leaves the server's
			 * message available for the failure toast.
			 */
			String message = null;
			@Override
			protected String doInBackground(String... params) {
				String userId = params[0];
				String type = params[1];
				 HttpClient hc = new DefaultHttpClient();
				 HttpPost request = new HttpPost(RequestPath.deleteMessagePath);
				 List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				 NameValuePair nameValuePairs = new BasicNameValuePair("userId",userId);
				 NameValuePair nameValuePairs2 = new BasicNameValuePair("type",type);
				 parameters.add(nameValuePairs);
				 parameters.add(nameValuePairs2);
				 try {
					HttpEntity entity = new UrlEncodedFormEntity(parameters,"UTF-8");
					request.setEntity(entity);
					HttpResponse response = hc.execute(request);
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						String res = EntityUtils.toString(response.getEntity(),"UTF-8");
						JSONTokener commentsParser = new JSONTokener(res);
						JSONObject jsonObject=(JSONObject) commentsParser.nextValue();
						resStr=jsonObject.getString("data");
						message = jsonObject.getString("message");
						// There is no empty check here; for example, "" or "abc" throws
						// NumberFormatException, which is caught below and gives "faile".
						count = Integer.parseInt(resStr);
						if(count>0){
							return "success";
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} finally {
					// The connection is shut down on every path, including the "success" return.
					hc.getConnectionManager().shutdown();
				}
				return "faile";
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if("success".equals(result)){
					Toast.makeText(CaptureREMainActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}else{
					// message is null when the request failed before the JSON was read.
					Toast.makeText(CaptureREMainActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
	    }
}
