/*
 * Wraps one private SharedPreferences file, named "Configuration", in static read and save helpers
 * for int, float, long, boolean and String values, plus helpers that clear all keys or remove one.
 * Each call fetches the preferences from the given context afresh, so this class holds no state.
 * Every write goes through an editor and commit(), which writes before it returns. A key must be
 * read with the type it was saved with, because SharedPreferences throws ClassCastException when
 * the stored value has another type.
 */
package com.gardavel.phone.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * share preferences type
 */
public class ConfigurationData {
	private static final String SYS_CONF = "Configuration";

	/**
	 * Returns defaultInt when the key was never saved or has been removed; for example,
	 * SoundActivity passes 5 for a sound level that has no entry yet.
	 */
	public static int readSpDataInt(Context context, String strKey, int defaultInt) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		return preferences.getInt(strKey, defaultInt);
	}

	public static void saveSpDataInt(Context context, String strKey, int intValue) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putInt(strKey, intValue);
		// commit() blocks the calling thread until the write is done, and its boolean success
		// result is not passed back to the caller.
		preferencesEditor.commit();
	}

	/**
	 * Returns defaultFloat when the key has never been saved.
	 */
	public static float readSpDataFloat(Context context, String strKey, float defaultFloat) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		return preferences.getFloat(strKey, defaultFloat);
	}

	public static void saveSpDataFloat(Context context, String strKey, float floatValue) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putFloat(strKey, floatValue);
		preferencesEditor.commit();
	}
	
	public static long readSpDataLong(Context context, String strKey, long defaultLong) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		return preferences.getLong(strKey, defaultLong);
	}

	public static void saveSpDataLong(Context context, String strKey, long longValue) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putLong(strKey, longValue);
		preferencesEditor.commit();
	}

	public static void saveSpDataBoolean(Context context, String strKey, boolean booleanValue) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putBoolean(strKey, booleanValue);
		preferencesEditor.commit();
	}

	public static boolean readSpDataBoolean(Context context, String strKey, boolean defaultBoolean) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		return preferences.getBoolean(strKey, defaultBoolean);
	}

	public static String readSpDataString(Context context, String strKey, String defaultStr) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		return preferences.getString(strKey, defaultStr);
	}

	public static void saveSpDataString(Context context, String strKey, String strValue) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString(strKey, strValue);
		preferencesEditor.commit();
	}

	public static void clearValue(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		// Clears every key in this file at once, including the sound levels and the settings that
		// SetParamManager.getSetJson reads, so every later read returns its default.
		preferences.edit().clear().commit();
	}

	public static void remove(Context context, String strKey) {
		SharedPreferences preferences = context.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		// After this removal, reads of the key fall back to the caller's default.
		preferencesEditor.remove(strKey);
		preferencesEditor.commit();
	}

}
