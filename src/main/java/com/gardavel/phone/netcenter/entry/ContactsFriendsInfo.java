/*
 * Parses a contacts-friends JSON reply into message, return code, page and a list of items. It
 * reads the same keys as the nearby-user parser, combining each entry's lng, lat and distance with
 * fields from its nested userInfo object.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFriendsInfo
{
	public String message;
	public int retCode;
	public String page;
	public ArrayList<ContactsFriendItem> contactsFriendsList = new ArrayList<ContactsFriendsInfo.ContactsFriendItem>();

	/**
	 * Returns null on empty input or on any JSONException, including a missing key; otherwise it
	 * returns the object, even when data is empty.
	 */
	public static ContactsFriendsInfo parseContactsFriendsData(final String pVal)
	{
		if (TextUtils.isEmpty(pVal))
		{
			return null;
		}

		try
		{
			JSONObject json = new JSONObject(pVal);
			ContactsFriendsInfo mcontactsFriendsInfo = new ContactsFriendsInfo();
			mcontactsFriendsInfo.message = json.getString("message");
			mcontactsFriendsInfo.retCode = json.getInt("retCode");
			mcontactsFriendsInfo.page = json.getString("page");
			JSONArray array = json.getJSONArray("data");
			if (array != null && array.length() > 0)
			{
				for (int i = 0; i < array.length(); i++)
				{
					ContactsFriendItem mfriendItem = new ContactsFriendItem();
					JSONObject obj = array.getJSONObject(i);
					mfriendItem.lng = obj.getString("lng");
					mfriendItem.lat = obj.getString("lat");
					mfriendItem.distance = obj.getString("distance");
					mfriendItem.userInfo = obj.getString("userInfo");
					// Entries whose userInfo is JSON null or reads as an empty string are skipped,
					// so the list can be shorter than data, and the position fields already read
					// for that entry are dropped.
					if(obj.isNull("userInfo") || mfriendItem.userInfo == null || mfriendItem.userInfo.equals("")){
						continue;
					}
					// Reading userInfo as an object throws for any other non-object value, which
					// aborts the whole parse.
					JSONObject info = obj.getJSONObject("userInfo");
					mfriendItem.userId = info.getString("userId");
					mfriendItem.nickName = info.getString("nickName");
					mfriendItem.sex = info.getString("sex");
					mfriendItem.signature = info.getString("signature");
					mfriendItem.carName = info.getString("carName");
					mfriendItem.carImage = info.getString("carImage");
					mfriendItem.brandPy = info.getString("brandPy");
					mfriendItem.selfIntro = info.getString("selfIntro");
					mfriendItem.cityName = info.getString("cityName");
					mfriendItem.province = info.getString("province");
					mfriendItem.cityId = info.getString("cityId");
					mfriendItem.headLogoUrl = info.getString("headLogoUrl");
					mfriendItem.status = info.getString("status");
					
					mcontactsFriendsInfo.contactsFriendsList.add(mfriendItem);
				}
			}

			return mcontactsFriendsInfo;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * userInfo keeps the string form of the nested object alongside the fields copied out of it.
	 */
	public static class ContactsFriendItem
	{
		public String userId;
		public String nickName;
		public String sex;
		public String signature;
		public String carName;
		public String carImage;
		public String brandPy;
		public String selfIntro;
		public String cityName;
		public String province;
		public String cityId;
		public String headLogoUrl;
		public String status;
		
		public String distance;

		public String lng;
		public String lat;
		public String userInfo;
	}
}
