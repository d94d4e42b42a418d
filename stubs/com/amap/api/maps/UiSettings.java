/*
 * Stand-in for the AMap map SDK (a map renderer): the map's on-screen controls.
 */
package com.amap.api.maps;

/** The stand-in renderer draws no controls, so there is nothing to switch. */
public final class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
