/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): what a new marker looks like
 * (AMap.addMarker).
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	BitmapDescriptor icon;
	String title;
	LatLng position;
	boolean visible = true;
	boolean draggable;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
