/*
 * Holds a static Context; getContext returns null until setContext is called.
 */
package com.gardavel.ftp4j.utill;

import android.content.Context;

public class Globals {

	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}
}
