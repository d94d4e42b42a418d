/*
 * Parses one alarm push JSON into a Serializable WarningInfo holding the alarm type, content, data
 * id, coordinates as strings, address and time. It returns null for empty input or any JSON error.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警信息，位置信息
 */
public class WarningInfo implements Serializable {
	
	public String type;//报警类型
	public String content;//报警内容
	public String dataId; //数据id
	public String lat;//纬度
	public String lng;//经度
	public String address;//地址
	public boolean isShowImg;//是否显示报警图标
	public String picUrl;//图片地址
	public String time;//报警时间
	
	public static WarningInfo parseWarningInfoData(String data) {
		WarningInfo mWarningInfo = null;
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			// 解析
			JSONObject jsonObject = new JSONObject(data);
			// 创建数据
			mWarningInfo = new WarningInfo();
			// The alarm type and content arrive under the short keys "t" and "c". All seven keys
			// are required.
			mWarningInfo.type = jsonObject.getString("t");
			mWarningInfo.content = jsonObject.getString("c");
			mWarningInfo.dataId = jsonObject.getString("dataId");
			mWarningInfo.lat = jsonObject.getString("lat");
			mWarningInfo.lng = jsonObject.getString("lng");
			mWarningInfo.address = jsonObject.getString("address");
			// isShowImg and picUrl are not read from the JSON, so they stay false and null after
			// parsing.
			mWarningInfo.time = jsonObject.getString("time");


		} catch (JSONException e) {
			e.printStackTrace();
			mWarningInfo = null;
		}
		return mWarningInfo;
	}
}
