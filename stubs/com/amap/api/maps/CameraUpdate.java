/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): a change of the map's camera, a new centre
 * and/or zoom (null = unchanged). Made by CameraUpdateFactory.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
