/*
 * Stores warnings and their photos in SQLite and serves both tables through one ContentProvider.
 * Every query, insert, update and delete picks its table the same way: a URI matching the
 * registered photo path goes to the photo table, and any other URI, including the bare authority,
 * goes to the warning table. The nested helper creates both tables the first time a database is
 * opened. bulkInsert wraps repeated insert calls in one transaction. Photos are tied to warnings
 * only by a shared data-id text column, with no foreign key.
 */
package com.gardavel.phone.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.gardavel.phone.RegisterActivity;

public class WarningProvider extends ContentProvider {

    private final String TAG = "WarningProvider";
    private final boolean debug = RegisterActivity.debug;

    public static final String AUTHORITY = "com.gardavel.phone.database.WarningProvider";
    /**
     * The bare authority matches no pattern in mUriMatcher, so it addresses the warning table.
     */
    public static final Uri WARNING_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY);
    /**
     * Appends "/photo" to the authority URI; this is the only path registered with mUriMatcher.
     */
    public static final Uri PHOTO_CONTENT_URI = Uri
            .parse(WARNING_CONTENT_URI + "/photo");

    private DataBaseHelper mDbHelper;

    public static final String TABLE_NAME = "warning_tb";
    public static final String WARNING_ID = "warning_id"; // 自动增长的ID号
    public static final String WARNING_TYPE = "warning_type";
    public static final String WARNING_CONTENT = "warning_content";
    /**
     * Also a column of the photo table, and the only link between a photo row and its warning.
     */
    public static final String WARNING_DATAID = "warning_dataId";
    public static final String WARNING_LAT = "warning_lat";
    public static final String WARNING_LNG = "warning_lng";
    public static final String WARNING_ADDRESS = "warning_address";
    /**
     * Declared UNIQUE in the schema, so inserting a second warning with the same time string
     * fails.
     */
    public static final String WARNING_TIME = "warning_time";

    public static final String TABLE_NAME_PHOTO = "photo_tb";
    public static final String PHOTO_ID = "photo_id"; // 自动增长的ID号
    public static final String PHOTO_URL = "photo_url";

    private static UriMatcher mUriMatcher;
    private static final int ID_PHOTO = 1;

    static {
        // With NO_MATCH, any unregistered URI matches as -1, which every method below treats as
        // the warning table.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "photo", ID_PHOTO);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file and tables are opened or created on the first
        // get...Database call.
        mDbHelper = new DataBaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        if (mUriMatcher.match(uri) == ID_PHOTO) {
            cursor = db.query(TABLE_NAME_PHOTO, projection, selection,
                    selectionArgs, null, null, sortOrder);
        } else {
            cursor = db.query(TABLE_NAME, projection, selection, selectionArgs,
                    null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // db.insert returns -1 on failure, for example a UNIQUE clash on warning_time, so only a
        // positive id counts as success. The URI returned is the request URI, not one carrying the
        // new row id.
        long rowId = 0;
        if (mUriMatcher.match(uri) == ID_PHOTO) {
            rowId = db.insert(TABLE_NAME_PHOTO, null, values);
        } else {
            rowId = db.insert(TABLE_NAME, null, values);
        }
        if (rowId > 0) {
            return uri;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (mUriMatcher.match(uri) == ID_PHOTO) {
            // Returns the number of rows changed; a null selection updates every row of the chosen
            // table.
            return db.update(TABLE_NAME_PHOTO, values, selection, selectionArgs);
        } else {
            return db.update(TABLE_NAME, values, selection, selectionArgs);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        if (mUriMatcher.match(uri) == ID_PHOTO) {
            // A null selection deletes every row of the chosen table, and the count reports how
            // many went.
            count = db.delete(TABLE_NAME_PHOTO, selection, selectionArgs);
        } else {
            count = db.delete(TABLE_NAME, selection, selectionArgs);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int result = 0;
        try {
            result = insertDataForFiles(uri, values);
        } catch (Exception e) {
            // Any exception from the batch is rethrown as an SQLException whose message names only
            // the URI.
            throw new SQLException("Failed to insert row into " + uri);
        }
        return result;
    }

    // Inserts all rows in a single transaction
    private int insertDataForFiles(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // SQLiteOpenHelper hands back the same open connection on each get...Database call, so
        // every insert made through insert() joins this transaction and all commit together at
        // endTransaction.
        db.beginTransaction();
        try {
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    // insert reports a rejected row by returning null rather than throwing, so one
                    // failed row neither stops the loop nor rolls back the others.
                    insert(uri, values[i]);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The count is the number of rows attempted: three values where one clashes on
        // warning_time still return 3.
        return values == null ? 0 : values.length;
    }

    class DataBaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "warning_db";
        /**
         * A higher number than the one stored on the device makes SQLiteOpenHelper call onUpgrade
         * when the database is opened.
         */
        private static final int DATABASE_VERSION = 2;

        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            Log.i(TAG, "DataBaseHelper");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "onCreate");
            db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + WARNING_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + WARNING_TYPE
                    + " TEXT, " + WARNING_CONTENT + " TEXT, " + WARNING_DATAID
                    + " TEXT, " + WARNING_LAT + " TEXT, " + WARNING_LNG
                    + " TEXT, " + WARNING_ADDRESS + " TEXT, " + WARNING_TIME
                    + " TEXT UNIQUE);");
            db.execSQL("CREATE TABLE " + TABLE_NAME_PHOTO + "(" + PHOTO_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PHOTO_URL
                    + " TEXT, " + WARNING_DATAID + " TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // onUpgrade only runs when the stored version is older than DATABASE_VERSION, so this
            // test passes on every upgrade and both tables are dropped and rebuilt, discarding all
            // stored warnings and photos.
            if (DATABASE_VERSION != oldVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PHOTO);
                onCreate(db);
            }
        }
    }
}
