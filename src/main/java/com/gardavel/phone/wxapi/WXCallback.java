/*
 * Receives a WeChat sign-in outcome: the server's access key and open id on success, or WeChat's
 * error code on failure.
 */
package com.gardavel.phone.wxapi;

/**
 * Told by WXEntryActivity how a WeChat sign-in ended. The screen that waits for it registers
 * itself through App.setWXCallback.
 */
public interface WXCallback {

	void wxAuthSucc(String access_token, String openid);

	void wxAuthFail(int errCode);
}
