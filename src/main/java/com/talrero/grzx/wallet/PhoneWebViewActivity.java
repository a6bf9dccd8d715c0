/*
 * Shows one web page in this screen: the title and url intent extras set the heading and the page
 * to load, and the back key walks the page history before leaving.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

/**
 * 打开一个手机网页（话费充值、出行等）：extras title、url
 */
public class PhoneWebViewActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since window features can't be added once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_phone_webview);
		((TextView) findViewById(R.id.webTitle)).setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// 页面内的链接留在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen only once there is no earlier page in the WebView history.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
