/*
 * Shows the barcode when no authenticity record exists for it, and offers a report page opened in
 * WebViewActivity.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talrero.activity.WebViewActivity;
import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 扫码查真伪：查不到该商品的真伪信息
 */
public class CaptureResultNoTrueActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sao_result_notrue);
		String barCode = getIntent().getStringExtra("barCode");
		((TextView) findViewById(R.id.barCodeTV)).setText(NullFomat.nullSafeString2(barCode));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("扫码查真伪无结果");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("扫码查真伪无结果");
		MobclickAgent.onPause(this);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 举报
	 */
	public void report(View view) {
		// WebViewActivity gets its page title and address through the "title" and "url" extras.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "一键举报");
		intent.putExtra("url", "http://www.315.gov.cn/");
		startActivity(intent);
	}
}
