/*
 * Holds string constants: keys for a place's radius, flag, name, lat, lon, city and address, a
 * first-start flag key, and a Wi-Fi access point name.
 */
package com.gardavel.phone.tools;

public class Constant {
	
	public static final String RADIUS = "radius";
	public static final String FLAG = "flag";
	public static final String NAME = "name";
	public static final String LAT = "lat";
	public static final String LNG = "lon";
	public static final String CITY = "city";
	public static final String ADDRESS = "address";
	
	
	public static final String ISFIRST_START = "isfirst_start";
	public static final String HUD_WIFI_AP_NAME = "CarPro";
	
}
