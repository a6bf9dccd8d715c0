/*
 * Shows a fixed text page by filling the shared text-page layout's title and body with the
 * terms-of-service string resources; back simply closes the screen.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

/**
 * 服务条款
 */
public class ServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_text_page);
		((TextView) findViewById(R.id.textTitle)).setText(R.string.grzx_service_title);
		((TextView) findViewById(R.id.textContent)).setText(R.string.grzx_service_text);
	}

	public void back(View view) {
		finish();
	}
}
