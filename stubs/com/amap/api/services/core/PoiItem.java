/*
 * Stand-in for the AMap search SDK (the search server): a place found by PoiSearch.
 */
package com.amap.api.services.core;

/**
 * Four values only; the SDK's also gives an id, type and distance.
 */
public class PoiItem {
	private final String title;
	private final String snippet;
	private final LatLonPoint latLonPoint;
	private final String cityName;

	/** Made by PoiSearch from an entry of the places file; the snippet is the address. */
	public PoiItem(String title, String snippet, LatLonPoint latLonPoint, String cityName) {
		this.title = title;
		this.snippet = snippet;
		this.latLonPoint = latLonPoint;
		this.cityName = cityName;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getCityName() {
		return cityName;
	}
}
