/*
 * Serializable fence record with schedule, shape and device fields, plus map-object fields for its
 * position, car marker and circle.
 */
package com.gardavel.phone.netcenter.entry;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.io.Serializable;

public class FenceBaseInfo implements Serializable{
	
	private static final long serialVersionUID = 7502926166941971047L;
	
	public int fenceType;
	public int fenceUserType;
	public int timeType;
	public int id;
	public int fenceId;
	public String deviceId;
	public int deviceType;
	public String startDate;
	public String endDate;
	public String startTime;
	public String endTime;
	public String weekParam;
	public String points;
	public double lat;
	public double lon;
	public int radius;
	public int status;
	public String desc;
	public String frombussys;
	public int source;
	public String gsmsn;
	public String createtime;
	public int mindType;
	
	/** 围栏地址经纬度 */
	public LatLng ll;
	/** 存放汽车小车标，绘制在覆盖物图层中 */
	public Marker carOverlay;
	/** 针对圆形围栏，围栏实体，用以绘制圆盘 */
	public Circle circle;
}
