/*
 * Process-wide singleton that reads and writes the capital table and a POI history table in the
 * capital_db file that PrivinceCapitalDatabase creates. Each synchronized method first calls
 * openDataBase, which reuses m_db while it is open and otherwise fetches a writable handle. The
 * query and delete methods close the handle when done, while the two insert-or-update methods
 * leave it open. Those two look up a row by capital name or POI title, update it if found and
 * insert a new row otherwise.
 */
package com.gardavel.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardavel.phone.netcenter.entry.PoiInfo;

import java.util.ArrayList;

public class PrivinceCapitalDBOper {
	
	/**
	 * Columns read back from the capital table; the static constants used here are set before any
	 * instance exists.
	 */
	private final String [] column={
			PrivinceCapitalDBOper.ID,
			PrivinceCapitalDBOper.CAPITAL_NAME,
			PrivinceCapitalDBOper.CAPITAL_CARNO};
	/**
	 * The Context from the first getInstance call is the one kept; contexts passed in later calls
	 * are ignored.
	 */
	private static PrivinceCapitalDBOper dbOper=null;
	private Context m_context=null;
	private PrivinceCapitalDatabase m_dbHelper=null;
	private SQLiteDatabase m_db=null;
	
	public static final String DB_NAME="capital_db";
	/**
	 * DB_VERSION is passed to the helper's constructor, so raising it makes
	 * PrivinceCapitalDatabase.onUpgrade run on the next open.
	 */
	public static int DB_VERSION = 2;
	
	/**
	 * These names match the capital table in NewFriendsProvider, but these tables live in the
	 * capital_db file.
	 */
	public static final String ID = "_id";
	public static final String CAPITAL_TABLE = "_capital_table";
	public static final String CAPITAL_NAME = "_capital";
	public static final String CAPITAL_CARNO = "_car_no";
	
	public static final String POI_HISTORY_TABLE = "_poi_history_table";
	public static final String POI_HISTORY_TITLE = "_poi_history_title";
	public static final String POI_HISTORY_ADDRESS = "_poi_history_address";
	public static final String POI_HISTORY_CITY = "_poi_history_city";
	
    /**
     * Columns read from POI history; the insert-or-update method takes _id from this list.
     */
    private final String [] poi_history_column={
			PrivinceCapitalDBOper.ID,
			PrivinceCapitalDBOper.POI_HISTORY_TITLE,
			PrivinceCapitalDBOper.POI_HISTORY_ADDRESS,
			PrivinceCapitalDBOper.POI_HISTORY_CITY
			};
	
	private PrivinceCapitalDBOper(Context context){
		this.m_context=context;
		// Building the helper opens nothing; the file is created on the first openDataBase call.
		m_dbHelper=new PrivinceCapitalDatabase(m_context, DB_NAME,null);
	}
	
	public static PrivinceCapitalDBOper getInstance(Context context){
		if(dbOper==null){
			dbOper=new PrivinceCapitalDBOper(context);
		}
		return dbOper;
	}
	
	public boolean isOpen(){
		// Returns false until openDataBase has run, and again after closeDataBase.
		if(m_dbHelper!=null&&m_db!=null){
			return m_db.isOpen();
		}
		return false;
	}
	
	public synchronized boolean openDataBase(){
		if(!isOpen()){
			// getWritableDatabase creates the file and runs onCreate or onUpgrade if needed; after
			// closeDataBase a fresh handle is fetched here.
			m_db=m_dbHelper.getWritableDatabase();
		}
		return isOpen();
	}
	
	public void closeDataBase(){
		if(m_db!=null&&m_db.isOpen()){
			m_db.close();
		}
	}
	public synchronized ArrayList<PrivinceCapital> queryAll(){
		ArrayList<PrivinceCapital> result=new ArrayList<PrivinceCapital>();
		if(openDataBase()){
			// No sort order is given, so rows come back in no set order.
			Cursor cursor=m_db.query(CAPITAL_TABLE,this.column,null,null,null,null,null);
			if(cursor!=null){
				// moveToNext from the start position lands on the first row, so an empty table
				// just gives an empty list.
				while(cursor.moveToNext()){
					PrivinceCapital provinceCapital=new PrivinceCapital();
					provinceCapital.id=cursor.getInt(cursor.getColumnIndex(ID));
					provinceCapital.capitalName=cursor.getString(cursor.getColumnIndex(CAPITAL_NAME));
					provinceCapital.carNo=cursor.getString(cursor.getColumnIndex(CAPITAL_CARNO));
					result.add(provinceCapital);
				}
			}
			if(cursor!=null){
				cursor.close();
			}
			closeDataBase();
		}
		return result;
	}
	
