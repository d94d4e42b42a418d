/*
 * Stand-in for the WeChat SDK (the WeChat app and its sign-in service): the sign-in request and
 * its answer, which carries the code the backend exchanges for the user.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	/**
	 * Lacks the SDK's state field, so the request's state never comes back with the answer.
	 */
	public static class Resp extends BaseResp {
		public String code;
	}
}
