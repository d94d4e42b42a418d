/*
 * Parses a JSON reply of nearby users into a message, a return code, a page string and a list of
 * items. Each item joins the entry's own lng, lat and distance with fields copied from its nested
 * userInfo object. parseContactsFriendsData returns null for empty input or on any JSONException,
 * so a caller gets either a fully parsed object or nothing.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AroundFriendsInfo
{
	public String message;
	public int retCode;
	public String page;
	public ArrayList<ContactsFriendItem> contactsFriendsList = new ArrayList<AroundFriendsInfo.ContactsFriendItem>();

	/**
	 * Returns null for a null or empty string. Every key read must be present, because getString,
	 * getInt and getJSONArray throw when a key is absent, and the catch turns that into null.
	 */
	public static AroundFriendsInfo parseContactsFriendsData(final String pVal)
	{
		if (TextUtils.isEmpty(pVal))
		{
			return null;
		}

		try
		{
			JSONObject json = new JSONObject(pVal);
			AroundFriendsInfo mcontactsFriendsInfo = new AroundFriendsInfo();
			mcontactsFriendsInfo.message = json.getString("message");
			mcontactsFriendsInfo.retCode = json.getInt("retCode");
			mcontactsFriendsInfo.page = json.getString("page");
			JSONArray array = json.getJSONArray("data");
			if (array != null && array.length() > 0)
			{
				// Items are added in data order, so the output keeps the input order apart from
				// skipped entries.
				for (int i = 0; i < array.length(); i++)
				{
					ContactsFriendItem mfriendItem = new ContactsFriendItem();
					JSONObject obj = array.getJSONObject(i);
					mfriendItem.lng = obj.getString("lng");
					mfriendItem.lat = obj.getString("lat");
					mfriendItem.distance = obj.getString("distance");
					mfriendItem.userInfo = obj.getString("userInfo");
					// Entries whose userInfo is null or reads as an empty string are skipped and never
					// added, so the list can be shorter than data.
					if (obj.isNull("userInfo") || mfriendItem.userInfo == null || mfriendItem.userInfo.equals(""))
					{
						continue;
					}
					// userInfo is read again, this time as a JSONObject. If it holds a non-object
					// value such as a plain string, this throws and the whole result is null.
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
	 * Plain item with public string fields; userInfo keeps the string form of the nested object as
	 * well as the fields copied out of it.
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
