/*
 * Static screen with a back button and a link that opens a fixed web page in an external app.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jiuchacha.jcc.R;

public class ShopDealActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_shop_deal);
	}
	public void back(View view) {
		finish();
	}
	public void open(View view) {
		Uri uri = Uri.parse("http://www.wineshop.example/mobile/shopapp/app.htm");
		// ACTION_VIEW with an http Uri lets the system choose an app to show the page.
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
	}
}
