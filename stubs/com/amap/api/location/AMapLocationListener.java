/*
 * Stand-in for the AMap location SDK (com.amap.api.location): receives the fixes asked of a
 * LocationManagerProxy. It is also an Android LocationListener.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
