/*
 * Stand-in for the AMap navigation engine's turn-by-turn core: a type of the navigation listener's
 * methods. The stand-in engine never reports one.
 */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
	private TrafficFacilityInfo() {
	}
}
