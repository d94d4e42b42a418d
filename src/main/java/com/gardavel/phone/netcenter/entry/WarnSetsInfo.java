/*
 * Parses an alarm-settings JSON reply into a WarnSetsInfo with retCode, message and one
 * WarningSetItem per entry of the "data" array, kept in response order. The parser reads no paging
 * data, although a RecordPage type and field exist. It returns null when the input is empty or any
 * JSON read fails. A successful result always has a non-null item list, possibly empty.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarnSetsInfo {
	public int retCode;
	public String message;
	public List<WarningSetItem> warningSetItemList;
	/**
	 * parseWarnSetsInfoData never assigns this field, so it is null on every parsed result.
	 */
	public RecordPage mRecordPage;

	/**
	 * 警报列表数据
	 *
	 */
	public static class WarningSetItem {
		public String id;
		public String sn;//序列号
		public String alertTypeId;//警报级别id
		public String notifyType;//提醒类型；例：”短信|消息|铃声“
		public String type;//类型：1全天、但要根据通知方式：0.5秒通知次，2：定时遥控，3：车务通通知
		/**
		 * 大类型id；相同类型去不同的categoryId
		 * 例：报警设置里面的”设防“与车务通里面的当做一个设置项，
		 * 类型都是2，布防与撤防。
		 */
		public String typeId;
		/**
		 * 警报类别名称：如：前门打开
		 */
		public String categoryName;
		/**
		 * 警报类别id
		 */
		public String categoryId;
		/**
		 * 大类型名称 典型环境、车务通、温度、防盗、临车
		 */
		public String name;
		/**
		 * 设置当前设置项的一些描述信息
		 */
		public String description;
		public String createTime;
		public String lastUpdate;
		/**
		 * 1:开启此项警报、0:关闭此项警报
		 */
		public String status;
		
		/**
		 * 短信中的内容
		 */
		public String content;
	}

	public static class RecordPage {
		public String counts;
		public String pageSize;
		public String totalPage;
		public String curPage;
		public String firstResult;
		public String lastResult;
		public String orderName;
		public String orderType;
		public String orderBy;
	}

	public WarnSetsInfo() {
		// The list is created up front so callers can iterate a parsed result without a null
		// check.
		warningSetItemList = new ArrayList<WarnSetsInfo.WarningSetItem>();
	}
	/**
	 * 解析报警设置数据表
	 */
	public static WarnSetsInfo parseWarnSetsInfoData(String jsonData){
		WarnSetsInfo _mWarnSetsInfo = null;
		// TextUtils.isEmpty treats both null and "" as empty, and either returns null before any
		// parsing.
		if (TextUtils.isEmpty(jsonData)) {
			return null;
		}
		try {
			// 解析
			JSONObject jsonObject = new JSONObject(jsonData);
			_mWarnSetsInfo = new WarnSetsInfo();
			// The keys "message", "retCode" and "data" are all required. A missing one throws
			// JSONException, and the method then returns null.
			_mWarnSetsInfo.message = jsonObject.getString("message");
			_mWarnSetsInfo.retCode = jsonObject.getInt("retCode");
			JSONArray dataArray = jsonObject.getJSONArray("data");
			// If the array is empty the loop is skipped, and the result keeps an empty list
			// instead of becoming null.
			if (dataArray != null && dataArray.length() > 0) {
				int count = dataArray.length();
				for (int j = 0; j < count; j++) {
					JSONObject object = dataArray.getJSONObject(j);
					// 创建数据
					WarningSetItem mWarningSetItem = new WarningSetItem();
					// Each of the fourteen item keys is required. If, for example, the third item
					// lacks "content", the two items already added are discarded along with the
					// whole result.
					mWarningSetItem.id = object.getString("id");
					mWarningSetItem.sn = object.getString("sn");
					mWarningSetItem.alertTypeId = object
							.getString("alertTypeId");
					mWarningSetItem.notifyType = object.getString("notifyType");
					mWarningSetItem.type = object.getString("type");
					mWarningSetItem.typeId = object.getString("typeId");
					mWarningSetItem.categoryName = object
							.getString("categoryName");
					mWarningSetItem.categoryId = object.getString("categoryId");
					mWarningSetItem.name = object.getString("name");
					mWarningSetItem.description = object
							.getString("description");
					mWarningSetItem.createTime = object.getString("createTime");
					mWarningSetItem.lastUpdate = object.getString("lastUpdate");
					mWarningSetItem.status = object.getString("status");
					mWarningSetItem.content = object.getString("content");

					//添加到列表
					_mWarnSetsInfo.warningSetItemList.add(mWarningSetItem);
				}
			}

		} catch (JSONException e) {
			// The stack trace is printed, and the partly built object is dropped so that only null
			// signals failure.
			e.printStackTrace();
			_mWarnSetsInfo = null;
		}
		return _mWarnSetsInfo;
	}
}
