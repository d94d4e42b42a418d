/*
 * ContentProvider over a local SQLite file in which the new-friend table is the only table any
 * method touches. query, insert, update and delete pass their arguments straight to SQLite, and
 * bulkInsert runs insert for each row inside one transaction. The inner DataBaseHelper creates the
 * file on the first database call, builds the new-friend and capital tables, and drops and
 * rebuilds both when the stored version is older.
 */
package com.gardavel.phone.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.gardavel.phone.RegisterActivity;

public class NewFriendsProvider extends ContentProvider{

	private final String TAG="NewFriendsProvider";

	private final boolean debug=RegisterActivity.debug;

	private DataBaseHelper mDbHelper;

	public static final String ID = "_id";
	public static final String AUTHORITY = "com.gardavel.phone.database.NewFriendsProvider";
	/**
	 * The URI holds only the authority with no path, and no method reads its uri argument, so any
	 * URI under this authority reaches the same table.
	 */
	public static final Uri NEW_FRIENDS_CONTENT_URI = Uri.parse("content://com.gardavel.phone.database.NewFriendsProvider");
	public static final String TABLE_NAME = "new_friends_database";

	//新车友增加表字段
	
	public static final String NEW_FRIEND_ID = "new_friend_id";//唯一ID
	
	public static final String NEW_FRIEND_RID = "new_friend_rid";//临时ID给用户加的ID
	
	public static final String NEW_FRIEND_BRANDPY = "new_friend_brandPy";//品牌的首字母
	
	public static final String NEW_FRIEND_SEX = "new_friend_sex";//性别
	
	public static final String NEW_FRIEND_HEAD_LOGO_URL = "new_friend_headLogoUrl";//头像
	
	public static final String NEW_FRIEND_STATUS = "new_friend_status";//好友状态。 
	
	public static final String NEW_FRIEND_NICKNAME = "new_friend_nickName";//车友昵称
	
	public static final String NEW_FRIEND_USERID = "new_friend_userId";//车友ID
	
	public static final String NEW_FRIEND_CARNAME = "new_friend_carName";//车标名
	
	public static final String NEW_FRIEND_SIGNATURE = "new_friend_signature";//备注
	
	public static final String NEW_FRIEND_CARIMAGE = "new_friend_carImage";//车的外观
	
	public static final String NEW_FRIEND_SELFINTRO = "new_friend_selfIntro";//自我介绍
	
	public static final String NEW_FRIEND_CITYNAME = "new_friend_cityName"; // 城市名
	
	public static final String NEW_FRIEND_PROVINCE = "new_friend_province"; // 省
	
	public static final String NEW_FRIEND_CITYID = "new_friend_cityId"; // 城市ID
	
	public static final String NEW_FRIEND_AGREE = "new_friend_agree"; // 同意
	
	
	//汉字首字母表及车牌号
	public static final String CAPITAL_TABLE = "_capital_table";
	
	public static final String CAPITAL_NAME = "_capital";
	
	public static final String CAPITAL_CARNO = "_car_no";
	
	
	@Override
	public int delete(Uri uri, String where, String[] args) {
		// Returns the count of deleted rows; a null where deletes every row of the table.
		int r = 0;
		r = mDbHelper.getWritableDatabase().delete(TABLE_NAME, where, args);
		return r;
	}


	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any URI.
		return null;
	}


	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID = 0;
		// SQLiteDatabase.insert returns -1 on failure, so a non-positive row id gives null; on
		// success the caller gets back its own uri, not a URI for the new row.
		rowID = mDbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		if (rowID <= 0) {
			return null;
		}
		return uri;
	}
	
	/** 批量插入
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Any exception from the batch is rethrown as an SQLException that names the uri but drops
		// the original cause.
		try {
			return insertDataForFiles(uri, values);
		} catch (Exception e) {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}
	
	/**
	 * Each row goes through insert, which uses the same writable database, so all rows share the
	 * transaction begun here. A row that fails to insert only makes insert return null and does
	 * not stop the batch. The return value is the number of values given, not the number stored.
	 */
	private int insertDataForFiles(Uri uri,ContentValues[] values){
		SQLiteDatabase db=mDbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			if(values!=null){
				for(int i=0;i<values.length;i++){
					insert(uri,values[i]);
				}
			}
			// Marking success before endTransaction commits the batch; if insert throws,
			// endTransaction in the finally block rolls back every row.
			db.setTransactionSuccessful();
        }finally{
        	db.endTransaction();
        }
        return values.length;
	}


	@Override
	public boolean onCreate() {
		// Building the helper opens nothing; the file is created or upgraded on the first
		// getReadableDatabase or getWritableDatabase call from a provider method.
		mDbHelper = new DataBaseHelper(getContext());
		return true;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// The cursor is returned open, and the caller must close it.
		c = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		return c;
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int r = 0;
		r = mDbHelper.getWritableDatabase().update(TABLE_NAME, values, selection, selectionArgs);
		return r;
	}

	
	/**
	 * Manages version 2 of the phone_new_friends file, a different file from the capital_db one
	 * that PrivinceCapitalDatabase handles.
	 */
	class DataBaseHelper extends SQLiteOpenHelper {
	
		private static final int DATABASE_VERSION = 2;
		private static final String DATABASE_NAME = "phone_new_friends";
		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			Log.i(TAG, "DataBaseHelper");
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file is new and creates both tables; this capital table shares
			// its column names with the one in PrivinceCapitalDBOper but lives in this file.
			Log.i(TAG, "onCreate");
			//新车友列表
			db.execSQL("CREATE TABLE "+TABLE_NAME+"("
					+ NEW_FRIEND_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "//唯一ID
					+ NEW_FRIEND_RID + " TEXT, "//临时ID给用户加的ID
					+ NEW_FRIEND_BRANDPY + " TEXT, "//品牌的首字母
					+ NEW_FRIEND_SEX + " TEXT, "//性别
					+ NEW_FRIEND_HEAD_LOGO_URL + " TEXT, "//头像
					+ NEW_FRIEND_STATUS + " TEXT, "//状态，包括我不想做朋友
					+ NEW_FRIEND_NICKNAME + " TEXT, "//车友昵称
					+ NEW_FRIEND_USERID + " TEXT, "//ID
					+ NEW_FRIEND_CARNAME + " TEXT, "//车标名
					+ NEW_FRIEND_SIGNATURE + " TEXT, "//备注
					+ NEW_FRIEND_CARIMAGE + " TEXT, "//车的外观
					+ NEW_FRIEND_SELFINTRO + " TEXT, "//自我介绍
					+ NEW_FRIEND_CITYNAME + " TEXT, "//城市名
					+ NEW_FRIEND_PROVINCE + " TEXT, "//省
					+ NEW_FRIEND_CITYID + " TEXT, "//城市ID
					+ NEW_FRIEND_AGREE + " TEXT DEFAULT '-1'"// 添加为朋友的同意状态，默认 -1，1 表示已同意
					+ ");");
			
			
			//汉字首字母及车牌号
			db.execSQL("CREATE TABLE "+CAPITAL_TABLE+"("
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "//唯一ID
					+ CAPITAL_NAME + " TEXT, "//省会名字
					+ CAPITAL_CARNO + " TEXT"//'该省车牌号首字母'
					+ ");");
			
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// onUpgrade is only called when the stored version is older, so oldVersion is below 2
			// and this branch runs each time; both tables are dropped with their rows and rebuilt
			// empty.
			if (DATABASE_VERSION != oldVersion) {
				db.execSQL("DROP TABLE IF EXISTS " +TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " +CAPITAL_TABLE);
				onCreate(db);
			}
			
		}
	}
}
