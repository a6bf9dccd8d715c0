/*
 * Dialog-styled screen for a red packet in a private letter. It fills the avatar, sender name,
 * message and amount straight from the string extras userHeadImage, username, content and amount.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 私信中的红包：发送人头像、名字、留言和金额（对话框样式）
 */
public class PrivateLetterRedDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_letter_red_dialog);
		Intent intent = getIntent();
		ImageView headImage = (ImageView) findViewById(R.id.letterRedHead);
		TextView nameTV = (TextView) findViewById(R.id.letterRedName);
		TextView contentTV = (TextView) findViewById(R.id.letterRedContent);
		TextView amountTV = (TextView) findViewById(R.id.letterRedAmount);
		ImageLoader.getInstance().displayImage(intent.getStringExtra("userHeadImage"), headImage);
		nameTV.setText(intent.getStringExtra("username"));
		contentTV.setText(intent.getStringExtra("content"));
		// The amount extra is shown as given with 元 appended, e.g. "5.20" shows "5.20元".
		amountTV.setText(intent.getStringExtra("amount") + "元");
	}

	public void close(View view) {
		finish();
	}
}
