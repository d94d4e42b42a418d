/*
 * SQLiteOpenHelper for the capital_db file that PrivinceCapitalDBOper uses. On creation it builds
 * the capital and POI history tables and fills the capital table from a JSON array in the
 * capital.txt asset. On upgrade it moves each table through a renamed temporary table into a
 * freshly created one with the same columns, keeping every row and _id.
 */
package com.gardavel.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivinceCapitalDatabase extends SQLiteOpenHelper {
	public static int m_refNums=0;
	public Context context;
	public PrivinceCapitalDatabase(Context context,String name,
			SQLiteDatabase.CursorFactory factory) {
		// The version comes from PrivinceCapitalDBOper.DB_VERSION, so both classes share one
		// version number.
		super(context, name, factory, PrivinceCapitalDBOper.DB_VERSION);
		this.context=context;
	}

	/**
	 * SQLiteOpenHelper runs onCreate inside a transaction, so the default rows are committed
	 * together with the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "+PrivinceCapitalDBOper.CAPITAL_TABLE
				+" ("
				+PrivinceCapitalDBOper.ID+" INTEGER PRIMARY KEY,"
				+PrivinceCapitalDBOper.CAPITAL_NAME+" TEXT,"
				+PrivinceCapitalDBOper.CAPITAL_CARNO+" TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+PrivinceCapitalDBOper.POI_HISTORY_TABLE
				+" ("
				+PrivinceCapitalDBOper.ID+" INTEGER PRIMARY KEY,"
				+PrivinceCapitalDBOper.POI_HISTORY_TITLE+" TEXT,"
				+PrivinceCapitalDBOper.POI_HISTORY_ADDRESS+" TEXT,"
				+PrivinceCapitalDBOper.POI_HISTORY_CITY+" TEXT)");
		insertDefaultData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//版本1到版本2
		db.execSQL("ALTER TABLE "+PrivinceCapitalDBOper.CAPITAL_TABLE+" RENAME TO _temp_"+PrivinceCapitalDBOper.CAPITAL_TABLE);
		// Renaming first frees the table name, so CREATE IF NOT EXISTS here makes a new table
		// instead of finding the old one.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+PrivinceCapitalDBOper.CAPITAL_TABLE
				+" ("
				+PrivinceCapitalDBOper.ID+" INTEGER PRIMARY KEY,"
				+PrivinceCapitalDBOper.CAPITAL_NAME+" TEXT,"
				+PrivinceCapitalDBOper.CAPITAL_CARNO+" TEXT)");
		// INSERT ... SELECT copies columns by position, so the new table must list the same three
		// columns in this order.
		db.execSQL("INSERT INTO "+PrivinceCapitalDBOper.CAPITAL_TABLE+" SELECT "
				+PrivinceCapitalDBOper.ID+","
				+PrivinceCapitalDBOper.CAPITAL_NAME+","
				+PrivinceCapitalDBOper.CAPITAL_CARNO+" FROM _temp_"+PrivinceCapitalDBOper.CAPITAL_TABLE);
		db.execSQL("DROP TABLE IF EXISTS _temp_"+PrivinceCapitalDBOper.CAPITAL_TABLE);
		
		// The same rename, recreate, copy and drop sequence is applied to the POI history table.
		db.execSQL("ALTER TABLE "+PrivinceCapitalDBOper.POI_HISTORY_TABLE+" RENAME TO _temp_"+PrivinceCapitalDBOper.POI_HISTORY_TABLE);
		db.execSQL("CREATE TABLE IF NOT EXISTS "+PrivinceCapitalDBOper.POI_HISTORY_TABLE
				+" ("
				+PrivinceCapitalDBOper.ID+" INTEGER PRIMARY KEY,"
				+PrivinceCapitalDBOper.POI_HISTORY_TITLE+" TEXT,"
				+PrivinceCapitalDBOper.POI_HISTORY_ADDRESS+" TEXT,"
				+PrivinceCapitalDBOper.POI_HISTORY_CITY+" TEXT)");
		db.execSQL("INSERT INTO "+PrivinceCapitalDBOper.POI_HISTORY_TABLE+" SELECT "
				+PrivinceCapitalDBOper.ID+","
				+PrivinceCapitalDBOper.POI_HISTORY_TITLE+","
				+PrivinceCapitalDBOper.POI_HISTORY_ADDRESS+","
				+PrivinceCapitalDBOper.POI_HISTORY_CITY+" FROM _temp_"+PrivinceCapitalDBOper.POI_HISTORY_TABLE);
		db.execSQL("DROP TABLE IF EXISTS _temp_"+PrivinceCapitalDBOper.POI_HISTORY_TABLE);
	}
	
	private void insertDefaultData(SQLiteDatabase db){
		String capitalStr=getFromAssets(context, "capital.txt");
		try {
			JSONArray array=new JSONArray(capitalStr);
			// Each element needs both keys "capital" and "c"; a missing key throws JSONException,
			// which ends the loop, so later elements are skipped while rows already inserted stay.
			for(int i=0;i<array.length();i++){
				JSONObject jsonObject =array.getJSONObject(i);
				String capital=jsonObject.getString("capital");
				String c=jsonObject.getString("c");
				db.insert(PrivinceCapitalDBOper.CAPITAL_TABLE, null, getValuesBaiduCitys(capital, c));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	  /**
	   * Reads the whole asset, joining lines with no separator because readLine drops line breaks,
	   * and returns null if the asset cannot be opened or read.
	   */
	  public String getFromAssets(Context context,String fileName){
           try {
               InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName)); 
               BufferedReader bufReader = new BufferedReader(inputReader);
               String line="";
               String result="";
               while((line = bufReader.readLine()) != null)
                   result += line;
               bufReader.close();
               inputReader.close();
               return result;
              }  catch (Exception e) {
                   e.printStackTrace();
               }
			return null;
       }
	
	/**
	 * Maps one JSON element to a capital-table row; _id is left out so SQLite assigns it.
	 */
	private ContentValues getValuesBaiduCitys(String capital, String c) {
		ContentValues cv=new ContentValues();
		cv.put(PrivinceCapitalDBOper.CAPITAL_NAME, capital);
		cv.put(PrivinceCapitalDBOper.CAPITAL_CARNO, c);
		return cv;
	}
}
