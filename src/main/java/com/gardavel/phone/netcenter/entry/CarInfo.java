/*
 * Parses a car-list JSON reply: message and return code at the top, then each entry of
 * data.carinfoList becomes a CarItem with six string fields.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInfo {

	public String message;
	public int retCode;
	public ArrayList<CarItem> carinfoList = new ArrayList<CarItem>();

	/**
	 * Unlike the bind parsers, this reads data whatever retCode holds. A reply without a data
	 * object or carinfoList throws internally and returns null, as does empty input.
	 */
	public static CarInfo parseCarInfoData(final String pVal)
	{
		if (TextUtils.isEmpty(pVal))
		{
			return null;
		}

		try
		{
			JSONObject json = new JSONObject(pVal);
			CarInfo mCarinfo = new CarInfo();
			mCarinfo.message = json.getString("message");
			mCarinfo.retCode = json.getInt("retCode");
			JSONObject data = json.getJSONObject("data");
			JSONArray array = data.getJSONArray("carinfoList");
			// An empty carinfoList still returns the object, with its list empty.
			if (array != null && array.length() > 0)
			{
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject obj = array.getJSONObject(i);
					CarItem mCarItem = new CarItem();
					mCarItem.carId = obj.getString("carId");
					mCarItem.carName = obj.getString("carName");
					mCarItem.carFactory = obj.getString("carFactory");
					mCarItem.carBrand = obj.getString("carBrand");
					mCarItem.carType = obj.getString("carType");
					mCarItem.typeId = obj.getString("typeId");

					mCarinfo.carinfoList.add(mCarItem);
				}
			}

			return mCarinfo;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Field names match the JSON keys read in the parser one for one.
	 */
	public static class CarItem
	{	
		public String carId;
		public String carName;
		public String carFactory;
		public String carBrand;
		public String carType;
		public String typeId;

//		{"carinfoList":[{"carId":"","carName":"","carFactory":"","carBrand":"","carType":"","typeId":""}]}
	}
}
