/*
 * Binds a scanned device serial to the user's account, either by starting WeChat authorization or
 * by sending the serial, phone number and verification code to the server. onCreate reads those
 * three values from the launching Intent, wires the views, shows avatar and nickname from the
 * stored login record, and starts authorization at once when the saved login_type is 2. The
 * confirm button makes the same choice. On the phone path it checks the inputs and the network,
 * sends the bind request and, when the server returns a non-empty binding list, shows progress and
 * calls reLoginFromWX.
 */
package com.gardavel.phone.binding;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.datacenter.entity.UserLoginACK;
import com.torteren.datacenter.utils.DataCenterLog;
import com.squareup.picasso.Picasso;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.BindWechatInfo;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.wxapi.WXCallback;
import com.gardavel.phone.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sendAuthRequest, getUserIfo and reLoginFromWX are not defined here and are inherited through
 * WXEntryActivity; wxAuthSucc and wxAuthFail are its WXCallback hooks.
 */
public class BindDeviceActivity extends WXEntryActivity implements View.OnClickListener, WXCallback {
	public static final String TAG = "BindDeviceActivity";

	// 界面控件
	private Button btn_back;
	private TextView title_tv;
	TextView txt_bind_device_trip1;
	TextView txt_bind_device_trip2;
	TextView txt_device_bind_wechat;
	ImageView img_device_bind_wechat;
	private Button btn_bind_device_ok;

	// 上下文对象
	private Context mContext;

	// Activity参数
	private String sn = null;
	/**
	 * Read from the "phone" and "verify_code" extras in onCreate; each stays null when the
	 * launching Intent lacks that extra, which the confirm-button checks handle for the phone
	 * number.
	 */
	private String phoneNum = null;
	private String verifyCode = null;

