/*
 * Parses a friend-list JSON reply into message, return code, page and one FriendItem per element
 * of data, with thirteen profile fields read straight from each element.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsInfo
{
	public String message;
	public int retCode;
	public String page;
	public ArrayList<FriendItem> friendsList = new ArrayList<FriendsInfo.FriendItem>();

	/**
	 * Returns null on empty input or any JSONException. One element missing any key discards the
	 * whole list, not just that element.
	 */
	public static FriendsInfo parseFriendsInfoData(final String pVal)
	{
		if (TextUtils.isEmpty(pVal))
		{
			return null;
		}

		try
		{
			JSONObject json = new JSONObject(pVal);
			FriendsInfo mFriendsInfo = new FriendsInfo();
			mFriendsInfo.message = json.getString("message");
			mFriendsInfo.retCode = json.getInt("retCode");
			mFriendsInfo.page = json.getString("page");
			JSONArray array = json.getJSONArray("data");
			if (array != null && array.length() > 0)
			{
				for (int i = 0; i < array.length(); i++)
				{
					// Unlike the contacts parsers, each element is read flat, without a nested
					// userInfo object and without skipping any entry.
					JSONObject obj = array.getJSONObject(i);
					FriendItem mfriendItem = new FriendItem();
					mfriendItem.userId = obj.getString("userId");
					mfriendItem.nickName = obj.getString("nickName");
					mfriendItem.sex = obj.getString("sex");
					mfriendItem.signature = obj.getString("signature");
					mfriendItem.carName = obj.getString("carName");
					mfriendItem.carImage = obj.getString("carImage");
					mfriendItem.brandPy = obj.getString("brandPy");
					mfriendItem.selfIntro = obj.getString("selfIntro");
					mfriendItem.cityName = obj.getString("cityName");
					mfriendItem.province = obj.getString("province");
					mfriendItem.cityId = obj.getString("cityId");
					mfriendItem.headLogoUrl = obj.getString("headLogoUrl");
					mfriendItem.status = obj.getString("status");

					mFriendsInfo.friendsList.add(mfriendItem);
				}
			}

			// An empty data array still returns the object, with friendsList empty.
			return mFriendsInfo;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Fields match the JSON keys one for one.
	 */
	public static class FriendItem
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
	}
}
