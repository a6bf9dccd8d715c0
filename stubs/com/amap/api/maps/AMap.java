/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): the map controller of a MapView. The map
 * renderer can't be had: nothing is drawn, but the map keeps its markers, camera and own
 * location. Enabling the location layer activates the LocationSource, which tells the map the
 * own location.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	/** Location layer: locate once and centre the map there. */
	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener onMarkerClickListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private MyLocationStyle myLocationStyle;
	private float myLocationRotateAngle;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private Location myLocation;
	private LatLng cameraTarget;
	private float cameraZoom = 10;

	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			if (myLocationType == LOCATION_TYPE_LOCATE)
				cameraTarget = new LatLng(location.getLatitude(), location.getLongitude());
		}
	};

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		activateLocation();
	}

	/** Activates the location source when the location layer is on (also on MapView.onResume). */
	void activateLocation() {
		if (myLocationEnabled && locationSource != null)
			locationSource.activate(locationListener);
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			cameraTarget = update.target;
		if (update.zoom != null)
			cameraZoom = update.zoom;
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}
}