	public synchronized int insertBaiduPackInfo(PrivinceCapital privinceCapital){
		int result=-1;
		if(openDataBase()&&privinceCapital!=null){
			int id=-1;
			// Only the first row with this capitalName supplies the id, but the update below
			// changes every row with that name.
			Cursor cursor=m_db.query(CAPITAL_TABLE, this.column, CAPITAL_NAME+"=?", new String[]{privinceCapital.capitalName}, null, null, null);
			if(cursor.moveToNext()){
				id=cursor.getInt(cursor.getColumnIndex(ID));
			}
			System.out.println("insertBaiduPackInfo:"+id);
			ContentValues cv=new ContentValues();
			cv.put(CAPITAL_NAME, privinceCapital.capitalName);
			cv.put(CAPITAL_CARNO, privinceCapital.carNo);
			// On update the result is the number of rows changed; on insert it is the new row id,
			// or -1 on failure.
			if(id>=0){
				System.out.println("insertBaiduPackInfo update:"+cv);
				result=m_db.update(CAPITAL_TABLE, cv, CAPITAL_NAME+" = ?", new String[]{privinceCapital.capitalName});
			}else{
				System.out.println("insertBaiduPackInfo insert:"+cv);
				result=(int) m_db.insert(CAPITAL_TABLE, null, cv);
			}
		}
		return result;
	}
	
	public synchronized int deleteBaiduPackInfoByAreaId(String capitalName){
		int result=-1;
		if(openDataBase()){
			result=m_db.delete(CAPITAL_TABLE, CAPITAL_NAME+" = ?", new String[]{capitalName});
			closeDataBase();
		}
		return result;
	}
	
	public synchronized ArrayList<PoiInfo> queryAllPoiHistory(){
		ArrayList<PoiInfo> result=new ArrayList<PoiInfo>();
		if(openDataBase()){
			// Sorting by _id descending puts the most recently inserted entries first; an update
			// keeps a row's old _id and so its old place.
			Cursor cursor=m_db.query(POI_HISTORY_TABLE,this.poi_history_column,null,null,null,null,ID+" DESC");
			if(cursor!=null){
				while(cursor.moveToNext()){
					PoiInfo poiInfo=new PoiInfo();
					poiInfo.title=cursor.getString(cursor.getColumnIndex(POI_HISTORY_TITLE));
					poiInfo.address=cursor.getString(cursor.getColumnIndex(POI_HISTORY_ADDRESS));
					poiInfo.city=cursor.getString(cursor.getColumnIndex(POI_HISTORY_CITY));
					result.add(poiInfo);
				}
			}
			if(cursor!=null){
				cursor.close();
			}
			closeDataBase();
		}
		return result;
	}
	
	public synchronized int insertPoiHistoryInfo(PoiInfo poiInfo){
		int result=-1;
		if(openDataBase()&&poiInfo!=null){
			int id=-1;
			// A match on title alone decides between update and insert, so a new address or city
			// under an existing title overwrites that entry.
			Cursor cursor=m_db.query(POI_HISTORY_TABLE, this.poi_history_column, POI_HISTORY_TITLE+"=?", new String[]{poiInfo.title}, null, null, null);
			if(cursor.moveToNext()){
				id=cursor.getInt(cursor.getColumnIndex(ID));
			}
			System.out.println("insertPoiHistoryInfo:"+id);
			ContentValues cv=new ContentValues();
			cv.put(POI_HISTORY_TITLE, poiInfo.title);
			cv.put(POI_HISTORY_ADDRESS, poiInfo.address);
			cv.put(POI_HISTORY_CITY, poiInfo.city);
			if(id>=0){
				System.out.println("insertPoiHistoryInfo update:"+cv);
				// Only the one row with the found _id is updated, unlike the capital method, which
				// updates by name.
				result=m_db.update(POI_HISTORY_TABLE, cv, ID+" = "+id, null);
			}else{
				System.out.println("insertPoiHistoryInfo insert:"+cv);
				result=(int) m_db.insert(POI_HISTORY_TABLE, null, cv);
			}
		}
		return result;
	}
	
	public synchronized int deleteAllPoiHistory(){
		int result=-1;
		if(openDataBase()){
			// A null where clause deletes every history row; the result is the number of rows
			// deleted.
			result=m_db.delete(POI_HISTORY_TABLE, null, null);
			closeDataBase();
		}
		return result;
	}
}
