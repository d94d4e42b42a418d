/*
 * Stand-in for the AMap location SDK (a positioning device): the listener that receives its fixes.
 */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
