/*
 * Builds the user's own QR card. The avatar, display name and user id come from static fields on
 * MainActivity, and the address and sex come from intent extras. A scan-to-add-friend URL is
 * encoded into a 450-pixel QR bitmap.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.talrero.activity.MainActivity;
import com.talrero.sao.MipcaActivityCapture;
import com.talrero.sao.zxing.decoding.EncodingHandler;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的二维码：extras address、sex。二维码内容是扫一扫加好友的地址（MipcaActivityCapture 按此格式解析）
 */
public class MyCodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_my_code);
		ImageLoader.getInstance().displayImage(MainActivity.headimg, (ImageView) findViewById(R.id.headImage));
		// An empty alias after null-safe formatting falls back to MainActivity.username.
		String name = NullFomat.nullSafeString2(MainActivity.alias);
		((TextView) findViewById(R.id.nameTV)).setText("".equals(name) ? MainActivity.username : name);
		((TextView) findViewById(R.id.addressTV)).setText(getIntent().getStringExtra("address"));
		// Only the exact string "1" picks the first drawable; a missing extra or any other value
		// picks the other one.
		if ("1".equals(getIntent().getStringExtra("sex"))) {
			((ImageView) findViewById(R.id.sexImage)).setImageResource(R.drawable.around_sex_faman);
		} else {
			((ImageView) findViewById(R.id.sexImage)).setImageResource(R.drawable.around_sex_man);
		}
		// The id goes through MipcaActivityCapture.jiaMi. The add count is six minus the raw id
		// length, so an id of length 4 sends 2 and an id longer than six sends a negative number.
		String code = RequestPath.url + "/jzj/scanAddFriend?targetUserId="
				+ MipcaActivityCapture.jiaMi(MainActivity.userid)
				+ "&targetUserIdAddCount=" + (6 - MainActivity.userid.length());
		try {
			((ImageView) findViewById(R.id.codeImage)).setImageBitmap(EncodingHandler.createQRCode(code, 450));
		} catch (WriterException e) {
			// If encoding fails, the QR image is left empty and the rest of the page still shows.
			e.printStackTrace();
		}
	}

	public void back(View view) {
		finish();
	}
}
