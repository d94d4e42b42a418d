/*
 * Parses a category table from JSON into a WarningCatagoryInfo with retCode, message and one
 * WarningCatagoryItem per entry of "data", in response order. Each item carries type, category,
 * name, description, timestamps, a status code string and message content. The parser fills no
 * paging data and returns null for empty input or any JSON failure.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarningCatagoryInfo {

	public int retCode;
	public String message;
	public ArrayList<WarningCatagoryItem> warningCatagoryList;
	/**
	 * parseWarningCatagoryData never assigns this field, so it stays null after parsing.
	 */
	public RecordPage mRecordPage;

	/**
	 * 警报列表数据
	 *
	 */
	public static class WarningCatagoryItem {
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
		 *     1 可显示.
	     *	   2 不可显示. [查阅文档] 
	     *	   4 可单独设置推送,
	     *	   5 不可单独设置推送,  
	     *	   8 可单独设置铃声  
	     *	   9 不可单独设置铃声， 
	     *	   16 可单独设置短信发送 
	     *	   17 不可单独设置短信发送,     
	     *	   32 默认开启此项报警, 
	     *	   33 默认关闭此项报警,
	     *	   64 可以切换
	     *	   65 无法切换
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

	public WarningCatagoryInfo() {
		// Built here so that a parsed result with an empty data array still holds an empty,
		// non-null list.
		warningCatagoryList = new ArrayList<WarningCatagoryInfo.WarningCatagoryItem>();
	}
	/**
	 * 解析"车务通"属性类别数据表
	 */
	public static WarningCatagoryInfo parseWarningCatagoryData(String jsonData){
		WarningCatagoryInfo _mWarningCatagoryInfo = null;
		// Null and "" both return null at once, the same value as a parse failure, so callers
		// cannot tell the two apart.
		if (TextUtils.isEmpty(jsonData)) {
			return null;
		}
		try {
			// 解析
			JSONObject jsonObject = new JSONObject(jsonData);
			_mWarningCatagoryInfo = new WarningCatagoryInfo();
			// The keys "message", "retCode" and "data" are all required at the top level.
			_mWarningCatagoryInfo.message = jsonObject.getString("message");
			_mWarningCatagoryInfo.retCode = jsonObject.getInt("retCode");
			JSONArray dataArray = jsonObject.getJSONArray("data");
			// An empty array skips the loop and leaves the list empty.
			if (dataArray != null && dataArray.length() > 0) {
				int count = dataArray.length();
				for (int j = 0; j < count; j++) {
					JSONObject object = dataArray.getJSONObject(j);
					// 创建数据
					WarningCatagoryItem mWarningCatagoryItem = new WarningCatagoryItem();
					// All nine item keys must be present. One missing key in any entry throws, and
					// the entries parsed before it are lost.
					mWarningCatagoryItem.typeId = object.getString("typeId");
					mWarningCatagoryItem.categoryName = object
							.getString("categoryName");
					mWarningCatagoryItem.categoryId = object.getString("categoryId");
					mWarningCatagoryItem.name = object.getString("name");
					mWarningCatagoryItem.description = object
							.getString("description");
					mWarningCatagoryItem.createTime = object.getString("createTime");
					mWarningCatagoryItem.lastUpdate = object.getString("lastUpdate");
					mWarningCatagoryItem.status = object.getString("status");
					mWarningCatagoryItem.content = object.getString("content");

					//添加到列表
					_mWarningCatagoryInfo.warningCatagoryList.add(mWarningCatagoryItem);
				}
			}

		} catch (JSONException e) {
			// The partly filled object is replaced with null, so callers get either a full result
			// or null.
			e.printStackTrace();
			_mWarningCatagoryInfo = null;
		}
		return _mWarningCatagoryInfo;
	}
}
