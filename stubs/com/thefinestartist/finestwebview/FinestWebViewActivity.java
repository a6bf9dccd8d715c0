// Stand-in for the FinestWebView library (com.thefinestartist.finestwebview), which can't be had:
// the web screen that FinestWebView.Builder.show(url) opens: a title bar (the default title, then
// the page's own title) and a WebView built in code that keeps links inside it.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FinestWebViewActivity extends Activity {

	static final String EXTRA_URL = "url";
	static final String EXTRA_TITLE = "titleDefault";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		final TextView title = new TextView(this);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		title.setPadding(pad, pad, pad, pad);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setText(getIntent().getStringExtra(EXTRA_TITLE));
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (!TextUtils.isEmpty(pageTitle)) {
					title.setText(pageTitle);
				}
			}
		});
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
