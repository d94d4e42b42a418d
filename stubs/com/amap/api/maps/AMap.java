/*
 * Stand-in for the AMap map SDK (a map renderer and its tile server): the map of a MapView. It
 * keeps the camera, markers and polylines the code gives it; MapView draws them on a plain
 * background and hands taps and long presses to the listeners.
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		/** Returning false lets the map show the marker's info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		/** The whole window, or null to ask getInfoContents. */
		View getInfoWindow(Marker marker);

		/** The window's contents, or null for the default window with title and snippet. */
		View getInfoContents(Marker marker);
	}

	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 20;

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	LatLng target = new LatLng(0, 0);
	float zoom = MIN_ZOOM;
	OnMapLongClickListener mapLongClickListener;
	OnMarkerClickListener markerClickListener;
	InfoWindowAdapter infoWindowAdapter;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Moves the camera at once. */
	public void animateCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		float newZoom = (Float.isNaN(update.zoom) ? zoom : update.zoom) + update.zoomBy;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		view.invalidate();
	}

	/** No traffic data lies behind the stand-in renderer, so there is no layer to show. */
	public void setTrafficEnabled(boolean enabled) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers, view);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines, view);
		polylines.add(polyline);
		view.invalidate();
		return polyline;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}
}
