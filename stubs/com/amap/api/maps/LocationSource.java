/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): where the map gets the own location from.
 * AMap calls activate when the location layer is enabled, handing it the listener to tell.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {

		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
