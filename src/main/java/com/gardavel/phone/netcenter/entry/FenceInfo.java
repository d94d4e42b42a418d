/*
 * Wraps a new FenceBaseInfo and holds its own position, marker and circle, separate from the ones
 * inside baseInfo.
 */
package com.gardavel.phone.netcenter.entry;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class FenceInfo {

	public FenceBaseInfo baseInfo = new FenceBaseInfo();
	/** 围栏地址经纬度 */
	public LatLng ll;
	/** 存放汽车小车标，绘制在覆盖物图层中 */
	public Marker carOverlay;
	/** 针对圆形围栏，围栏实体，用以绘制圆盘 */
	public Circle circle;
}
