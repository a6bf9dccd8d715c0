/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder): the remote geocoder can't be
 * had. Any address is placed at the set location (LocationSetting): one GeocodeAddress, code 0
 * (success), posted to the main thread.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.LocationSetting;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {

		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		if (l == null)
			return;
		List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		addresses.add(new GeocodeAddress(new LatLonPoint(LocationSetting.latitude(),
				LocationSetting.longitude())));
		final GeocodeResult result = new GeocodeResult(addresses);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onGeocodeSearched(result, 0);
			}
		});
	}
}
