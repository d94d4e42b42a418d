/*
 * Static helpers that read and update the new-friend table through NewFriendsProvider's content
 * URI with a ContentResolver. The query method turns each row into a NewFriendInfo, copying every
 * column as text. The update method marks a friend request as agreed, matching it by its rid.
 */
package com.gardavel.phone.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gardavel.phone.RegisterActivity;
import com.gardavel.phone.netcenter.entry.NewFriendInfo;

import java.util.ArrayList;

public class FriendsProviderUtils {

	private static final String TAG = "FriendsProviderUtils";
	
	private boolean debug = RegisterActivity.debug;

	/** 查找新朋友
	 */
	public static  ArrayList<NewFriendInfo> newFriendsQuery(Context context) {
		// The list is created before querying, so callers get an empty list, never null, when the
		// cursor is null or has no rows.
		ArrayList<NewFriendInfo> mNewFriendsList = new ArrayList<NewFriendInfo>();
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		ContentResolver cr = context.getContentResolver();
		// Null projection, selection and sort order ask for every column of every row in no set
		// order; the provider passes them straight to SQLite.
		Cursor cursor = cr.query(NewFriendsProvider.NEW_FRIENDS_CONTENT_URI, null,
				selection, selectionArgs, sortOrder);
		
		if (cursor != null) {
			// On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
			// does not run.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// getColumnIndex returns -1 for a column the cursor lacks, and getString would
				// then fail; every column named here exists in the table the provider creates.
				final int RID_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_RID);
				final int BRANDPY_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_BRANDPY);
				final int SEX_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_SEX);
				final int HEAD_LOGO_URL_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_HEAD_LOGO_URL);
				final int STATUS_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_STATUS);
				final int NICKNAME_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_NICKNAME);
				final int USERID_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_USERID);
				final int CARNAME_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_CARNAME);
				final int SIGNATURE_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_SIGNATURE);
				final int CARIMAGE_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_CARIMAGE);
				final int SELFINTRO_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_SELFINTRO);
				final int CITYNAME_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_CITYNAME);
				final int PROVINCE_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_PROVINCE);
				final int CITYID_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_CITYID);
				final int AGREE_INDEX = cursor.getColumnIndex(NewFriendsProvider.NEW_FRIEND_AGREE);
				NewFriendInfo mNewFriendInfo = new NewFriendInfo();
				mNewFriendInfo.rid = cursor.getString(RID_INDEX);
				mNewFriendInfo.brandPy = cursor.getString(BRANDPY_INDEX);
				mNewFriendInfo.sex = cursor.getString(SEX_INDEX);
				mNewFriendInfo.headLogoUrl = cursor.getString(HEAD_LOGO_URL_INDEX);
				mNewFriendInfo.status = cursor.getString(STATUS_INDEX);
				mNewFriendInfo.nickName = cursor.getString(NICKNAME_INDEX);
				mNewFriendInfo.userId = cursor.getString(USERID_INDEX);
				mNewFriendInfo.carName = cursor.getString(CARNAME_INDEX);
				mNewFriendInfo.signature = cursor.getString(SIGNATURE_INDEX);
				mNewFriendInfo.carImage = cursor.getString(CARIMAGE_INDEX);
				mNewFriendInfo.selfIntro = cursor.getString(SELFINTRO_INDEX);
				mNewFriendInfo.cityName = cursor.getString(CITYNAME_INDEX);
				mNewFriendInfo.province = cursor.getString(PROVINCE_INDEX);
				mNewFriendInfo.cityId = cursor.getString(CITYID_INDEX);
				// agree holds the table default "-1" until updateIsAgree sets it to "1".
				mNewFriendInfo.agree = cursor.getString(AGREE_INDEX);
				
				mNewFriendsList.add(mNewFriendInfo);
				cursor.moveToNext();
			}

			// The cursor is closed only after every row has been copied, since getString reads
			// from the open cursor.
			cursor.close();
			return mNewFriendsList;
		}
		return mNewFriendsList;
	}
	
	/** 把好友请求 rid 的记录改为已同意（"1"）
	 */
	public static int updateIsAgree(String rid, Context context) {
		// Matches the rows of that request and sets them to the agreed state.
		String selection = null;
		// The rid is bound through ? rather than pasted into the SQL, so any characters in it are
		// matched literally.
		selection = NewFriendsProvider.NEW_FRIEND_RID+"=?";
		String[] selectionArgs = new String[]{rid};
		ContentValues cValues = new ContentValues();
		cValues.put(NewFriendsProvider.NEW_FRIEND_AGREE, "1");
		ContentResolver cr = context.getContentResolver();
		// Returns the number of rows changed, 0 when no row has that rid; rid is not a unique
		// column, so more than one row can change.
		return cr.update(NewFriendsProvider.NEW_FRIENDS_CONTENT_URI, cValues, selection,
				selectionArgs);
	}
}
