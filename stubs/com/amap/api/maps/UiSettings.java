/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): which map controls are on. The stand-in map
 * is blank, so they are only kept.
 */
package com.amap.api.maps;

public class UiSettings {

	private boolean myLocationButtonEnabled;
	private boolean tiltGesturesEnabled = true;
	private boolean scaleControlsEnabled;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
