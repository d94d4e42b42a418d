/*
 * Reads every stored warning through WarningProvider, newest first, and turns each row into a
 * WarningInfo. For each warning it runs a second provider query on the photo table, keyed by the
 * warning's data id, and keeps the first photo URL found. The result is a new list. It is empty
 * when there are no rows or when the resolver returns a null cursor.
 */
package com.gardavel.phone.database;

import android.content.Context;
import android.database.Cursor;

import com.gardavel.phone.RegisterActivity;
import com.gardavel.phone.netcenter.entry.WarningInfo;

import java.util.ArrayList;

public class WarningProviderUtils {

    private static final String TAG = "WarningProviderUtils";
    private boolean debug = RegisterActivity.debug;

    public static ArrayList<WarningInfo> warningInfoQuery(Context context) {
        ArrayList<WarningInfo> mWarningInfoList = new ArrayList<WarningInfo>();
        String queryWarning = null;
        // Sorting by the autoincrement id in descending order puts the most recently inserted
        // warning first.
        queryWarning = WarningProvider.WARNING_ID + " desc";
        // A null projection returns every column, so each getColumnIndex lookup below finds its
        // column.
        Cursor cursor = context.getContentResolver().query(
                WarningProvider.WARNING_CONTENT_URI, null, null, null,
                queryWarning);
        if (cursor != null) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int TYPE_INDEX = cursor
                        .getColumnIndex(WarningProvider.WARNING_TYPE);
                int CONTENT_INDEX = cursor
                        .getColumnIndex(WarningProvider.WARNING_CONTENT);
                int DATAID_INDEX = cursor
                        .getColumnIndex(WarningProvider.WARNING_DATAID);
                int LAT_INDEX = cursor
                        .getColumnIndex(WarningProvider.WARNING_LAT);
                int LNG_INDEX = cursor
                        .getColumnIndex(WarningProvider.WARNING_LNG);
                int ADDRESS_INDEX = cursor
                        .getColumnIndex(WarningProvider.WARNING_ADDRESS);
                int TIME_INDEX = cursor
                        .getColumnIndex(WarningProvider.WARNING_TIME);
                WarningInfo mWarningInfo = new WarningInfo();
                mWarningInfo.type = cursor.getString(TYPE_INDEX);
                mWarningInfo.content = cursor.getString(CONTENT_INDEX);
                mWarningInfo.dataId = cursor.getString(DATAID_INDEX);
                mWarningInfo.lat = cursor.getString(LAT_INDEX);
                mWarningInfo.lng = cursor.getString(LNG_INDEX);
                mWarningInfo.address = cursor.getString(ADDRESS_INDEX);
                mWarningInfo.time = cursor.getString(TIME_INDEX);

                // Runs one extra provider query per warning, so n warnings cost n+1 queries in
                // total.
                Cursor cursorPhoto = context.getContentResolver().query(
                        WarningProvider.PHOTO_CONTENT_URI, null,
                        WarningProvider.WARNING_DATAID + "=?",
                        new String[]{mWarningInfo.dataId}, null);
                if (cursorPhoto != null) {
                    // Only the first matching photo row is read. A warning with several photos
                    // keeps just that URL, and one with none leaves picUrl unset.
                    if (cursorPhoto.moveToNext()) {
                        int PHOTO_INDEX = cursorPhoto
                                .getColumnIndex(WarningProvider.PHOTO_URL);
                        mWarningInfo.picUrl = cursorPhoto
                                .getString(PHOTO_INDEX);
                    }
                    cursorPhoto.close();
                }
                mWarningInfoList.add(mWarningInfo);
                // Advancing at the end of the body lets isAfterLast end the loop after the last
                // row.
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mWarningInfoList;
    }
}
