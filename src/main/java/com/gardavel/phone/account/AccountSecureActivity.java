/*
 * Account-management screen with three rows: change phone number, bind WeChat, and change
 * password. Each row layout and its text view share one click case, so tapping either opens the
 * same flow. The phone and password rows start their edit screens directly. The WeChat row first
 * needs a positive ToolUtils.isBindState result, then asks the server through checkBindWechat, and
 * opens AccountBandWechatActivity only for retCode 0 or 101, passing that code as band_type.
 */
package com.gardavel.phone.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torteren.datacenter.aidl.HttpParam;
import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理界面
 *
 */
public class AccountSecureActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = "AccountSecureActivity";
	TextView modify_phone_tv;
	TextView band_wechat_tv;
	TextView modify_pwd_tv;

	RelativeLayout modify_phone_layout;
	RelativeLayout band_wechat_layout;
	RelativeLayout modify_pwd_layout;

	List<HttpParam> params = new ArrayList<HttpParam>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_secure);
		initTitleBar();
		setUpView();
		if (getUserIfo() != null) {
			Log.i("AccountSecureActivity", "AccountSecureActivity userid:" + getUserIfo().userInfo.userid + "  mobileno:" + getUserIfo().userInfo.mobileno);
		}
	}

	private void setUpView() {
		modify_phone_layout = (RelativeLayout) findViewById(R.id.modify_phone_layout);
		band_wechat_layout = (RelativeLayout) findViewById(R.id.band_wechat_layout);
		modify_pwd_layout = (RelativeLayout) findViewById(R.id.modify_pwd_layout);
		modify_phone_tv = (TextView) findViewById(R.id.modify_phone_tv);
		band_wechat_tv = (TextView) findViewById(R.id.band_wechat_tv);
		modify_pwd_tv = (TextView) findViewById(R.id.modify_pwd_tv);

		modify_phone_layout.setOnClickListener(this);
		band_wechat_layout.setOnClickListener(this);
		modify_pwd_layout.setOnClickListener(this);

		modify_phone_tv.setOnClickListener(this);
		band_wechat_tv.setOnClickListener(this);
		modify_pwd_tv.setOnClickListener(this);
		// Shows the user's mobile number, or an empty label when no user info is available.
		if (getUserIfo() != null) {
			modify_phone_tv.setText(getUserIfo().userInfo.mobileno);
		} else {
			modify_phone_tv.setText("");
		}

	}

	private void initTitleBar() {
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_tv)).setText(R.string.account_manage_secure);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_phone_layout:
		case R.id.modify_phone_tv:
			Intent mIntent = new Intent(AccountSecureActivity.this, AccountPhoneModifyActivity.class);
			startActivity(mIntent);
			break;
		case R.id.band_wechat_layout:
		case R.id.band_wechat_tv:
			// Only a positive isBindState result leads to the server check; zero or a negative
			// result does nothing here.
			if (ToolUtils.isBindState(getUserIfo(), this) > 0) {
				checkphone(String.valueOf(getUserIfo().userInfo.userid));
			}
			break;
		case R.id.modify_pwd_layout:
		case R.id.modify_pwd_tv:
			Intent intent = new Intent(AccountSecureActivity.this, AccountPwdModifyActivity.class);
			startActivity(intent);
			break;

		}

	}

	/**
	 * Sends userID to checkBindWechat when a network is available, hiding the keyboard first; with
	 * no network, it shows the network settings dialog instead.
	 */
	private void checkphone(String userID) {
		if (ToolUtils.checkNetwork(this)) {
			ToolUtils.hideImputMethode(this);
			HttpNetWorkCenter.getInstance().checkBindWechat(userID, new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] result) {
					// A reply whose reNet is not 238, or that has no body, is ignored. A body that
					// parses to null shows oper_fail.
					if (238 == reNet && result != null) {
						DataCenterLog.i(TAG, new String(result));
						ResultInfo mResultInfo = parseResultData(new String(result));
						if (mResultInfo == null) {
							App.showToast(R.string.oper_fail);
							return;
						}
						// Codes 0 and 101 both open the same screen; the only difference is the
						// value of the band_type extra. Any other code shows the server's message.
						if (mResultInfo.retCode == 0) {
							Intent mIntent = new Intent(AccountSecureActivity.this, AccountBandWechatActivity.class);
							mIntent.putExtra("band_type", mResultInfo.retCode);
							startActivity(mIntent);
						} else if (mResultInfo.retCode == 101) {
							Intent mIntent = new Intent(AccountSecureActivity.this, AccountBandWechatActivity.class);
							mIntent.putExtra("band_type", mResultInfo.retCode);
							startActivity(mIntent);
						} else {
							App.showToast(mResultInfo.message);
						}
					}
				}
			});
		} else {
			ToolUtils.showNetWorkSetDialog(this);
		}
	}

	/**
	 * Returns null for empty input, or when any of data, retCode, message or page is missing or
	 * not valid JSON.
	 */
	public ResultInfo parseResultData(String resultData) {

		if (!TextUtils.isEmpty(resultData)) {
			try {
				JSONObject object = new JSONObject(resultData);
				ResultInfo mResultInfo = new ResultInfo();
				mResultInfo.data = object.getString("data");
				mResultInfo.retCode = object.getInt("retCode");
				mResultInfo.message = object.getString("message");
				mResultInfo.page = object.getString("page");
				return mResultInfo;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	class ResultInfo {
		public int retCode;
		public String message;
		public String page;
		public String data;
	}

	/**
	 * Overwrites the value of every entry with a matching name, and appends a new HttpParam only
	 * when no name matched.
	 */
	private void hasAddHttParam(String name, String value) {
		boolean hasAdd = false;
		int size = params.size();
		for (int i = 0; i < size; i++) {
			HttpParam temp = params.get(i);
			String mName = temp.getName();
			if (mName.equals(name)) {
				hasAdd = true;
				temp.setValue(value);
			}
		}
		if (!hasAdd) {
			params.add(new HttpParam(name, value));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, while super still handles the event and its return
		// value is passed through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
