/*
 * Stand-in for the AMap location SDK (com.amap.api.location): a location fix with its address.
 * The stand-in's fix is always the set location (LocationSetting), without error.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.AMapException;

public class AMapLocation extends Location {

	private final AMapException exception = new AMapException("success", 0);

	AMapLocation() {
		super(LocationProviderProxy.AMapNetwork);
		setLatitude(LocationSetting.latitude());
		setLongitude(LocationSetting.longitude());
		setTime(System.currentTimeMillis());
	}

	/** Error code 0: the fix is good. */
	public AMapException getAMapException() {
		return exception;
	}

	public String getAddress() {
		return LocationSetting.address();
	}

	public String getCountry() {
		return LocationSetting.country();
	}

	public String getProvince() {
		return LocationSetting.province();
	}

	public String getCity() {
		return LocationSetting.city();
	}

	public String getDistrict() {
		return LocationSetting.district();
	}

	public String getRoad() {
		return LocationSetting.road();
	}

	public String getCityCode() {
		return LocationSetting.cityCode();
	}
}
