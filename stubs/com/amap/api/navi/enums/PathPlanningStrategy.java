/*
 * Stand-in for the AMap navigation SDK (a navigation engine): its route strategies. The stand-in
 * engine plans the same straight line for each.
 */
package com.amap.api.navi.enums;

public final class PathPlanningStrategy {
	public static final int DRIVING_DEFAULT = 0;
	public static final int DRIVING_SAVE_MONEY = 1;
	public static final int DRIVING_SHORT_DISTANCE = 2;
	public static final int DRIVING_FASTEST_TIME = 4;

	private PathPlanningStrategy() {
	}
}
