/*
 * Reads the camera target, the zoom and the marker and polyline lists straight from the fields of
 * the map behind a MapView. The lists are the map's own, so they reflect later additions.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

/** What the map stand-in shows (its camera, markers and lines), for the tests to look at. */
public final class MapProbe
{
	public static LatLng target(MapView view)
	{
		return view.getMap().target;
	}

	public static float zoom(MapView view)
	{
		return view.getMap().zoom;
	}

	public static List<Marker> markers(MapView view)
	{
		return view.getMap().markers;
	}

	public static List<Polyline> lines(MapView view)
	{
		return view.getMap().polylines;
	}
}
