/*
 * Parses a device-list JSON reply into a MyDeviceInfo holding retCode, message, page and a list of
 * DeviceItem entries, one per bound device record. The static parser returns null for empty input
 * or for any JSON error.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceInfo {
	public int retCode;
	public String page;// 忽略
	public String message;
	public ArrayList<DeviceItem> deviceList;

	public static class DeviceItem {
		// 设备名
		public String name;
		// 激活时间
		public String activeTime;
		// 到期时间
		public String serviceEndTime;
		// 车型名
		public String carType;
		// 车牌号
		public String carNo;
		/** 绑定的手机 */
		public String mobile;
		/** 设备号 */
		public String gsmsn;
		/** 绑定的时间(只能绑定一辆报警车辆) */
		public String bindTime;
	}

	public MyDeviceInfo() {
		// The list is created here, so a parsed result always has a non-null deviceList even when
		// no item is added.
		deviceList = new ArrayList<MyDeviceInfo.DeviceItem>();
	}

	/**
	 * 解析"个人中心"手机绑定的警车云报警设备列表
	 */
	public static MyDeviceInfo parseDeviceInfoData(String jsonData){
		MyDeviceInfo _myDeviceInfo = null;
		if (TextUtils.isEmpty(jsonData)) {
			return null;
		}
		try {
			// 解析
			JSONObject jsonObject = new JSONObject(jsonData);
			_myDeviceInfo = new MyDeviceInfo();
			// The keys "message", "retCode", "page" and "data" are all required; getString, getInt
			// and getJSONArray throw JSONException when one is absent.
			_myDeviceInfo.message = jsonObject.getString("message");
			_myDeviceInfo.retCode = jsonObject.getInt("retCode");
			_myDeviceInfo.page = jsonObject.getString("page");
			JSONArray dataArray = jsonObject.getJSONArray("data");
			int count = dataArray.length();
			if (count > 0) {
				// Only index 0 is read, so a data array of three devices still gives a list of
				// one.
				JSONObject object = dataArray.getJSONObject(0);
				// 创建数据
				DeviceItem mDeviceItem = new DeviceItem();
				mDeviceItem.name = object.getString("name");
				mDeviceItem.activeTime = object.getString("activeTime");
				mDeviceItem.serviceEndTime = object.getString("serviceEndTime");
				mDeviceItem.carType = object.getString("carType");
				mDeviceItem.carNo = object.getString("carNo");
				mDeviceItem.mobile = object.getString("mobile");
				mDeviceItem.gsmsn = object.getString("gsmsn");
				mDeviceItem.bindTime = object.getString("bindTime");

				//添加到列表
				_myDeviceInfo.deviceList.add(mDeviceItem);		
			}

		} catch (JSONException e) {
			// Any JSONException, including a missing item key, discards the partly filled object
			// and returns null.
			e.printStackTrace();
			_myDeviceInfo = null;
		}
		return _myDeviceInfo;
	}
}
