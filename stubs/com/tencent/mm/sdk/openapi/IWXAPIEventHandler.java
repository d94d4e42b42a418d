/*
 * Stand-in for the WeChat SDK (the WeChat app): receives what WeChat sends the app.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	/** A request from WeChat; the stand-in sends none. */
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
