/*
 * Stand-in for the WeChat SDK (the WeChat app and its sign-in service). The stand-in sign-in
 * service answers a SendAuth.Req at once, as WeChat does once the user agrees: it starts the app's
 * <package>.wxapi.WXEntryActivity with the answer, which handleIntent hands to onResp as a
 * SendAuth.Resp with ERR_OK and the code of the setting wechat.code
 * (com.gardavel.stub.sdk.Settings, file stubs/com/gardavel/stub/sdk/sdk.properties); without
 * that setting the answer is ERR_AUTH_DENIED.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.gardavel.stub.sdk.Settings;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "wxapi_stand_in_err_code";
	private static final String EXTRA_CODE = "wxapi_stand_in_code";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				// Always true, and appId, like the factory's appId and checkSignature, is ignored.
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always true, where the SDK reports whether WeChat is really installed.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				String code = Settings.read().getProperty("wechat.code");
				Intent answer = new Intent()
						.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
						.putExtra(EXTRA_ERR_CODE, code == null ? BaseResp.ErrCode.ERR_AUTH_DENIED
								: BaseResp.ErrCode.ERR_OK)
						.putExtra(EXTRA_CODE, code);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
