/*
 * Shows product details in two stages. The barcode and image come straight from the Intent, while
 * the name, specification, origin, licence and main component are fetched by productId on a worker
 * thread. The worker stores these in fields and signals the main-thread handler through msg.arg1,
 * which then fills the TextViews or shows a failure toast.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 商品详情
 */
public class ProductMessageActivity extends Activity {

	String productId, barCode, productImageRes;
	/**
	 * Written by loadRunnable on the worker thread and read by the handler only after the arg1 = 1
	 * message is sent.
	 */
	String productName, typeSpecification, producePlace, produceLicence, mainComponent;
	TextView productNameTV, barCodeTV, standardTV, placeTV, licenceTV, componentTV;
	ImageView productImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sao_product_message);
		productNameTV = (TextView) findViewById(R.id.productName);
		barCodeTV = (TextView) findViewById(R.id.barCodeTV);
		standardTV = (TextView) findViewById(R.id.standardTV);
		placeTV = (TextView) findViewById(R.id.placeTV);
		licenceTV = (TextView) findViewById(R.id.licenceTV);
		componentTV = (TextView) findViewById(R.id.componentTV);
		productImage = (ImageView) findViewById(R.id.productImage);

		Intent intent = getIntent();
		productId = intent.getStringExtra("productId");
		barCode = intent.getStringExtra("barCode");
		productImageRes = intent.getStringExtra("productImageRes");
		barCodeTV.setText(NullFomat.nullSafeString2(barCode));
		ImageLoader.getInstance().displayImage(productImageRes, productImage);

		// The request runs off the main thread. Its results return through handler, which is bound
		// to the main looper because it is created as a field while the activity is being built.
		new Thread(loadRunnable).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商品详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品详情");
		MobclickAgent.onPause(this);
	}

	public void back(View view) {
		finish();
	}

	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("productId", productId);
			try {
				// Posts the productId with an empty file list to RequestPath.proPath.
				String result = CommantUtil.uploadSubmit(RequestPath.proPath, map, new ArrayList<String>());
				Log.i("TTT", "result:" + result);
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				// Only "true" fills the fields and sends arg1 = 1. Any other success value sends
				// no message, so the detail views stay as laid out.
				if ("true".equals(jsonObject.getString("success"))) {
					JSONObject data = jsonObject.getJSONObject("data");
					productName = data.getString("productName");
					typeSpecification = data.getString("typeSpecification");
					producePlace = data.getString("producePlace");
					produceLicence = data.getString("produceLicence");
					mainComponent = data.getString("mainComponent");
					Message msg = new Message();
					msg.arg1 = 1;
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				productNameTV.setText(NullFomat.nullSafeString2(productName));
				standardTV.setText(NullFomat.nullSafeString2(typeSpecification));
				placeTV.setText(NullFomat.nullSafeString2(producePlace));
				licenceTV.setText(NullFomat.nullSafeString2(produceLicence));
				componentTV.setText(NullFomat.nullSafeString2(mainComponent));
			} else if (msg.arg1 == 2) {
				Toast.makeText(ProductMessageActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
