/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder): the answer of a reverse
 * geocoding. The app asks none, so the stand-in never makes one.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
