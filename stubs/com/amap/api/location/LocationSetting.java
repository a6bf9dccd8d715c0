/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the place the stand-in GPS reports
 * and the stand-in geocoder answers. A setting: each value is a system property ("location.*"),
 * with a default in Beijing when it is absent.
 */
package com.amap.api.location;

public final class LocationSetting {

	private LocationSetting() {
	}

	public static double latitude() {
		return Double.parseDouble(System.getProperty("location.latitude", "39.9087"));
	}

	public static double longitude() {
		return Double.parseDouble(System.getProperty("location.longitude", "116.3975"));
	}

	public static String country() {
		return System.getProperty("location.country", "中国");
	}

	public static String province() {
		return System.getProperty("location.province", "北京市");
	}

	public static String city() {
		return System.getProperty("location.city", "北京市");
	}

	/** Area code of the city. */
	public static String cityCode() {
		return System.getProperty("location.citycode", "010");
	}

	public static String district() {
		return System.getProperty("location.district", "东城区");
	}

	public static String road() {
		return System.getProperty("location.road", "东长安街");
	}

	/** The full address as the location SDK reports it (province, city, district, street). */
	public static String address() {
		return System.getProperty("location.address", "北京市东城区东长安街1号");
	}
}
