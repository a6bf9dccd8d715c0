/*
 * Shows a fixed layout; close takes a View so it can serve as a click handler that finishes the
 * activity.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jiuchacha.jcc.R;

public class FirstShowArticleActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_show_first);
	}
	
	public void close(View view){
		finish();
	}
}
