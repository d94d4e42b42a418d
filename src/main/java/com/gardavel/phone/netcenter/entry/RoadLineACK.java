/*
 * Holds a route reply from BaseInfo: the navigation mode, the user id and an ordered list of map
 * points.
 */
package com.gardavel.phone.netcenter.entry;

import com.amap.api.maps.model.LatLng;

import java.util.LinkedList;

public class RoadLineACK extends BaseInfo{
	public int naviMode;// 导航模式：0无导航，1车辆导航，2电动车辆导航
	public String userId;
	public LinkedList<LatLng> data = new LinkedList<LatLng>();
}
