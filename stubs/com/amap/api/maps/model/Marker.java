/*
 * Stand-in for the AMap map SDK (a map renderer): a marker on the map. AMap.addMarker returns it,
 * and the same object reaches AMap.OnMarkerClickListener when it is tapped.
 */
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

/**
 * Lives in the map's marker list; each change redraws the map view. At most one marker of a map
 * shows its info window.
 */
public final class Marker {
	private final List<Marker> markers;
	private final View mapView;
	private final BitmapDescriptor icon;
	private final String title;
	private final String snippet;
	private LatLng position;
	private boolean infoWindowShown;

	/** Made by AMap.addMarker, which passes its marker list and its view. */
	public Marker(MarkerOptions options, List<Marker> markers, View mapView) {
		this.markers = markers;
		this.mapView = mapView;
		icon = options.icon;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public void remove() {
		markers.remove(this);
		mapView.invalidate();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		mapView.invalidate();
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Shows this marker's info window and hides any other on the map. */
	public void showInfoWindow() {
		for (Marker marker : markers) {
			marker.infoWindowShown = marker == this;
		}
		mapView.invalidate();
	}

	/** Used by the renderer. */
	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** Used by the renderer; null draws the default pin. */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
