/*
 * Passes an error message and its tag straight to Android's Log.e.
 */
package com.gardavel.phone.tools;

import android.util.Log;

/**
 * The app's log.
 */
public class GardavelLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
