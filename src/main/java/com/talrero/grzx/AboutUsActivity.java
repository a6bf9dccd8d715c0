/*
 * Shows the about title and text string resources on the shared text-page layout without a title
 * bar. back(View) closes it.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_text_page);
		((TextView) findViewById(R.id.textTitle)).setText(R.string.grzx_about_title);
		((TextView) findViewById(R.id.textContent)).setText(R.string.grzx_about_text);
	}

	public void back(View view) {
		finish();
	}
}
