/*
 * Stand-in for the AMap map SDK (a map renderer): a circle overlay. The code only declares fields
 * of this type.
 */
package com.amap.api.maps.model;

public final class Circle {
	private Circle() {
	}
}
