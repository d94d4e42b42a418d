/*
 * Stand-in for the AMap navigation SDK (a navigation engine and its routing server). It plans a
 * straight line from the first start point to the first end point: the path's length is the
 * great-circle distance and its time that length at an average speed of 40 km/h.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One engine until destroy. Each listener added gets onInitNaviSuccess on the main thread before
 * anything else; calculateDriveRoute sets the path at once and reports onCalculateRouteSuccess
 * on the main thread. AMapNaviView shows the path.
 */
public class AMapNavi {
	/** Average driving speed of the planned time, in metres per second (40 km/h). */
	private static final double SPEED = 40 / 3.6;

	private static AMapNavi instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private AMapNaviPath path;
	/** The ends of the path, which the navigation view draws. */
	NaviLatLng pathStart;
	NaviLatLng pathEnd;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void addAMapNaviListener(final AMapNaviListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
			handler.post(new Runnable() {

				@Override
				public void run() {
					listener.onInitNaviSuccess();
				}
			});
		}
	}

	/** The stand-in engine has no emulated guidance to run at this speed. */
	public void setEmulatorNaviSpeed(int speed) {
	}

	/** Way points and strategy do not change the straight line. */
	public void calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		// This stub never reports onCalculateRouteFailure, and empty start or end lists throw
		// here, whereas the AMap engine reports a plan it cannot make through
		// onCalculateRouteFailure.
		float[] distance = new float[1];
		Location.distanceBetween(from.get(0).getLatitude(), from.get(0).getLongitude(),
				to.get(0).getLatitude(), to.get(0).getLongitude(), distance);
		path = new AMapNaviPath(Math.round(distance[0]), (int) Math.round(distance[0] / SPEED));
		pathStart = from.get(0);
		pathEnd = to.get(0);
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					listener.onCalculateRouteSuccess();
				}
			}
		});
	}

	/** The engine in use, or null. */
	static synchronized AMapNavi current() {
		return instance;
	}

	public AMapNaviPath getNaviPath() {
		return path;
	}

	/** Drops the listeners and pending reports; the next getInstance makes a new engine. */
	public void destroy() {
		synchronized (AMapNavi.class) {
			listeners.clear();
			handler.removeCallbacksAndMessages(null);
			instance = null;
		}
	}
}
