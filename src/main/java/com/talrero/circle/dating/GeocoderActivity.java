/*
 * Shows one address on a map. It reads the address and city extras, shows the address text, and
 * starts an asynchronous geocode query. When the answer arrives, the first match gets a marker
 * titled with the address and the camera moves there at zoom 15. An error code, a null result or
 * an empty match list shows a toast instead. The remaining lifecycle callbacks forward each event
 * to the MapView so the map follows the activity's state.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jiuchacha.jcc.R;

/**
 * 在地图上显示一个地址：extras address（完整地址）、city（查询城市）
 */
public class GeocoderActivity extends Activity {
	private MapView mapView;
	private AMap aMap;
	private GeocodeSearch geocoderSearch;
	/**
	 * Kept as a field so the search callback can use it as the marker title.
	 */
	String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_dating_geocoder);
		address = getIntent().getStringExtra("address");
		String city = getIntent().getStringExtra("city");
		((TextView) findViewById(R.id.addressTV)).setText(address);

		mapView = (MapView) findViewById(R.id.map);
		// The map view receives the saved state before its map object is fetched and used.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();

		// The listener is registered before the query below is started, so the callback already
		// has the address and map fields it reads.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				// Only code 0 with at least one address counts as found; any further matches are
				// ignored.
				if (rCode == 0 && result != null && result.getGeocodeAddressList() != null
						&& result.getGeocodeAddressList().size() > 0) {
					GeocodeAddress geo = result.getGeocodeAddressList().get(0);
					LatLng latLng = new LatLng(geo.getLatLonPoint().getLatitude(),
							geo.getLatLonPoint().getLongitude());
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(latLng);
					markerOptions.title(address);
					aMap.addMarker(markerOptions);
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
				} else {
					Toast.makeText(GeocoderActivity.this, "未找到该地址", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 第一个参数表示地址，第二个参数表示查询城市
		geocoderSearch.getFromLocationNameAsyn(new GeocodeQuery(address, city));
	}

	/**
	 * Closes the page without setting a result.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
