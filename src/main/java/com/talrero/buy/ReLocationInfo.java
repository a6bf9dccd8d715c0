/*
 * Immutable event holding a longitude, a latitude and an "around" value as strings; the
 * constructor takes longitude before latitude.
 */
package com.talrero.buy;

/**
 * EventBus 事件：把定位改到某个收货地址
 */
public class ReLocationInfo {
	private String lng;
	private String lat;
	private String around;

	public ReLocationInfo(String lng, String lat, String around) {
		this.lng = lng;
		this.lat = lat;
		this.around = around;
	}

	public String getAround() {
		return around;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}
}
