/*
 * Parses a licence-plate region table from JSON into a ProvinceInfo with retCode, message and one
 * ProvinceItem per entry of "data". It returns null for empty input or any JSON error.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceInfo {
	public int retCode;
	public String message;
	public ArrayList<ProvinceItem> provinceInfoList;

	public static class ProvinceItem {
		// 编号
		public String id;
		public String province;// 省份
		public String city;// 城市
		public String carNum;// 车牌前两位
		public String shortName;// 首字母
	}
	
	public ProvinceInfo() {
		// Creating the list here keeps provinceInfoList non-null for every returned object.
		provinceInfoList = new ArrayList<ProvinceInfo.ProvinceItem>();
	}

	/**
	 * 解析"个人中心"车牌属地数据表
	 */
	public static ProvinceInfo parseProvinceInfoData(String jsonData){
		ProvinceInfo _mProvinceInfo = null;
		if (TextUtils.isEmpty(jsonData)) {
			return null;
		}
		try {
			// 解析
			JSONObject jsonObject = new JSONObject(jsonData);
			_mProvinceInfo = new ProvinceInfo();
			_mProvinceInfo.message = jsonObject.getString("message");
			_mProvinceInfo.retCode = jsonObject.getInt("retCode");
			JSONArray dataArray = jsonObject.getJSONArray("data");
			// An empty data array skips the loop and leaves provinceInfoList empty.
			if (dataArray != null && dataArray.length() > 0) {
				int count = dataArray.length();
				for (int j = 0; j < count; j++) {
					JSONObject object = dataArray.getJSONObject(j);
					// 创建数据
					ProvinceItem mProvinceItem = new ProvinceItem();
					// All five keys are required per item. One bad item at any index throws, and
					// the earlier items are dropped with the whole result.
					mProvinceItem.id = object.getString("id");
					mProvinceItem.province = object.getString("province");
					mProvinceItem.carNum = object.getString("carNum");
					mProvinceItem.shortName = object.getString("shortName");
					mProvinceItem.city = object.getString("city");

					//添加到列表
					_mProvinceInfo.provinceInfoList.add(mProvinceItem);
				}					
			}
		} catch (JSONException e) {
			e.printStackTrace();
			_mProvinceInfo = null;
		}
		return _mProvinceInfo;
	}
}
