/*
 * Stand-in for the iFlytek speech SDK (a speech recognition service): its sign-in with the app id.
 * The stand-in has no service to sign in to.
 */
package com.iflytek.cloud;

import android.content.Context;

public final class SpeechUtility {
	private SpeechUtility() {
	}

	public static void createUtility(Context context, String params) {
	}
}
