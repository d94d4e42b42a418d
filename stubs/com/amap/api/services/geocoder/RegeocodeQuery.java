/*
 * Stand-in for the AMap search SDK (the geocoding server): a reverse-geocoding request.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * No getters or setters, unlike the SDK's class.
 */
public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;

	/** The coordinate type is not used: the places file and the map share one. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}
