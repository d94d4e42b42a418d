/*
 * Drives a WeChat sign-in through the WeChat SDK and the app server. A screen derived from this
 * one calls sendAuthRequest. WeChat then delivers its answer through handleIntent to onResp, which
 * hands the code to wechatLogin. wechatLogin sends the code to the server, builds a UserLoginACK
 * from the reply, stores the user and the code, and tells the callback kept in App. Every server
 * answer ends in a broadcast.
 */
package com.gardavel.phone.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torteren.datacenter.entity.UserLoginACK;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.WechatInfo;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.TagDefine;
import com.gardavel.phone.tools.ToolUtils;

/**
 * The screen WeChat answers a sign-in request to, and the base of the screens that start a WeChat
 * sign-in. The code WeChat returns is exchanged with the server for the user, who is then set in
 * App and announced with the loginSuccess broadcast.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/** The app's id on the WeChat open platform. */
	public static final String APP_ID = "wx_gardavel_phone";

	/**
	 * Created in onCreate. sendAuthRequest and onNewIntent use it, so they only work after
	 * onCreate has run.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		// A response carried by the launching intent reaches onResp through this call.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the latest response intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Asks WeChat for a sign-in code. The answer comes to onResp of a WXEntryActivity.
	 */
	public void sendAuthRequest() {
		// The answer reaches another instance, so the waiting screen registers itself here.
		if (this instanceof WXCallback) {
			App.mApplication.setWXCallback((WXCallback) this);
		}
		// Without WeChat installed, only a toast is shown. The callback stays registered, but no
		// request is sent.
		if (!api.isWXAppInstalled()) {
			App.showToast("请先安装微信");
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		// The scope asks for user-info access, and the state string travels with the request.
		req.scope = "snsapi_userinfo";
		req.state = "gardavel_wx_login";
		api.sendReq(req);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any other response, including a sign-in that is not OK, goes to the failure path with
		// its error code.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			requestWXLogin(((SendAuth.Resp) resp).code);
		} else {
			WXCallback callback = App.mApplication.getWXCallback();
			if (callback != null) {
				callback.wxAuthFail(resp.errCode);
			}
			// On the success branch, closing is left to the server answer handled in wechatLogin.
			finishIfEntry();
		}
	}

	/**
	 * Logs in with a WeChat code: on success the user is set in App, the code is kept for the
	 * next automatic login and loginSuccess is broadcast with the user id; otherwise with -1.
	 */
	public void requestWXLogin(String code) {
		wechatLogin(code, false);
	}

	/**
	 * Logs in again with the stored WeChat code, so that the user's new binding (sn) is read, and
	 * closes this screen once that succeeded.
	 */
	public void reLoginFromWX() {
		// The code is null if none was saved, and it is passed on as is.
		String code = ConfigurationData.readSpDataString(getApplicationContext(), TagDefine.WEIXIN_CODE, null);
		wechatLogin(code, true);
	}

	private void wechatLogin(final String code, final boolean finishOnSucc) {
		HttpNetWorkCenter.getInstance().wechatLogin(code, new HttpNetResult() {

			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				WechatInfo info = null;
				// Only a reNet of 238 with data is parsed. Any other result leaves info null, so
				// userId stays -1.
				if (238 == reNet && data != null) {
					info = WechatInfo.parseWechatInfoData(new String(data));
				}
				int userId = -1;
				if (info != null && info.retCode == 0) {
					UserLoginACK userACK = new UserLoginACK();
					userACK.mnRet = 0;
					userACK.sn = info.sn;
					// Ids and sexes that are non-numeric or null become 0 through parseInt.
					userACK.userInfo.userid = parseInt(info.userid);
					userACK.userInfo.nickname = info.nickname;
					userACK.userInfo.photoid = info.headimgurl;
					userACK.userInfo.mobileno = info.phone;
					userACK.userInfo.signature = info.signature;
					userACK.userInfo.sex = parseInt(info.sex);
					App.mApplication.setUserInfo(userACK);
					App.mApplication.setBbsAccessKey(info.accessKey);

					ConfigurationData.saveSpDataString(getApplicationContext(), TagDefine.WEIXIN_CODE, code);
					ConfigurationData.saveSpDataInt(getApplicationContext(), TagDefine.LOGIN_TYPE, TagDefine.LOGIN_TYPE_WX);
					// StartOverActivity logs in by itself only when this is set.
					ConfigurationData.saveSpDataBoolean(getApplicationContext(), TagDefine.IFAUTOLOGIN, true);

					// The callback gets info.accessKey as its first argument.
					WXCallback callback = App.mApplication.getWXCallback();
					if (callback != null) {
						callback.wxAuthSucc(info.accessKey, info.openid);
					}
					userId = userACK.userInfo.userid;
				}

				// Sent on every server answer, with userId -1 on failure. setPackage keeps the
				// broadcast inside this app.
				Intent intent = new Intent("com.torteren.action.loginSuccess");
				intent.setPackage(getPackageName());
				intent.putExtra("userId", userId);
				sendBroadcast(intent);

				// The progress is closed whatever the outcome, but the screen finishes only after
				// a successful relogin.
				if (finishOnSucc) {
					ToolUtils.closeProgress();
					if (userId >= 0) {
						finish();
					}
				}
				finishIfEntry();
			}
		});
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// Integer.parseInt(null) also throws NumberFormatException, so null gives 0 as well.
			return 0;
		}
	}

	/**
	 * Only the bare entry screen closes itself; the screens built on it stay.
	 */
	private void finishIfEntry() {
		if (getClass() == WXEntryActivity.class) {
			finish();
		}
	}
}
