/*
 * Stand-in for the AMap location SDK (com.amap.api.location): names of location providers.
 */
package com.amap.api.location;

public class LocationProviderProxy {

	/** Network (cell and wifi) positioning. */
	public static final String AMapNetwork = "lbs";
}
