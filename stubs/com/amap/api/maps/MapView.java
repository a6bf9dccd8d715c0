/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): the map view. The map renderer can't be
 * had, so it is a blank View (usable from an XML layout) holding one AMap; the activity forwards
 * its lifecycle to it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private AMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (map == null)
			map = new AMap();
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	/** Locating starts again when the screen comes back (the screens deactivate it on pause). */
	public void onResume() {
		if (map != null)
			map.activateLocation();
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
