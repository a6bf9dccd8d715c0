/*
 * Stand-in for the AMap search SDK (com.amap.api.services.core): a place found by a POI search.
 * The app only names the type (an unused field); nothing is searched.
 */
package com.amap.api.services.core;

public class PoiItem {
}