	// 本地存储用户
	UserLoginACK userACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_device);
		mContext = this;

		// 获取绑定设备sn号，手机号，验证码
		sn = getIntent().getStringExtra("sn");
		phoneNum = getIntent().getStringExtra("phone");
		verifyCode = getIntent().getStringExtra("verify_code");
		Log.i(TAG, "sn:" + sn + "  phoneNum:" + phoneNum);

		// 初始化界面
		initView();

		// 获取用户个人信息
		initUserInfo();

		// 微信登录方式时直接发起微信授权
		int login_type = ConfigurationData.readSpDataInt(this, "login_type", 1);
		// login_type falls back to 1 when nothing is stored, so only a saved value of 2 opens
		// WeChat authorization as soon as the screen appears.
		if (login_type == 2) {
			sendAuthRequest();
		}
	}

	/**************************************************************************************************/
	/*************************************** 界面相关函数 *******************************************/
	/**************************************************************************************************/
	// 初始化界面
	private void initView() {
		// 初始化绑定HUD说明文字
		img_device_bind_wechat = (ImageView) findViewById(R.id.img_device_bind_wechat);
		txt_device_bind_wechat = (TextView) findViewById(R.id.txt_device_bind_wechat);
		txt_bind_device_trip1 = (TextView) findViewById(R.id.txt_bind_device_trip1);
		txt_bind_device_trip2 = (TextView) findViewById(R.id.txt_bind_device_trip2);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_bind_device_ok = (Button) findViewById(R.id.btn_bind_device_ok);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("绑定CarPro APP账号");

		btn_back.setOnClickListener(this);
		btn_bind_device_ok.setOnClickListener(this);
	}

	/** 初始化用户信息 */
	public boolean initUserInfo() {
		// Returns true only when a stored user exists and its userid is non-zero; onCreate ignores
		// the result and uses the call only to fill the avatar and nickname.
		boolean isRegisterSuc = false;
		userACK = getUserIfo();

		// With no stored user, the avatar and nickname views keep whatever the layout gives them.
		if (userACK != null) {
			// 图片
			if (!TextUtils.isEmpty(userACK.userInfo.photoid)) {
				Picasso.with(getApplicationContext()).load(userACK.userInfo.photoid)
						.into(img_device_bind_wechat, new com.squareup.picasso.Callback() {

							@Override
							public void onSuccess() {
							}

							@Override
							public void onError() {
								// A failed download falls back to photo_default; an empty photoid
								// skips loading, so the layout image stays.
								img_device_bind_wechat.setImageResource(R.drawable.photo_default);
							}
						});
			}

			// 昵称
			txt_device_bind_wechat.setText(userACK.userInfo.nickname);

			// 注册成功
			if (userACK.userInfo.userid != 0) {
				isRegisterSuc = true;
			}

		}

		return isRegisterSuc;
	}

	/**************************************************************************************************/
	/**************************************** JSON数据解析 ********************************************/
	/**************************************************************************************************/
	// JSON 解析数据结构
	class ResultInfo {
		public int retCode;
		public String message;
		public String data;
		public String page;
	};

	// JSON解析出服务器返回的数据，不必完全解析，由具体的子数据结构再解析
	public ResultInfo parseResultData(String result) {
		// Returns null for empty input or when any of the four keys is missing, so a reply without
		// "page" counts as unparseable even if its retCode is 0.
		ResultInfo mResultInfo = null;
		if (TextUtils.isEmpty(result)) {
			return mResultInfo;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			mResultInfo = new ResultInfo();
			mResultInfo.data = jsonObject.getString("data");
			mResultInfo.retCode = jsonObject.getInt("retCode");
			mResultInfo.message = jsonObject.getString("message");
			mResultInfo.page = jsonObject.getString("page");
		} catch (JSONException e1) {
			e1.printStackTrace();
			mResultInfo = null;
		}

		return mResultInfo;
	}

	/**************************************************************************************************/
	/**************************************** 功能按键事件 ********************************************/
	/**************************************************************************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_bind_device_ok:
			// 微信登录方式重新发起授权，否则使用手机号绑定设备
			int login_type = ConfigurationData.readSpDataInt(this, "login_type", 1);
			// Same branch as in onCreate: with login_type 2 a tap restarts authorization and the
			// phone-number checks below never run.
			if (login_type == 2) {
				sendAuthRequest();
			} else {
				// 设定远端终端绑定手机号
				if (phoneNum == null || phoneNum.equals("")) {
					App.showToast(this.getResources().getString(R.string.terminal_bind_mobile));
					return;
				}
				// 设定远端终端绑定手机号，长度必须为11
				if (phoneNum.length() != 11) {
					App.showToast(this.getResources().getString(R.string.phone_number_err));
					return;
				}
				// SN号
				if (sn == null || sn.equals("")) {
					App.showToast(this.getResources().getString(R.string.bind_hud_scan_sn_error));
					return;
				}

				// 设置联网
				boolean isNetOk = ToolUtils.checkNetwork(this);
				// The soft keyboard is hidden only when a network is present; otherwise the
				// settings dialog opens and no request is sent.
				if (isNetOk) {
					ToolUtils.hideImputMethode(this);
				} else {
					ToolUtils.showNetWorkSetDialog(this);
					return;
				}

				// 微信绑定HUD
				HttpNetWorkCenter.getInstance().appBindWechat(sn, phoneNum, verifyCode,
						App.mApplication.getBbsAccessKey(), new HttpNetResult() {

							@Override
							public void onResult(int winIndex, int resultCode, byte[] body) {
								// Only resultCode 238 is handled; any other code, or a null body,
								// ends with no toast or other feedback.
								if (238 == resultCode) {
									if (null != body) {
										// 返回数据不为null,解析数据
										DataCenterLog.i(TAG, new String(body));
										ResultInfo mResultInfo = parseResultData(new String(body));
										if (mResultInfo == null) {
											return;
										}
										if (mResultInfo.retCode == 0) {
											// The same body is parsed twice: first the envelope
											// for retCode and message, then the full binding list.
											BindWechatInfo mBindWechatInfo = BindWechatInfo.parseBindUserInfoData(new String(
													body));
											if (mBindWechatInfo != null) {
												if (mBindWechatInfo.retCode == 0) {
													ArrayList<BindWechatInfo.BindWechatItem> mBindUserInfoList = mBindWechatInfo.bindUserInfoList;
													// A retCode of 0 with an empty list ends silently,
													// with no progress and no message.
													if (mBindUserInfoList.size() > 0) {
														// 绑定成功，显示进度条
														ToolUtils.showProgress(BindDeviceActivity.this, "正在绑定设备");
														// The progress dialog is shown just before
														// reLoginFromWX; nothing in this class dismisses it.
														reLoginFromWX();
													}
												} else {
													App.showToast(mBindWechatInfo.message);
												}
											}
										} else {
											App.showToast(mResultInfo.message);
										}
									}
								}
							}
						});
			}
			break;
		}
	}

	/**************************************************************************************************/
	/**************************************** extends回调函数 *****************************************/
	/**************************************************************************************************/
	/** 获取token/openid/scope回调函数 */
	@Override
	public void wxAuthSucc(String access_token, String openid) {

	}

	/** 获取token/openid/scope失败 */
	@Override
	public void wxAuthFail(int errCode) {
		// Failure shows a fixed message and drops errCode; wxAuthSucc is empty, so a successful
		// authorization triggers nothing in this class.
		Toast.makeText(this.getApplicationContext(), "微信登录失败", Toast.LENGTH_SHORT).show();

	}

}
