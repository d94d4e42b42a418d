/*
 * Replaces Robolectric's check on service intents. An implicit startService passes when the
 * running application targets an SDK below LOLLIPOP, and gets Robolectric's normal check at
 * LOLLIPOP or above.
 */
package com.gardavel.host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses a service start by an implicit intent only to apps that target SDK 21 or later;
 * Robolectric refuses it to every app. This app targets SDK 19 and starts services by action.
 * Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class LegacyServiceIntents extends ShadowContextImpl
{
	@Override
	protected void validateServiceIntent(Intent service)
	{
		// The target SDK is read from the current Application on every call.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
