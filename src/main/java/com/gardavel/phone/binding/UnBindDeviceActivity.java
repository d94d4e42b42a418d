/*
 * Lets the user unbind the hardware device tied to the account. The confirm button sends
 * getUserIfo().sn and the user id to the network center's unbind call, and the callback parses the
 * JSON reply into a ResultInfo. A reply whose retCode is 0 clears sn on the application's user
 * info, sends a broadcast, sets result code 2 and finishes the screen. Every other outcome only
 * shows a toast, and the back button just finishes.
 */
package com.gardavel.phone.binding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** 解绑 硬件设备
 */
public class UnBindDeviceActivity extends WXEntryActivity implements View.OnClickListener{
	/**
	 * The log tag reads BindDeviceActivity, so log lines from this screen appear under that name.
	 */
	public static final String TAG="BindDeviceActivity";
	private Context mContext;
	private Button btn_back;
	private Button unbind_hud_device_sure;
	private TextView title_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_device);
		mContext = this;
		// initView must run after setContentView, because findViewById looks views up in the
		// layout set there.
		initView() ;
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back) ;
		unbind_hud_device_sure = (Button) findViewById(R.id.unbind_hud_device_sure) ;
		title_tv = (TextView) findViewById(R.id.title_tv) ;
		title_tv.setText("解绑设备");
		btn_back.setOnClickListener(this);
		unbind_hud_device_sure.setOnClickListener(this);
	}
	
		
	/**
	 * Holds the four top-level fields of an unbind reply; retCode decides success and message is
	 * shown when it is not 0.
	 */
	class ResultInfo {
		public int retCode ;
		public String message ;
		public String data ;
		public String page ;
	}
	
	/**
	 * Returns null for a null or empty string and for any JSON error. All four keys must be
	 * present, since getString and getInt throw JSONException on a missing key, so a reply without
	 * page also gives null.
	 */
	public ResultInfo parseResultData(String jsonResult) {
		if(TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonResult);
			ResultInfo mResultInfo = new ResultInfo();
			mResultInfo.data = json.getString("data");
			mResultInfo.retCode = json.getInt("retCode");
			mResultInfo.message = json.getString("message");
			mResultInfo.page = json.getString("page");
			return  mResultInfo ;
			
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	@Override
	public void onClick(final View v) {
		switch(v.getId()) {
			case R.id.btn_back :
				finish() ;
				break;
			case R.id.unbind_hud_device_sure :
				// A null user info means there is no device to unbind, so a toast is shown and no
				// request is sent.
				if (getUserIfo() == null) { // 没有抬头号的
					App.showToast(getResources().getString(R.string.unbind_hud_device_no_sn));
					return;
				}
				// Without a network, showNetWorkSetDialog is called instead and no request is
				// sent.
				if (ToolUtils.checkNetwork(this)) {
					ToolUtils.hideImputMethode(UnBindDeviceActivity.this);
					HttpNetWorkCenter.getInstance().deviceUnband(getUserIfo().sn, String.valueOf(getUserIfo().userInfo.userid), new HttpNetResult() {
						
						@Override
						public void onResult(int callingId, int reNet, byte[] data) {
							// Only a reNet of 238 goes on to parse the body; with 238 but a null
							// body nothing is shown at all.
							if (238 == reNet) { // 返回成功
								if (data != null) {
									DataCenterLog.i(TAG, new String(data));
									ResultInfo  mResultInfo = parseResultData(new String(data));
									if(mResultInfo == null) {
										App.showToast(R.string.oper_fail);
									}else if(mResultInfo.retCode == 0) {
										App.showToast("解绑成功");
										if(App.mApplication.getUserInfo()!= null) {
											App.mApplication.getUserInfo().sn = null;
										}
										Intent i = new Intent("com.torteren.action.unbind.notice");
										sendBroadcast(i);
										setResult(2, new Intent());
										finish();
									}else {
										// Any non-zero retCode shows the server's own message
										// text.
										App.showToast(mResultInfo.message);
									}
								}
							}else { // 网络加载失败
								App.showToast(R.string.oper_fail);
							}
						}
					});
				}else {
					ToolUtils.showNetWorkSetDialog(this);
				}
				break ;
		}
		
	}
}
