/*
 * Stand-in for the AMap map SDK (a map renderer): a line drawn on the map.
 */
package com.amap.api.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> polylines;
	private final View mapView;
	private final List<LatLng> points;
	private final float width;
	private final int color;

	/** Made by AMap.addPolyline, which passes its line list and its view. */
	public Polyline(PolylineOptions options, List<Polyline> polylines, View mapView) {
		this.polylines = polylines;
		this.mapView = mapView;
		points = new ArrayList<LatLng>(options.points);
		width = options.width;
		color = options.color;
	}

	public void remove() {
		polylines.remove(this);
		mapView.invalidate();
	}

	/** Used by the renderer. */
	public List<LatLng> getPoints() {
		return points;
	}

	/** Used by the renderer, in pixels. */
	public float getWidth() {
		return width;
	}

	/** Used by the renderer. */
	public int getColor() {
		return color;
	}
}
