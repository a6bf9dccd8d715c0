/*
 * Fills around, lng and lat from AMap location updates that start in onCreate. useLocation returns
 * those values only once a successful fix has set them. search opens the search page, and
 * onActivityResult forwards whatever it returns. stopLocation releases the proxy both after a fix
 * and in onDestroy.
 */
package com.talrero.buy;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择送货位置：用当前定位，或搜索一个地点（ChooseLocationSearchActivity）。
 * 返回 around（地点描述）、lng、lat。
 */
public class ChooseLocationActivity extends Activity implements AMapLocationListener {

	TextView locationTV;
	LocationManagerProxy locationManager;
	String around, lng, lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_choose_location);
		locationTV = (TextView) findViewById(R.id.locationTV);
		locationTV.setText("正在定位...");
		locationManager = LocationManagerProxy.getInstance(this);
		// Asks the AMap proxy for updates every 10 seconds or 10 metres, with this activity as the
		// listener.
		locationManager.requestLocationData("lbs", 10 * 1000, 10, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("选择送货位置");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择送货位置");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	/**
	 * The null check lets both the first fix and onDestroy call this; only the first call removes
	 * updates and destroys the proxy.
	 */
	private void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
		}
	}

	/** 定位一次即停 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix with an error code other than 0 is ignored, so updates keep arriving until a good
		// one comes in.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			lng = amapLocation.getLongitude() + "";
			lat = amapLocation.getLatitude() + "";
			// 和首页标题一样去掉省市区
			around = amapLocation.getAddress().replace(amapLocation.getProvince(), "")
					.replace(amapLocation.getCity(), "").replace(amapLocation.getDistrict(), "");
			locationTV.setText(around);
			stopLocation();
		}
	}

	/**
	 * The platform LocationListener callbacks are left empty, because only the AMap callback above
	 * acts on a fix.
	 */
	public void onLocationChanged(Location location) {
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void useLocation(View v) {
		// lat is set only by a successful fix, so null here means no location yet.
		if (lat == null) {
			Toast.makeText(this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("around", around);
			intent.putExtra("lng", lng);
			intent.putExtra("lat", lat);
			// Result code 0 is also used when forwarding a searched place, so the code alone does
			// not show which path was taken.
			setResult(0, intent);
			finish();
		}
	}

	public void search(View v) {
		startActivityForResult(new Intent(this, ChooseLocationSearchActivity.class), 1);
	}

	/** 搜索页选中的地点原样交给调用方 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the search page closes without data, this page stays open and unchanged.
		if (requestCode == 1 && data != null) {
			setResult(0, data);
			finish();
		}
	}

	public void back(View v) {
		finish();
	}
}
