/*
 * Shows the current location from BuyShopMainActivity's static fields. On request, it asks another
 * app to search for bars around that point through a geo: URI. If no app handles the intent, a
 * toast says no map app was found.
 */
package com.talrero.chajiujiademo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.buy.BuyShopMainActivity;
import com.jiuchacha.jcc.R;

/* 附近酒吧：服务器没有酒吧数据，按当前定位交给手机上的地图应用搜“酒吧” */
public class BarSearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.g1_bar_search);
		TextView location = (TextView) findViewById(R.id.g1_barLocation);
		location.setText(BuyShopMainActivity.mLocationCity + " " + BuyShopMainActivity.mLocationDes);
	}

	public void openMap(View view) {
		String lat = BuyShopMainActivity.mLocationLat;
		String lng = BuyShopMainActivity.mLocationLng;
		// An empty lat or lng becomes 0 so the URI stays well formed. For example, lat "" and lng
		// "116.4" give geo:0,116.4. The query text is URI-encoded because it is not ASCII.
		Uri uri = Uri.parse("geo:" + ("".equals(lat) ? "0" : lat) + "," + ("".equals(lng) ? "0" : lng)
				+ "?q=" + Uri.encode("酒吧"));
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有找到地图应用", Toast.LENGTH_SHORT).show();
		}
	}

	public void back(View view) {
		finish();
	}
}
