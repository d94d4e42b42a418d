/*
 * Stand-in for the WeChat SDK (the WeChat app and its sign-in service): the app's link to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only part of the SDK's interface; methods such as openWXApp and unregisterApp are absent.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Only SendAuth.Req is answered; it returns false for any other request. */
	boolean sendReq(BaseReq req);

	/** Hands an answer in the intent to the handler; false when the intent holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
