/*
 * Stand-in for the AMap search SDK (the geocoding server): the address found for a point.
 */
package com.amap.api.services.geocoder;

/**
 * Only two values; the SDK's has many more.
 */
public class RegeocodeAddress {
	private final String formatAddress;
	private final String city;

	RegeocodeAddress(String formatAddress, String city) {
		this.formatAddress = formatAddress;
		this.city = city;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getCity() {
		return city;
	}
}
