/*
 * Stand-in for the AMap navigation SDK (a navigation engine): the route it calculated.
 */
package com.amap.api.navi.model;

public class AMapNaviPath {
	private final int allLength;
	private final int allTime;

	/** Made by the stand-in engine: length in metres, time in seconds. */
	public AMapNaviPath(int allLength, int allTime) {
		this.allLength = allLength;
		this.allTime = allTime;
	}

	public int getAllLength() {
		return allLength;
	}

	public int getAllTime() {
		return allTime;
	}
}
