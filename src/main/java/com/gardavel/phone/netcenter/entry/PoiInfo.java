/*
 * Holds one map point of interest: name, address, search city, and a coordinate built from float
 * latitude and longitude.
 */
package com.gardavel.phone.netcenter.entry;

import com.amap.api.maps.model.LatLng;

/**
 * Poi信息类
 *
 */
public class PoiInfo {

	/** 名称 */
	public String title;
	/** 地址 */
	public String address;
	/** 坐标 */
	public LatLng ll;
	/** 城市名(搜索使用) */
	public String city;
	
	/***
	 * 设置坐标
	 */
	public void setLocation(float lat, float lng){
		ll = new LatLng(lat, lng);
	}
}
