/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): makes map icons.
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
