/*
 * A start-up screen that waits for the data-center service and then moves on to MainActivity. It
 * registers LoginReceiver and starts the service through App. When the service reports it has
 * initialised, the receiver tries an auto-login from saved settings, by account or by WeChat code,
 * and schedules the forward for 3 seconds later. Login-success broadcasts set the App login status
 * in the meantime. forwordMainActivity passes a login flag and shows the guide screen on the first
 * launch only.
 */
package com.gardavel.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.gardavel.phone.app.App;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.TagDefine;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.wxapi.WXEntryActivity;

public class StartOverActivity extends WXEntryActivity {

	/**
	 * These values are used both for App.setLoginStatus and as the flags added to the MainActivity
	 * intent.
	 */
	public static final int FLAG_HAS_LOGIN = 0x01;
	public static final int FLAG_UN_LOGIN = 0x02;
	LoginReceiver receiver;
	/**
	 * Holds the single pending forward; delayToForword and onDestroy both clear it.
	 */
	Handler uiHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startover);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torteren.action.loginSuccess");
		filter.addAction("com.torteren.datacenter.service.init.finish");
		receiver = new LoginReceiver();
		// The receiver is registered before the service is started, so an init-finish broadcast
		// sent once the service starts can be received.
		registerReceiver(receiver, filter);
		
		App app = (App) getApplication();
		app.startDataCenterService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending forward stops MainActivity from being launched after this screen is
		// gone. The unregister call pairs with the register in onCreate.
		uiHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
	}

	/**
	 * Offline, no login is attempted and only the forward is scheduled. Online, requestLogin runs
	 * and its outcome arrives later as a login broadcast.
	 */
	public void login(String userId, String password) {
		if(ToolUtils.checkNetwork(this)){
			HttpNetWorkCenter.getInstance().requestLogin(userId, password, getApplicationContext());
		}else{
			delayToForword();
		}
	}

	private void forwordMainActivity() {
		int flag = FLAG_HAS_LOGIN;
		// A null user at the moment of forwarding means the unlogged flag is sent.
		if (null == getUserIfoNoToast()) {
			flag = FLAG_UN_LOGIN;
		}

		Intent data = new Intent(this, MainActivity.class);
		data.addFlags(flag);
		startActivity(data);
		// The flag defaults to true and is cleared before the guide starts, so the guide opens
		// over MainActivity on the first launch only.
		if (ConfigurationData.readSpDataBoolean(getApplicationContext(), TagDefine.IFSHOWGUID, true)) {
			ConfigurationData.saveSpDataBoolean(getApplicationContext(), TagDefine.IFSHOWGUID, false);
			startActivity(new Intent(this, GuidActivity.class));
		}
		finish();
	}

	private void delayToForword() {
		// Clearing first keeps only one forward pending. If login() goes offline and then the
		// receiver also calls this, MainActivity still starts only once, 3 seconds after the last
		// call.
		uiHandler.removeCallbacksAndMessages(null);
		uiHandler.postDelayed(new Runnable() {

			public void run() {
				forwordMainActivity();
			}

		}, 3000);
	}
	
	class LoginReceiver extends BroadcastReceiver {

		/**
		 * Once any success has been seen, later broadcasts with a negative userId no longer reset
		 * the status to unlogged.
		 */
		boolean hasSucc = false;
		long interval = 0;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.torteren.action.loginSuccess".equals(action)) {
				// 过滤250毫秒内重复收到的登录广播
				if(interval == 0){
					interval = SystemClock.elapsedRealtime();
				}else{
					if((SystemClock.elapsedRealtime() - interval) < 250){
						interval = 0;
						return ;
					}
					interval = SystemClock.elapsedRealtime();
				}
				
				// A missing userId extra reads as -1 and counts as a failed login.
				int userId = intent.getIntExtra("userId", -1);
				if(userId < 0){
					if(!hasSucc){
						((App)getApplication()).setLoginStatus(StartOverActivity.FLAG_UN_LOGIN);
					}
				}else{
					hasSucc = true;
					((App)getApplication()).setLoginStatus(StartOverActivity.FLAG_HAS_LOGIN);
				}
				
			}else if("com.torteren.datacenter.service.init.finish".equals(action)){
				boolean isAutoLogin = ConfigurationData.readSpDataBoolean(getApplicationContext(), "if_aouto_login", false);

				int login_type = ConfigurationData.readSpDataInt(getApplicationContext(), "login_type", TagDefine.LOGIN_TYPE_ACCOUNT);

				if (isAutoLogin) {
					if (login_type == TagDefine.LOGIN_TYPE_ACCOUNT) {
						String account = ConfigurationData.readSpDataString(getApplicationContext(), "account", null);
						String password = ConfigurationData.readSpDataString(getApplicationContext(), "password", null);
						// If either saved value is empty, no login is made and the status is left
						// unchanged, but the forward is still scheduled below.
						if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){
							login(account, password);
						}

					} else if (login_type == TagDefine.LOGIN_TYPE_WX) {
						String code = ConfigurationData.readSpDataString(getApplicationContext(), "weixin_code", null);
						if(TextUtils.isEmpty(code)){
							((App) getApplication()).setLoginStatus(StartOverActivity.FLAG_UN_LOGIN);
						}else{
							requestWXLogin(code);
						}

					}
					else {
						((App) getApplication()).setLoginStatus(StartOverActivity.FLAG_UN_LOGIN);
					}
				}
				else {
					((App) getApplication()).setLoginStatus(StartOverActivity.FLAG_UN_LOGIN);
				}
				
				// Reached on every init-finish branch, so the app always moves on to MainActivity
				// about 3 seconds after the service is ready.
				delayToForword();
			}
		}
	}
}
