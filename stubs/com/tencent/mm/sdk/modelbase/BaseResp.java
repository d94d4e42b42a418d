/*
 * Stand-in for the WeChat SDK (the WeChat app and its sign-in service): WeChat's answer to a
 * request.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/**
	 * Holds only two of the SDK's codes; ERR_USER_CANCEL and the others are absent.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		/** The stand-in sign-in service answers this when no code is configured. */
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
