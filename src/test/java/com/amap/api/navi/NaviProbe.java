/*
 * Returns null when there is no current navigator or no route start. Otherwise pathEnd must be set
 * too, or building the array throws NullPointerException.
 */
package com.amap.api.navi;

/** The route the navigation stand-in calculated last: start and end ({lat, lng} each). */
public final class NaviProbe
{
	public static double[] route()
	{
		AMapNavi navi = AMapNavi.current();
		return navi == null || navi.pathStart == null ? null
				: new double[] { navi.pathStart.getLatitude(), navi.pathStart.getLongitude(),
						navi.pathEnd.getLatitude(), navi.pathEnd.getLongitude() };
	}
}
