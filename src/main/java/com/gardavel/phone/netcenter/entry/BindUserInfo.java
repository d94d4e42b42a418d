/*
 * Parses a bind reply into message, return code and, only when retCode is 0, one item holding
 * userId, password and mobile read from the data object.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUserInfo
{
	public String message;
	public int retCode;
	public ArrayList<BindUserItem> bindUserInfoList = new ArrayList<BindUserInfo.BindUserItem>();

	/**
	 * Returns null on empty input or any JSONException. For a non-zero retCode the data object is
	 * not read, so the list stays empty.
	 */
	public static BindUserInfo parseBindUserInfoData(final String pVal)
	{
		if (TextUtils.isEmpty(pVal))
		{
			return null;
		}

		try
		{
			JSONObject json = new JSONObject(pVal);
			BindUserInfo mBindUserInfo = new BindUserInfo();
			mBindUserInfo.message = json.getString("message");
			mBindUserInfo.retCode = json.getInt("retCode");
			if (mBindUserInfo.retCode == 0)
			{
				JSONObject obj = json.getJSONObject("data");
				BindUserItem mBindUserItem = new BindUserItem();
				mBindUserItem.userId = obj.getString("userId");
				// The JSON key here is passWord, with a capital W.
				mBindUserItem.password = obj.getString("passWord");
				mBindUserItem.mobile = obj.getString("mobile");

				mBindUserInfo.bindUserInfoList.add(mBindUserItem);
				
			}

			return mBindUserInfo;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static class BindUserItem
	{
		public String userName;
		public String userId;
		public String password;
		public String imsi;
		public String mobile;
	}
}
