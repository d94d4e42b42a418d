/*
 * Stand-in for the AMap navigation SDK (a navigation view): the options of AMapNaviView. The
 * stand-in view draws a plain map without navigation layout, traffic bar or tilt, always centred
 * on the camera target, so none of them changes anything.
 */
package com.amap.api.navi;

public class AMapNaviViewOptions {
	public void setLayoutVisible(boolean visible) {
	}

	public void setTrafficBarEnabled(boolean enabled) {
	}

	public void setPointToCenter(double x, double y) {
	}

	public void setTilt(int tilt) {
	}
}
