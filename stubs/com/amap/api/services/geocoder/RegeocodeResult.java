/*
 * Stand-in for the AMap search SDK (the geocoding server): the answer to a RegeocodeQuery.
 */
package com.amap.api.services.geocoder;

/**
 * Lacks the SDK's getRegeocodeQuery.
 */
public class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	/** Null when no place lies within the query's radius. */
	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
