/*
 * Parses an alarm-record JSON reply into a WarningRecordInfo in two stages. First each "data"
 * entry becomes a WarningRecordItem in response order. Then the "page" object fills a RecordPage
 * with counts, sizes and sort fields. Both stages run in one try block, so a failure in either
 * returns null instead of a partial result.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarningRecordInfo {
	public int retCode;
	public String message;
	public ArrayList<WarningRecordItem> WarningRecordList;
	/**
	 * Filled only by the second stage of parseWarningRecordData, after all items have been read.
	 */
	public RecordPage mRecordPage;

	/**
	 * 警报列表数据
	 *
	 */
	public static class WarningRecordItem {
		/** 记录ID */
		public String id;
		/** 序列号 */
		public String sn;
		/** 用户id */
		public String userId;
		/**
		 * 报警类型:
		 * 1.自定义报警（灰色时间段）
		 * 2.系统报警
		 */
		public String type;
		/** 位置 */
		public String address;
		/** 描述 */
		public String depict;
		/** 创建时间 */
		public String createTime;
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

	public WarningRecordInfo() {
		// Created in the constructor, so WarningRecordList is never null on a returned result.
		WarningRecordList = new ArrayList<WarningRecordInfo.WarningRecordItem>();
	}
	/**
	 * 解析车务通记录数据表
	 */
	public static WarningRecordInfo parseWarningRecordData(String jsonData){
		WarningRecordInfo _mWarningRecordInfo = null;
		if (TextUtils.isEmpty(jsonData)) {
			return null;
		}
		try {
			// 解析
			JSONObject jsonObject = new JSONObject(jsonData);
			_mWarningRecordInfo = new WarningRecordInfo();
			_mWarningRecordInfo.message = jsonObject.getString("message");
			_mWarningRecordInfo.retCode = jsonObject.getInt("retCode");
			JSONArray dataArray = jsonObject.getJSONArray("data");
			// An empty array skips the loop and leaves WarningRecordList empty, but parsing still
			// goes on to the page object.
			if (dataArray != null && dataArray.length() > 0) {
				int count = dataArray.length();
				for (int j = 0; j < count; j++) {
					JSONObject object = dataArray.getJSONObject(j);
					// 创建数据
					WarningRecordItem mWarningRecordItem = new WarningRecordItem();
					// All seven item keys are required. One missing key in any entry throws and
					// discards every entry read so far.
					mWarningRecordItem.id= object.getString("id");
					mWarningRecordItem.sn = object
							.getString("sn");
					mWarningRecordItem.userId = object.getString("userId");
					mWarningRecordItem.type = object.getString("type");
					mWarningRecordItem.address = object.getString("address");
					mWarningRecordItem.depict = object
							.getString("depict");
					mWarningRecordItem.createTime = object.getString("createTime");

					//添加到列表
					_mWarningRecordInfo.WarningRecordList.add(mWarningRecordItem);
				}
			}


			// The page object is read after the items, so a reply with valid items but no "page"
			// object still returns null.
			JSONObject pageObject = jsonObject.getJSONObject("page");
			_mWarningRecordInfo.mRecordPage = new RecordPage();
			_mWarningRecordInfo.mRecordPage.counts = pageObject.getString("counts");
			_mWarningRecordInfo.mRecordPage.pageSize = pageObject.getString("pageSize");
			_mWarningRecordInfo.mRecordPage.totalPage = pageObject.getString("totalPage");
			_mWarningRecordInfo.mRecordPage.curPage = pageObject.getString("curPage");
			_mWarningRecordInfo.mRecordPage.firstResult = pageObject.getString("firstResult");
			_mWarningRecordInfo.mRecordPage.lastResult = pageObject.getString("lastResult");
			_mWarningRecordInfo.mRecordPage.orderName = pageObject.getString("orderName");
			_mWarningRecordInfo.mRecordPage.orderType = pageObject.getString("orderType");
			_mWarningRecordInfo.mRecordPage.orderBy = pageObject.getString("orderBy");

		} catch (JSONException e) {
			// Any JSON failure replaces the result with null after printing the stack trace.
			e.printStackTrace();
			_mWarningRecordInfo = null;
		}
		return _mWarningRecordInfo;
	}
}
