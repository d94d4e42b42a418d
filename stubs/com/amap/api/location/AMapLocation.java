/*
 * Stand-in for the AMap location SDK (a positioning device and its location server): a fix as the
 * stand-in device AMapLocationClient delivers it.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * A fix: position, altitude, bearing, speed and time come from Location; the address parts are set
 * by AMapLocationClient when the option asks for an address.
 */
public class AMapLocation extends Location {
	String city;
	String address;
	String street;
	String poiName;

	AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public String getStreet() {
		return street;
	}

	public String getPoiName() {
		return poiName;
	}
}
