/*
 * Keeps a local SQLite table of city codes per provider, answers lookups from it, and refreshes it
 * from a server list. A single shared instance owns one helper and one cached database handle.
 * Most methods open the handle through openDataBase, run one query or write and close it again.
 * Each city lookup also starts an asynchronous server request until one response has been applied;
 * after that hasUpdate stays true for the life of the instance.
 */
package com.gardavel.phone.listviewpinned;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZCCityCodeDBOper {

	public static final String DB_NAME = "zc_citycode_db";
	public static final String TABLE_NAME = "_citycode_table"; // 表名

	public static final String ID = "_id";// 数据库索引column名
	public static final String OFFER = "_offer";// 供应商column名
	public static final String CITYNAME = "_cityname";// 城市名column名
	public static final String CITYCODE = "_citycode"; // 城市Code column名

	public static final String OFFER_ZHANGCHENG = "zhangcheng"; // 供应商
	public static final String OFFER_GAODE = "gaode"; // 供应商
	
	/**
	 * Read by the helper's constructor; raising it makes the helper drop the table and rebuild it
	 * from the bundled asset on the next open.
	 */
	public static int DB_VERSION = 2;// 数据库版本
	
	// 缓存数据库对象
	private SQLiteDatabase m_db;
	private ZCCityCodeDatabase m_dbHelper;
	private Context m_context;
	
	/**
	 * Becomes true only after a server response has been fully parsed; until then every city
	 * lookup issues another request.
	 */
	private boolean hasUpdate;
	
	private static ZCCityCodeDBOper dbOper = null;
	
	private ZCCityCodeDBOper(Context context) {
		m_context = context;
		m_dbHelper = new ZCCityCodeDatabase(m_context, DB_NAME, null);
	}

	/**
	 * The first caller's context is the one kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static ZCCityCodeDBOper getInstance(Context context) {
		if (dbOper == null) {
			dbOper = new ZCCityCodeDBOper(context);
		}
		return dbOper;
	}

	public boolean isOpen() {
		if (m_dbHelper == null || m_db == null)
			return false;
		return m_db.isOpen();
	}

	/**
	 * 打开数据库，注意提前关闭
	 */
	public synchronized boolean openDataBase() {
		if (!isOpen()) {
			// The first open may create or upgrade the database through the helper's onCreate or
			// onUpgrade.
			m_db = m_dbHelper.getWritableDatabase();
		}
		return isOpen();
	}

	/**
	 * 关闭数据库
	 */
	public void closeDataBase() {
		if (m_db != null && m_db.isOpen()) {
			m_db.close();
		}

	}

	// 查询使用的列
	private final String column[] = new String[] { ID, OFFER, CITYNAME,
			CITYCODE };

	/**
	 * Strips every "市" from the name, so "北京市" is looked up as "北京", and returns the first row
	 * with that name from any provider. When nothing matches or the database cannot be opened, a
	 * freshly constructed ZCCityCode is returned rather than null.
	 */
	public ZCCityCode queryZCCityCodeByCity(String cityname) {
		
		cityname = cityname.replaceAll("市", "");
		
		ZCCityCode info = new ZCCityCode();
		if (openDataBase()) {
			Cursor cursor = null;
			cursor = m_db.query(TABLE_NAME, column, "_cityname=?",
					new String[] { cityname }, null, null, null);
			if(cursor != null){
				if(cursor.moveToNext()){
					info = new ZCCityCode();
					info.id = cursor.getInt(cursor.getColumnIndex(ID));
					info.cityCode = cursor.getString(cursor
							.getColumnIndex(CITYCODE));
					info.cityName = cursor.getString(cursor
							.getColumnIndex(CITYNAME));
					info.offer = cursor.getString(cursor.getColumnIndex(OFFER));
				}
				cursor.close();
			}
			closeDataBase();
		}
		
		// Runs after the local row is read, so this call returns the current table contents and
		// the refresh only affects later lookups.
		if(!hasUpdate)
			updateCityCode();
		
		return info;
	}
	
	/**
	 * Same as the one-argument lookup, but the provider column must also equal offer, e.g.
	 * OFFER_GAODE.
	 */
	public ZCCityCode queryZCCityCodeByCity(String cityname, String offer) {
		
		cityname = cityname.replaceAll("市", "");
		
		ZCCityCode info = new ZCCityCode();
		if (openDataBase()) {
			Cursor cursor = null;
			cursor = m_db.query(TABLE_NAME, column, "_cityname=? and _offer=?",
					new String[] { cityname, offer }, null, null, null);
			if(cursor != null){
				if(cursor.moveToNext()){
					info = new ZCCityCode();
					info.id = cursor.getInt(cursor.getColumnIndex(ID));
					info.cityCode = cursor.getString(cursor
							.getColumnIndex(CITYCODE));
					info.cityName = cursor.getString(cursor
							.getColumnIndex(CITYNAME));
					info.offer = cursor.getString(cursor.getColumnIndex(OFFER));
				}
				cursor.close();
			}
			closeDataBase();
		}
		
		if(!hasUpdate)
			updateCityCode();
		
		return info;
	}

	/**
	 * The answer arrives in a callback. Local rows are replaced by the server list only when
	 * retCode is 0 and the data array is non-empty, with every entry complete.
	 */
	private void updateCityCode() {
		// 每次更新本地数据库的数据 以服务器数据为准
		HttpNetWorkCenter.getInstance().zhangChenGetSupportCity(new HttpNetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				// A null body, a non-zero retCode or an empty array leaves the table untouched.
				try {
					if (data != null) {
						JSONObject obj = new JSONObject(new String(data));
						int retCode = obj.getInt("retCode");
						if (retCode == 0) {
							JSONArray dataObj = obj.getJSONArray("data");
							if (dataObj != null && dataObj.length() > 0) {
								
								// Every entry is read first, so an entry missing a field leaves
								// the table and the flag as they were.
								ArrayList<ZCCityCode> list = new ArrayList<ZCCityCode>();
								for (int i = 0; i < dataObj.length(); i++) {
									JSONObject temp = dataObj.getJSONObject(i);
									ZCCityCode code = new ZCCityCode();
									code.cityName = temp.getString("cityName");
									code.cityCode = temp.getString("cityCode");
									code.offer = temp.getString("res_belong");
									
									list.add(code);
								}
								
								// Set before the table is rewritten, so later lookups stop
								// requesting refreshes.
								hasUpdate = true;
								
								// Old rows from every provider are removed before the server list
								// is inserted, so a provider absent from the response loses its
								// rows.
								deleteAll();
								for (ZCCityCode code : list) {
									insertZCCityCode(code);
								}
								
							}
						}
					}
				} catch (JSONException e) {
					// Every JSON read happens before hasUpdate is set, so a parse failure leaves
					// the flag false and the next lookup tries again.
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * 查找所有的ZCCityCode信息
	 * 
	 * @return ArrayList<ZCCityCode>
	 */
	public synchronized ArrayList<ZCCityCode> queryAllZCCityCode() {
		// Returns an empty list, never null, when the database cannot be opened or the table is
		// empty.
		ArrayList<ZCCityCode> list = new ArrayList<ZCCityCode>();
		if (openDataBase()) {
			Cursor cursor = null;
			cursor = m_db.query(TABLE_NAME, column, null, null, null, null,
					null);
			parseZCCityCodeInfo(cursor, list);
			if (cursor != null) {
				cursor.close();
			}
			closeDataBase();
		}
		return list;
	}

	public synchronized ArrayList<ZCCityCode> queryAllZCCityCode(String offer) {
		ArrayList<ZCCityCode> list = new ArrayList<ZCCityCode>();
		if (openDataBase()) {
			Cursor cursor = null;
			cursor = m_db.query(TABLE_NAME, column, OFFER + "=?",
					new String[] { offer }, null, null, null);
			parseZCCityCodeInfo(cursor, list);
			if (cursor != null) {
				cursor.close();
			}
			closeDataBase();
		}
		return list;
	}

	/**
	 * 解析列表ZCCityCode
	 * 
	 * @param cursor
	 * @param datas
	 */
	private void parseZCCityCodeInfo(Cursor cursor, ArrayList<ZCCityCode> datas) {

		// Rows are appended in cursor order; a null cursor or list adds nothing.
		if (null == cursor || datas == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ZCCityCode info = new ZCCityCode();
			info.id = cursor.getInt(cursor.getColumnIndex(ID));
			info.cityCode = cursor.getString(cursor.getColumnIndex(CITYCODE));
			info.cityName = cursor.getString(cursor.getColumnIndex(CITYNAME));
			info.offer = cursor.getString(cursor.getColumnIndex(OFFER));
			datas.add(info);
		}

		cursor.close();
	}

	/**
	 * 插入ZCCityCode到缓存中
	 * 
	 * @param info
	 */
	public synchronized int insertZCCityCode(ZCCityCode info) {
		// Returns the new row id cast to int, or -1 when the database cannot be opened, info is
		// null or the insert fails. The database is left open, so the next openDataBase call
		// reuses the same handle.
		int result = -1;
		if (openDataBase()) {
			if (m_db != null) {
				if (info != null) {
					ContentValues values = new ContentValues();
					values.put(CITYCODE, info.cityCode);
					values.put(CITYNAME, info.cityName);
					values.put(OFFER, info.offer);
					result = (int) m_db.insert(TABLE_NAME, null, values);
				}
			}
		}
		return result;
	}

	/**
	 * 根据id修改数据
	 * 
	 * @param id
	 * @param cityCode
	 * @param cityName
	 */
	public synchronized int updataZCCityCode(int id, String cityCode,
			String cityName) {
		// Only code and name change; the provider column keeps its value. The result is the number
		// of rows updated, 0 when no row has that id, or -1 if the database could not be opened.
		int result = -1;
		if (openDataBase()) {
			ContentValues values = new ContentValues();
			values.put(CITYCODE, cityCode);
			values.put(CITYNAME, cityName);
			result = 0;
			if (values.size() > 0) {
				result = m_db.update(TABLE_NAME, values, ID + " = " + id, null);
			}
			closeDataBase();
		}
		return result;
	}

	/**
	 * 根据id删除单条数据
	 * 
	 * @param id
	 */
	public synchronized int deleteByID(int id) {
		// Returns how many rows were removed, 0 for an unknown id, or -1 if the database could not
		// be opened.
		int result = -1;
		if (openDataBase()) {
			result = m_db.delete(TABLE_NAME, ID + " = " + id, null);
			closeDataBase();
		}
		return result;
	}

	public synchronized int deleteAll() {
		int result = -1;
		if (openDataBase()) {
			// Clears rows of every provider, including those seeded from the asset file.
			result = m_db.delete(TABLE_NAME, null, null);
			closeDataBase();
		}
		return result;
	}

}
