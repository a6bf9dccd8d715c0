/*
 * Stand-in for the AMap 2D map overlay helpers (com.amap.api.maps2d.overlay): markers of a POI
 * search drawn on a map. The app only names the type (an unused field).
 */
package com.amap.api.maps2d.overlay;

public class PoiOverlay {
}
