/*
 * Stand-in for the AMap search SDK (com.amap.api.services.poisearch): the answer of a POI search.
 * The app only names the type (an unused field).
 */
package com.amap.api.services.poisearch;

public class PoiResult {
}
