/*
 * Answers contacts queries from the fixed PEOPLE table once install has registered the provider
 * under the contacts authority. Every query returns one row per person, whatever its uri,
 * selection or sort order. The write methods change nothing and report nothing written.
 */
package com.gardavel.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The host's address book (the contacts provider a phone has): a few people and their numbers,
 * written as people type them. Its phone numbers answer any query, in the columns asked for.
 */
public class Contacts extends ContentProvider
{
	/**
	 * Each entry is a name followed by a number. The numbers use spaces, dashes or no separators,
	 * so code that reads them meets each format.
	 */
	public static final String[][] PEOPLE = { { "李四", "138 0000 0002" }, { "王五", "138-0000-0003" },
			{ "张三", "13912345678" } };

	/** Registers the address book under the contacts authority. */
	public static void install()
	{
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// The caller must pass a projection, because its length sizes every row and its names
		// become the cursor's columns.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String[] person : PEOPLE)
		{
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++)
				row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? person[1] : person[0];
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate()
	{
		// There is nothing to open, because the rows live in PEOPLE.
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Writes are ignored: insert returns a null uri, and delete and update below report zero
		// rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
