/*
 * Stand-in for the AMap navigation SDK (a navigation engine): a point of a route request.
 */
package com.amap.api.navi.model;

/**
 * Fixed once made; the SDK's class also has setters.
 */
public class NaviLatLng {
	private final double latitude;
	private final double longitude;

	public NaviLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Used by the stand-in engine. */
	public double getLatitude() {
		return latitude;
	}

	/** Used by the stand-in engine. */
	public double getLongitude() {
		return longitude;
	}
}
