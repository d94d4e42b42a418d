/*
 * Stand-in for the AMap map SDK (a map renderer): what AMap.addMarker puts on the map.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
	BitmapDescriptor icon;
	LatLng position;
	String title;
	String snippet;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/** The stand-in renderer does not let markers be dragged. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
