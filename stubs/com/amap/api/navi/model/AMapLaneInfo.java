/*
 * Stand-in for the AMap navigation SDK (a navigation engine): a type of its listener's methods.
 * The stand-in engine never reports one.
 */
package com.amap.api.navi.model;

public class AMapLaneInfo {
	private AMapLaneInfo() {
	}
}
