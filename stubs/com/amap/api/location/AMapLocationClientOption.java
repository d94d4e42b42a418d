/*
 * Stand-in for the AMap location SDK (a positioning device): the options of a location request.
 */
package com.amap.api.location;

/**
 * Only once, interval and need-address change what the stand-in device delivers; it has no
 * positioning sources to choose, scan or mock.
 */
public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Battery_Saving
	}

	boolean onceLocation;
	long interval = 2000;
	boolean needAddress = true;

	/**
	 * The mode is ignored in this stub, while the AMap SDK picks its positioning sources by it.
	 */
	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	public void setWifiActiveScan(boolean wifiActiveScan) {
	}

	public void setMockEnable(boolean mockEnable) {
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
