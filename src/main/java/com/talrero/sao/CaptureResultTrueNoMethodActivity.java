/*
 * Shows the authenticity-scan result for a product that has no identification method. onCreate
 * reads the extras, shows the three vote counts in the views shared with the price layout, and
 * fixes the method text to 暂无. It then adds rows for recommended products, scanning users and
 * comments, each taken from numbered JSON extras. Finally it opens SaoJiFenActivity in one of two
 * ways, depending on whether any scan users were sent.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 扫码查真伪：有商品但没有鉴别方法时的结果（商品、推荐商品、扫过的人、评论）
 */
public class CaptureResultTrueNoMethodActivity extends Activity {

	/**
	 * Raw extras from the Intent. Any of them may be null, so the views show them through
	 * NullFomat.
	 */
	String productName, productImage, barCode, commentCount, presentPoints,
			falseUsefulCount, falseUnKnowCount, falseUnUsefulCount;
	LinearLayout tuiLayout, scanUsersLayout, commentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sao_result_true_nomethod);
		Intent intent = getIntent();
		productName = intent.getStringExtra("productName");
		productImage = intent.getStringExtra("productImage");
		barCode = intent.getStringExtra("barCode");
		commentCount = intent.getStringExtra("commentCount");
		presentPoints = intent.getStringExtra("presentPoints");
		falseUsefulCount = intent.getStringExtra("falseUsefulCount");
		falseUnKnowCount = intent.getStringExtra("falseUnKnowCount");
		falseUnUsefulCount = intent.getStringExtra("falseUnUsefulCount");
		// count sizes the recommended-product list, read from "productKey" plus i. arrayLength
		// sizes the comments, read from "comment" plus i. scanUsersLength sizes the scanning
		// users. Each count defaults to 0.
		int count = intent.getIntExtra("count", 0);
		int arrayLength = intent.getIntExtra("arrayLength", 0);
		int scanUsersLength = intent.getIntExtra("scanUsersLength", 0);
		Bundle bd = intent.getExtras();

		((TextView) findViewById(R.id.productName)).setText(NullFomat.nullSafeString2(productName));
		((TextView) findViewById(R.id.barCodeTV)).setText(NullFomat.nullSafeString2(barCode));
		((TextView) findViewById(R.id.methodTV)).setText("暂无");
		((TextView) findViewById(R.id.cheapCount)).setText(NullFomat.nullSafeString(falseUsefulCount) + "人");
		((TextView) findViewById(R.id.exactCount)).setText(NullFomat.nullSafeString(falseUnKnowCount) + "人");
		((TextView) findViewById(R.id.expensiveCount)).setText(NullFomat.nullSafeString(falseUnUsefulCount) + "人");
		((TextView) findViewById(R.id.commentCount)).setText(NullFomat.nullSafeString(commentCount));
		ImageLoader.getInstance().displayImage(productImage, (ImageView) findViewById(R.id.productImage));

		tuiLayout = (LinearLayout) findViewById(R.id.tuiLayout);
		scanUsersLayout = (LinearLayout) findViewById(R.id.scanUsersLayout);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		// 推荐商品
		for (int i = 0; i < count; i++) {
			try {
				// Each row's JSON is parsed on its own. A JSONException skips only that row.
				JSONObject json = (JSONObject) new JSONTokener(bd.getString("productKey" + i)).nextValue();
				addRow(tuiLayout, json.getString("productImage"), json.getString("productName"), "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 扫过的人
		for (int i = 0; i < scanUsersLength; i++) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(bd.getString("scanUsers" + i)).nextValue();
				addRow(scanUsersLayout, json.getString("headImg"), userName(json), "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 评论
		for (int i = 0; i < arrayLength; i++) {
			try {
				// Comment rows show the user's alias or name and the comment content.
				JSONObject json = (JSONObject) new JSONTokener(bd.getString("comment" + i)).nextValue();
				addRow(commentLayout, json.getString("image"), userName(json), json.getString("content"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// When any scan users exist, the whole extras bundle is forwarded along with presentPoints
		// and the count. This happens even if presentPoints is "0" or missing. Otherwise the
		// points screen opens only for a non-zero, non-empty presentPoints, and it then gets only
		// that value.
		if (scanUsersLength > 0) {
			Intent intent2 = new Intent(this, SaoJiFenActivity.class);
			intent2.putExtras(bd);
			intent2.putExtra("presentPoints", presentPoints);
			intent2.putExtra("scanUsersLength", scanUsersLength);
			startActivity(intent2);
		} else if (!"0".equals(presentPoints) && !"".equals(NullFomat.nullSafeString2(presentPoints))) {
			Intent intent2 = new Intent(this, SaoJiFenActivity.class);
			intent2.putExtra("presentPoints", presentPoints);
			startActivity(intent2);
		}
	}

	/**
	 * Alias first. A missing or empty alias falls back to userName, and a missing userName throws,
	 * which skips the row.
	 */
	private String userName(JSONObject json) throws JSONException {
		String alias = NullFomat.nullSafeString2(json.optString("alias"));
		if (!"".equals(alias)) {
			return alias;
		}
		return json.getString("userName");
	}

	private void addRow(LinearLayout parent, String image, String name, String text) {
		View row = LayoutInflater.from(this).inflate(R.layout.sao_result_row, parent, false);
		ImageLoader.getInstance().displayImage(image, (ImageView) row.findViewById(R.id.rowImage));
		((TextView) row.findViewById(R.id.rowName)).setText(name);
		((TextView) row.findViewById(R.id.rowText)).setText(text);
		parent.addView(row);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("扫码查真伪无鉴别方法");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("扫码查真伪无鉴别方法");
		MobclickAgent.onPause(this);
	}

	public void back(View view) {
		finish();
	}
}
