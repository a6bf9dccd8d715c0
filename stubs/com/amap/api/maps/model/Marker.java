/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): a marker kept by AMap. The stand-in
 * map is blank, so its icon and info window are only state.
 */
package com.amap.api.maps.model;

import java.util.List;

public class Marker {

	private final String title;
	private final LatLng position;
	private BitmapDescriptor icon;
	private boolean infoWindowShown;
	private final List<Marker> map;

	public Marker(MarkerOptions options, List<Marker> map) {
		this.map = map;
		title = options.title;
		position = options.position;
		icon = options.icon;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	/** Takes this marker off its map. */
	public void remove() {
		map.remove(this);
	}
}
