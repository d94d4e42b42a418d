/*
 * Keeps audio entries in an in-memory SQLite table behind the media store authority. addAudio
 * registers the provider the first time it runs under a new Application, creates a file of the
 * requested length, and inserts a row through the content resolver, which reaches insert here.
 * query, update and delete then apply the caller's selection and order to that same table. Each
 * registration runs onCreate, which starts a new, empty table.
 */
package com.gardavel.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.RandomAccessFile;

import org.robolectric.Robolectric;

/**
 * The phone's media store (the system's media provider, which Robolectric leaves out): the audio
 * files on the phone, MediaStore.Audio.Media rows in an in-memory table, queried with the
 * caller's selection and order.
 */
public class MediaProvider extends ContentProvider
{
	/**
	 * The Application under which the provider was last registered. A different one means a new
	 * test, which gets a fresh provider and table.
	 */
	private static Object owner;
	/**
	 * Set in onCreate. Every uri maps to its single audio table.
	 */
	private SQLiteDatabase db;

	/** Puts an audio file of that size on the phone's storage and in the media store. */
	public static File addAudio(String name, int bytes)
	{
		if (owner != Host.app())
		{ // a new test's phone
			owner = Host.app();
			// Registration happens before the first insert of the test, so the resolver finds a
			// provider for the authority.
			Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		}
		File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
		{
			// The file gets the requested length without any content being written. An existing
			// file of that name is cut or grown to that length.
			out.setLength(bytes);
		} catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getPath());
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
		// The title drops the last extension: song.mp3 gives song, a.b.mp3 gives a.b, and a name
		// with no dot stays whole.
		values.put(MediaStore.Audio.Media.TITLE, name.replaceFirst("\\.[^.]*$", ""));
		values.put(MediaStore.Audio.Media.SIZE, bytes);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		Host.app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	@Override
	public boolean onCreate()
	{
		// A null factory gives an in-memory database, which lives only as long as this provider
		// instance.
		db = SQLiteDatabase.create(null);
		// The column names are the values of the MediaStore.Audio.Media constants that addAudio
		// uses, so its ContentValues insert directly.
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
				+ " title TEXT, _size INTEGER, mime_type TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// The uri is not parsed: every uri reads the audio table, filtered only by selection and
		// ordered by sortOrder.
		Cursor cursor = db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the query's uri lets notifyChange in insert reach observers of this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// The new row id is appended to the uri. AUTOINCREMENT makes the first row of a fresh
		// table id 1.
		Uri row = ContentUris.withAppendedId(uri, db.insert("audio", null, values));
		getContext().getContentResolver().notifyChange(uri, null);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete("audio", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return db.update("audio", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		// Every uri gets the same directory type.
		return "vnd.android.cursor.dir/audio";
	}
}
