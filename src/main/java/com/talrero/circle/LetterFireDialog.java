/*
 * Shows a hint layout in a dialog-styled activity; close(View) simply finishes it.
 */
package com.talrero.circle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jiuchacha.jcc.R;

/**
 * 第一次看私信时的提示（对话框样式）
 */
public class LetterFireDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_letter_fire_dialog);
	}

	public void close(View view) {
		finish();
	}
}
