/*
 * Parses a city-list JSON reply into message, return code and one CityItem per element of the
 * top-level data array, each with five fields read as strings.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityInfo
{
	public String message;
	public int retCode;
	public ArrayList<CityItem> cityInfoList = new ArrayList<CityInfo.CityItem>();

	/**
	 * Returns null for empty input or when any key, including data, is missing. The data array is
	 * read whatever retCode holds.
	 */
	public static CityInfo parseCityInfoData(final String pVal)
	{
		if (TextUtils.isEmpty(pVal))
		{
			return null;
		}

		try
		{
			JSONObject json = new JSONObject(pVal);
			CityInfo mCity = new CityInfo();
			mCity.message = json.getString("message");
			mCity.retCode = json.getInt("retCode");
			JSONArray array = json.getJSONArray("data");
			if (array != null && array.length() > 0)
			{
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject obj = array.getJSONObject(i);
					CityItem mCityItem = new CityItem();
					// getString also accepts numbers and returns their text, so a numeric id such
					// as 8 becomes the string 8.
					mCityItem.id = obj.getString("id");
					mCityItem.province = obj.getString("province");
					mCityItem.carNum = obj.getString("carNum");
					mCityItem.shortName = obj.getString("shortName");
					mCityItem.city = obj.getString("city");

					mCity.cityInfoList.add(mCityItem);
				}
			}

			return mCity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	public static class CityItem
	{
		public String id;
		public String province;
		public String carNum;
		public String shortName;
		public String city;
		
//		{"id":8,"province":"440000","carNum":"粤B","shortName":"Y","city":"广东"}
	}
}
