/*
 * Screen for editing one piece of text: it shows the "title" extra, preloads "defaultString", and
 * on save returns the text as "result" with RESULT_OK, while back finishes without a result, so
 * the caller sees RESULT_CANCELED.
 */
package com.talrero.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

/**
 * 修改一段文字：extras title、defaultString，保存时以 "result" 返回 RESULT_OK
 */
public class EditActivity extends Activity {

	EditText contentET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_edit);
		TextView titleTV = (TextView) findViewById(R.id.editTitle);
		contentET = (EditText) findViewById(R.id.editContent);
		titleTV.setText(getIntent().getStringExtra("title"));
		String defaultString = getIntent().getStringExtra("defaultString");
		if (defaultString != null) {
			contentET.setText(defaultString);
			// Puts the cursor after the preloaded text, for example at index 5 for "hello", so
			// typing appends.
			contentET.setSelection(defaultString.length());
		}
	}

	public void save(View view) {
		Intent intent = new Intent();
		// The text is returned untrimmed, and an empty field returns "" rather than no result.
		intent.putExtra("result", contentET.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	public void back(View view) {
		finish();
	}
}
