/*
 * Stand-in for the AMap search SDK (com.amap.api.services.poisearch): POI search. The app only
 * names the types (unused fields); nothing is searched.
 */
package com.amap.api.services.poisearch;

public class PoiSearch {

	public static class Query {
	}
}
