/*
 * Parses one friend-request JSON into a NewFriendInfo. The request id comes from the top level and
 * every profile field from the nested "requUserInfo" object. The parser returns null for empty
 * input or any JSON error.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新朋友请求
 *
 */
public class NewFriendInfo {
	/** 好友请求id: 用户同意好友请求时提交此id */
	public String rid;
	/** 拼音：用于字母排序 */
	public String brandPy;
	/** 0:隐藏性别 , 1:男性 , 2:女性 */
	public String sex;
	/**
	 * URL of the requester's avatar, read from "headLogoUrl".
	 */
	public String headLogoUrl;
	/** 1:禁言(默认) , 2:开放 */
	public String status;
	/** 昵称 */
	public String nickName;
	/** 用户id */
	public String userId;
	/** 车牌名 */
	public String carName;
	/** 心情 */
	public String signature;
	/** 车图片 */
	public String carImage;
	/** 自我介绍:暂时不做 */
	public String selfIntro;
	/** 故乡 */
	public String cityName;
	/** 省 */
	public String province;
	/** 城市id */
	public String cityId;
	
	/**
	 * The parser never sets this field, so a freshly parsed request always has agree == null.
	 */
	public String agree = null;
	
	/**
	 * 解析好友请求 JSON
	 */
	public static NewFriendInfo parseNewFriendInfoData(String data) {
		NewFriendInfo mNewFriendInfo = null;
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			// 解析
			JSONObject jsonObject = new JSONObject(data);
			// 创建数据
			mNewFriendInfo = new NewFriendInfo();
			mNewFriendInfo.rid = jsonObject.getString("rid");
			// A missing "requUserInfo" object, or any one of the thirteen profile keys below,
			// throws JSONException and the whole result becomes null.
			JSONObject userObject = jsonObject.getJSONObject("requUserInfo");
			mNewFriendInfo.brandPy = userObject.getString("brandPy");
			mNewFriendInfo.sex = userObject.getString("sex");
			mNewFriendInfo.headLogoUrl = userObject.getString("headLogoUrl");
			mNewFriendInfo.status = userObject.getString("status");
			mNewFriendInfo.nickName = userObject.getString("nickName");
			mNewFriendInfo.userId = userObject.getString("userId");
			mNewFriendInfo.carName = userObject.getString("carName");
			mNewFriendInfo.signature = userObject.getString("signature");
			mNewFriendInfo.carImage = userObject.getString("carImage");
			mNewFriendInfo.selfIntro = userObject.getString("selfIntro");
			mNewFriendInfo.cityName = userObject.getString("cityName");
			mNewFriendInfo.province = userObject.getString("province");
			mNewFriendInfo.cityId = userObject.getString("cityId");

		} catch (JSONException e) {
			e.printStackTrace();
			// Even after rid has been read, a failure discards the object instead of returning a
			// partial request.
			mNewFriendInfo = null;
		}
		return mNewFriendInfo;
	}
}
