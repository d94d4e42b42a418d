/*
 * Stand-in for the AMap navigation SDK (a navigation view, a map renderer): the map view of
 * com.amap.api.maps.MapView, holding the options the code gives it, that also shows the route the
 * navigation engine (AMapNavi) calculated last, as a line from its start to its end, framed in
 * the view when it comes.
 */
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;

import java.util.Arrays;

public class AMapNaviView extends MapView {
	private static final int ROUTE_COLOR = 0xFF2F80ED;

	private AMapNaviViewOptions options = new AMapNaviViewOptions();
	private AMapNaviPath shownPath;
	private Polyline route;

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMapNaviViewOptions getViewOptions() {
		return options;
	}

	public void setViewOptions(AMapNaviViewOptions options) {
		this.options = options;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		AMapNavi navi = AMapNavi.current();
		AMapNaviPath path = navi == null ? null : navi.getNaviPath();
		if (path != shownPath) {
			shownPath = path;
			if (route != null) {
				route.remove();
				route = null;
			}
			if (path != null) {
				LatLng start = new LatLng(navi.pathStart.getLatitude(), navi.pathStart.getLongitude());
				LatLng end = new LatLng(navi.pathEnd.getLatitude(), navi.pathEnd.getLongitude());
				route = getMap().addPolyline(new PolylineOptions().width(12).color(ROUTE_COLOR)
						.addAll(Arrays.asList(start, end)));
				// the whole route in view: the zoom at which its larger extent takes half the view
				double extent = Math.max(Math.abs(start.longitude - end.longitude),
						Math.abs(start.latitude - end.latitude)) / 360;
				double world = Math.min(getWidth(), getHeight()) / 2.0 / Math.max(extent, 1e-6)
						/ (256 * getResources().getDisplayMetrics().density);
				getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((start.latitude + end.latitude) / 2,
						(start.longitude + end.longitude) / 2), (float) (Math.log(world) / Math.log(2))));
			}
		}
		super.onDraw(canvas);
	}
}
