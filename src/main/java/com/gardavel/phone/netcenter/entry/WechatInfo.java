/*
 * Parses a chat-account binding reply into a WechatInfo. The profile fields are read only when
 * retCode is 0. The two nested item types are plain holders that this parser never fills. The
 * parser returns null for empty input or any JSON error.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信信息
 *
 */
public class WechatInfo {

	public String id;
	/** 绑定id（接口返回后置空） */
	public String accessKey;
	/** appId */
	public String appId;
	/** 微信用户城市 */
	public String city;
	/** 微信用户头像 */
	public String headimgurl;
	/** 纯数字 ，查询用该id */
	public String userid;
	/** 微信用户昵称 */
	public String nickname;
	/** 微信openid ，解除绑定用 */
	public String openid;
	/** 绑定帐号 */
	public String phone;
	/** 微信用户所在省 */
	public String province;
	/** 微信用户性别 */
	public String sex;
	/** 个性签名（描述） */
	public String signature;
	/** 绑定序列号 */
	public String sn;
	/** 平台开发者id */
	public String unionid;
	public String message;
	public int retCode;
	
	
	/**
	 * Pairs a user id with an access key, as the field comments describe.
	 */
	public static class BindWechatItem{
		public String userId;// 用户id
		public String accessKey;// 授权码:从微信服务器获取后传给服务器的
	}
	
	/**
	 * Pairs a big-type id with a vehicle serial number.
	 */
	public static class UserDeviceItem{
		public String bigTypeId;// 大类型id
		public String gsmsn;//车辆的序列号
	}
	
	public static WechatInfo parseWechatInfoData(String data){
		WechatInfo _mWechatInfo = null;
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			// 解析
			JSONObject jsonObject = new JSONObject(data);
			_mWechatInfo = new WechatInfo();
			_mWechatInfo.message = jsonObject.getString("message");
			_mWechatInfo.retCode = jsonObject.getInt("retCode");
			// For any other retCode, for example 1, the returned object carries only message and
			// retCode, and every profile field stays null.
			if (_mWechatInfo.retCode == 0) {
				// When retCode is 0, the "data" object and all fourteen profile keys are required,
				// and one missing key makes the whole result null.
				JSONObject dataObject = jsonObject.getJSONObject("data");
				// 创建数据
				_mWechatInfo.accessKey = dataObject.getString("accessKey");
				_mWechatInfo.appId = dataObject.getString("appId");
				_mWechatInfo.city = dataObject.getString("city");
				_mWechatInfo.headimgurl = dataObject.getString("headimgurl");
				_mWechatInfo.id = dataObject.getString("id");
				_mWechatInfo.nickname = dataObject.getString("nickname");
				_mWechatInfo.openid = dataObject.getString("openid");
				_mWechatInfo.phone = dataObject.getString("phone");
				_mWechatInfo.province = dataObject.getString("province");
				_mWechatInfo.sex = dataObject.getString("sex");
				_mWechatInfo.signature = dataObject.getString("signature");
				_mWechatInfo.sn = dataObject.getString("sn");
				_mWechatInfo.unionid = dataObject.getString("unionid");
				_mWechatInfo.userid = dataObject.getString("userid");
			}
		} catch (JSONException e) {
			// Only the exception message is logged, at info level, and null is returned so callers
			// see the same value as for empty input.
			Log.i("WechatInfo", "e:"+e.getMessage());
			_mWechatInfo = null;
		}
		return _mWechatInfo;
	}
}
