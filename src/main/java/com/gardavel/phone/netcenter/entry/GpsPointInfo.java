package com.gardavel.phone.netcenter.entry;

/**
 * Coordinates are doubles, while speed, elevation and direction stay as server strings.
 */
public class GpsPointInfo {

	/** GPS时间 */
	public String gpstime;
	/** 设备时间 */
	public String devtime;
	
	/** 经度 */
	public double lng;
	/** 纬度 */
	public double lat;
	
	/** 速度 */
	public String speed;
	/** 海拔 */
	public String elevation;
	/** 方向角 */
	public String direction;
	
	/** 回复结果 */
	public int resultCode;
	/** 回复消息 */
	public String msg;
	
	/** 导航数据标识符 */
	public String rowKey;
}
