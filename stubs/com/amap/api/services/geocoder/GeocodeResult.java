/*
 * Stand-in for the AMap search SDK (the geocoding server): the answer to a forward geocoding
 * request. The code only names the type in a listener method.
 */
package com.amap.api.services.geocoder;

/**
 * Empty, unlike the SDK's, which holds the query and its addresses.
 */
public class GeocodeResult {
	private GeocodeResult() {
	}
}
