/*
 * Shows the scan result for a product that has no price yet. onCreate copies the string extras
 * into fields, fills the header views, then adds one row per numbered JSON extra to each of three
 * lists: recommended products, users who scanned it, and comments. If the scan earned points, it
 * opens SaoJiFenActivity on top. priceText, userName and addRow are helpers used only by those
 * steps.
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
 * 扫码查价格：商品暂无价格时的结果（商品、推荐商品、扫过的人、评论）
 */
public class CaptureResultNoPriceActivity extends Activity {

	/**
	 * Raw string extras copied in onCreate. Any of them is null when its extra is absent, so they
	 * reach the views only through NullFomat or priceText.
	 */
	String productName, productImage, barCode, price, storePrice, shopPrice,
			cheapCount, exactCount, expensiveCount, commentCount, score, presentPoints;
	LinearLayout tuiLayout, scanUsersLayout, commentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sao_result_noprice);
		Intent intent = getIntent();
		productName = intent.getStringExtra("productName");
		productImage = intent.getStringExtra("productImage");
		barCode = intent.getStringExtra("barCode");
		price = intent.getStringExtra("price");
		storePrice = intent.getStringExtra("storePrice");
		shopPrice = intent.getStringExtra("shopPrice");
		cheapCount = intent.getStringExtra("cheapCount");
		exactCount = intent.getStringExtra("exactCount");
		expensiveCount = intent.getStringExtra("expensiveCount");
		commentCount = intent.getStringExtra("commentCount");
		score = intent.getStringExtra("score");
		presentPoints = intent.getStringExtra("presentPoints");
		// Each count sets how many numbered extras its loop reads. A missing count defaults to 0,
		// which skips that list.
		int arrayLength = intent.getIntExtra("arrayLength", 0);
		int scanUsersLength = intent.getIntExtra("scanUsersLength", 0);
		int tuiLength = intent.getIntExtra("tuiLength", 0);
		Bundle bd = intent.getExtras();

		((TextView) findViewById(R.id.productName)).setText(NullFomat.nullSafeString2(productName));
		((TextView) findViewById(R.id.barCodeTV)).setText(NullFomat.nullSafeString2(barCode));
		((TextView) findViewById(R.id.scoreTV)).setText(NullFomat.nullSafeString(score));
		((TextView) findViewById(R.id.canPrice)).setText(priceText(price));
		((TextView) findViewById(R.id.menPrice)).setText(priceText(storePrice));
		((TextView) findViewById(R.id.webPrice)).setText(priceText(shopPrice));
		((TextView) findViewById(R.id.cheapCount)).setText(NullFomat.nullSafeString(cheapCount) + "人");
		((TextView) findViewById(R.id.exactCount)).setText(NullFomat.nullSafeString(exactCount) + "人");
		((TextView) findViewById(R.id.expensiveCount)).setText(NullFomat.nullSafeString(expensiveCount) + "人");
		((TextView) findViewById(R.id.commentCount)).setText(NullFomat.nullSafeString(commentCount));
		ImageLoader.getInstance().displayImage(productImage, (ImageView) findViewById(R.id.productImage));

		tuiLayout = (LinearLayout) findViewById(R.id.tuiLayout);
		scanUsersLayout = (LinearLayout) findViewById(R.id.scanUsersLayout);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		// 推荐商品
		for (int i = 0; i < tuiLength; i++) {
			try {
				// Row i is the JSON text stored under "tuiKey" plus i, e.g. "tuiKey0" for the
				// first row. A JSONException prints and skips only that row, and later rows still
				// load.
				JSONObject json = (JSONObject) new JSONTokener(bd.getString("tuiKey" + i)).nextValue();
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
				JSONObject json = (JSONObject) new JSONTokener(bd.getString("arrayKey" + i)).nextValue();
				// Comment rows use keys "arrayKey" plus i and show the comment content as the
				// third column.
				addRow(commentLayout, json.getString("image"), userName(json), json.getString("content"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The points screen opens only when presentPoints is neither "0" nor empty after
		// NullFomat. For example, "5" opens it, while "0" or a missing extra does not.
		if (!"0".equals(presentPoints) && !"".equals(NullFomat.nullSafeString2(presentPoints))) {
			Intent intent3 = new Intent(this, SaoJiFenActivity.class);
			intent3.putExtra("presentPoints", presentPoints);
			startActivity(intent3);
		}
	}

	/**
	 * Returns the placeholder 暂无 when NullFomat.nullSafeString2 gives an empty string, and
	 * otherwise returns the value unchanged.
	 */
	private String priceText(String value) {
		if ("".equals(NullFomat.nullSafeString2(value))) {
			return "暂无";
		}
		return value;
	}

	/**
	 * Prefers a non-empty alias. optString gives "" for a missing alias, so the method then falls
	 * back to userName. A missing userName throws, and the caller drops that row.
	 */
	private String userName(JSONObject json) throws JSONException {
		String alias = NullFomat.nullSafeString2(json.optString("alias"));
		if (!"".equals(alias)) {
			return alias;
		}
		return json.getString("userName");
	}

	private void addRow(LinearLayout parent, String image, String name, String text) {
		// Inflating against parent with attachToRoot false gives the row the parent's layout
		// params, and addView then attaches it once.
		View row = LayoutInflater.from(this).inflate(R.layout.sao_result_row, parent, false);
		ImageLoader.getInstance().displayImage(image, (ImageView) row.findViewById(R.id.rowImage));
		((TextView) row.findViewById(R.id.rowName)).setText(name);
		((TextView) row.findViewById(R.id.rowText)).setText(text);
		parent.addView(row);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same page name is used in onPause, so MobclickAgent can pair the start and end into
		// one visit.
		MobclickAgent.onPageStart("扫码查价格无价格");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("扫码查价格无价格");
		MobclickAgent.onPause(this);
	}

	public void back(View view) {
		finish();
	}
}
