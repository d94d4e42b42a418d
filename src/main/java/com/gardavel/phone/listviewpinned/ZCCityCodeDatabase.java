/*
 * Creates the city-code table and seeds it from a JSON asset bundled with the app.
 * SQLiteOpenHelper calls onCreate on first open and onUpgrade when ZCCityCodeDBOper.DB_VERSION
 * exceeds the stored version. The upgrade drops the table and reruns onCreate, so rows from a
 * server refresh are replaced by the asset data.
 */
package com.gardavel.phone.listviewpinned;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZCCityCodeDatabase extends SQLiteOpenHelper {

	public static  int m_refNums = 0;
	public Context context;

	public ZCCityCodeDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory) {
		// 版本号
		super(context, name, factory, ZCCityCodeDBOper.DB_VERSION);
		this.context = context;
	}

	/**
	 * 创建数据库的时候调用这个方法
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out, as
		// getValues does.
		String sql = "CREATE TABLE IF NOT EXISTS " + ZCCityCodeDBOper.TABLE_NAME +
				" (" +
				ZCCityCodeDBOper.ID + " INTEGER PRIMARY KEY," +
				ZCCityCodeDBOper.OFFER + " TEXT," +
				ZCCityCodeDBOper.CITYCODE + " TEXT," +
				ZCCityCodeDBOper.CITYNAME + " TEXT)";
		
		// 创建数据库
		db.execSQL(sql);
		
		insertDefaultData(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + ZCCityCodeDBOper.TABLE_NAME);
		onCreate(db);
	}

	private void insertDefaultData(SQLiteDatabase db) {
		
		// The asset is read as {"retCode":0,"data":{"zhangcheng":[...],"gaode":[...]}} with
		// cityName and cityCode in each entry; the provider column is taken from the array's key,
		// not from the entry.
		String cityInfo = getFromAssets(context, "citycode.txt");
		
		try{
			JSONObject obj = new JSONObject(cityInfo);
			int retCode = obj.getInt("retCode");
			if (retCode == 0) {
				JSONObject dataObj = obj.getJSONObject("data");
				if(dataObj != null){
					JSONArray zhangcheng = dataObj.getJSONArray(ZCCityCodeDBOper.OFFER_ZHANGCHENG);
					// The gaode array is only read when the zhangcheng array is non-empty.
					if(zhangcheng.length() > 0){
						for (int i = 0; i < zhangcheng.length(); i++) {
							JSONObject temp = zhangcheng.getJSONObject(i);
							ZCCityCode code = new ZCCityCode();
							code.cityName = temp.getString("cityName");
							code.cityCode = temp.getString("cityCode");
							code.offer = ZCCityCodeDBOper.OFFER_ZHANGCHENG;
							
							db.insert(ZCCityCodeDBOper.TABLE_NAME, null, getValues(code.offer, code.cityCode, code.cityName));
						}

						JSONArray gaode = dataObj.getJSONArray(ZCCityCodeDBOper.OFFER_GAODE);
						for (int i = 0; i < gaode.length(); i++) {
							JSONObject temp = gaode.getJSONObject(i);
							ZCCityCode code = new ZCCityCode();
							code.cityName = temp.getString("cityName");
							code.cityCode = temp.getString("cityCode");
							code.offer = ZCCityCodeDBOper.OFFER_GAODE;
							
							db.insert(ZCCityCodeDBOper.TABLE_NAME, null, getValues(code.offer, code.cityCode, code.cityName));
							
						}
						
					}
					
				}
			}
		}catch(JSONException e){
			// A malformed entry stops seeding at that point; rows inserted before it stay, because
			// the exception is caught and onCreate returns normally.
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the file's lines with no separator between them, and returns null if the asset cannot
	 * be opened or read.
	 */
	public String getFromAssets(Context context, String fileName) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
			bufReader.close();
			inputReader.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			try{
				return null;
			}catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Fills the three data columns of one row; _id is left out for SQLite to assign.
	 */
	private ContentValues getValues(String offer, String cityCode, String cityName) {
		ContentValues values = new ContentValues();
		values.put(ZCCityCodeDBOper.OFFER, offer);
		values.put(ZCCityCodeDBOper.CITYCODE, cityCode);
		values.put(ZCCityCodeDBOper.CITYNAME, cityName);
		return values;
	}

}
