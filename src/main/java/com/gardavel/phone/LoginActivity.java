/*
 * Account-and-password login screen that also offers a WeChat sign-in path through its
 * WXEntryActivity base and the WXCallback it registers. On start it registers a receiver for the
 * login-success broadcast, restores the saved account and password, and starts the data center
 * service. Pressing login validates the fields and network, saves the login type, and hands the
 * request to HttpNetWorkCenter. The outcome comes back only through LoginReceiver, which closes
 * the progress dialog, records the login status in App, and on success opens MainActivity. The
 * receiver is unregistered in onDestroy, so it must be registered exactly once in onCreate.
 */
package com.gardavel.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.phone.app.App;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.TagDefine;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.wxapi.WXCallback;
import com.gardavel.phone.wxapi.WXEntryActivity;

public class LoginActivity extends WXEntryActivity implements View.OnClickListener ,WXCallback{
	private EditText account_edt; // 账号
	private EditText psw_edt; // 密码
	private TextView forgetPw;
	
	/**
	 * Updated from the fields on every CheckLoginInfo call, after first holding the saved values.
	 */
	private String m_account;
	private String m_password;
	private Button clear_account;
	private Button clear_pw;
	private Button login;
	private View linear_login;
	
	LoginReceiver receiver;
	
 
	View.OnClickListener wxLoginClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			sendAuthRequest();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login); 
		
		// Registered before the views are set up, so WeChat results reach wxAuthSucc and
		// wxAuthFail on this instance.
		App.mApplication.setWXCallback(this);
		
		IntentFilter filter =new IntentFilter();
		filter.addAction("com.torteren.action.loginSuccess");
		receiver = new LoginReceiver();
		// Paired with unregisterReceiver in onDestroy. A second registration without unregistering
		// would leave the first receiver behind.
		registerReceiver(receiver, filter);
		setUpViews();
		App app = (App)getApplication();
		app.startDataCenterService();
		findViewById(R.id.wx_layout).setOnClickListener(wxLoginClickListener);
		findViewById(R.id.wx_icon).setOnClickListener(wxLoginClickListener);
	}

	private void setUpViews() {
		account_edt = (EditText) this.findViewById(R.id.account);
		psw_edt = (EditText) this.findViewById(R.id.password);
		forgetPw = (TextView) this.findViewById(R.id.forgot);
		login = (Button) this.findViewById(R.id.btn_login);
		clear_account = (Button) this.findViewById(R.id.main_login_account_del);
		clear_pw = (Button) this.findViewById(R.id.main_login_pwd_del);
		login.setOnClickListener(this);
		clear_account.setOnClickListener(this);
		clear_pw.setOnClickListener(this);
		forgetPw.setOnClickListener(this);
		
		// 记住帐号
		m_account = ConfigurationData.readSpDataString(getApplicationContext(),"account", "");
		// Blank-only saved values are skipped. The account is shown trimmed, while the password
		// below is shown as stored.
		if (!TextUtils.isEmpty(m_account.trim())) {
			account_edt.setText(m_account.trim());
		}
		// 记住密码
		m_password = ConfigurationData.readSpDataString(getApplicationContext(),
				"password", "");
		if (!TextUtils.isEmpty(m_password.trim())) {
			psw_edt.setText(m_password);
		}
		
		findViewById(R.id.mobile_login).setOnClickListener(this);
		linear_login = findViewById(R.id.linear_login);
		
	}

	
	/**
	 * 检查登录信息
	 * 
	 * @return
	 */
	public int CheckLoginInfo() {

		// Reads the fields again, so login checks what is on screen and not the restored values.
		m_account = account_edt.getText().toString();
		m_password = psw_edt.getText().toString();

		String nullPrompt = null;
		// If both fields are empty, the prompt becomes the account label, then "或", the password
		// label, and "不能为空". The method then returns -1, and 0 means both fields have text.
		if (m_account == null || m_account.length() == 0) {
			nullPrompt = getResources().getString(R.string.account);
		}
		if (m_password == null || m_password.length() == 0) {
			if (nullPrompt != null) {
				nullPrompt +=  "或" + getResources().getString(R.string.password);
			} else {
				nullPrompt =getResources().getString(R.string.password);
			}
		}
		if (nullPrompt != null) {
			nullPrompt += "不能为空";
			Toast.makeText(this, nullPrompt, Toast.LENGTH_SHORT).show();
			return -1;
		}

		return 0;
	}

	/**
	 * 登录
	 * 
	 * @param userId
	 *            用户id
	 * @param passwd
	 *            密码
	 */
	public void login(String userId, String passwd, boolean isShowProgressDialog) {
		
		if (CheckLoginInfo() == 0) {
			if(ToolUtils.checkNetwork(this)){
				ToolUtils.hideImputMethode(this);
				if (isShowProgressDialog) {
					// Cancelling the progress dialog asks the server to log out rather than abort
					// the pending request.
					ToolUtils.showProgress(this,
							getResources().getString(R.string.main_logining), new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									HttpNetWorkCenter.getInstance().requestLoginOut(getApplicationContext());
								}
							});
				}
				// 记住登录类型
				ConfigurationData.saveSpDataInt(getApplicationContext(), "login_type", TagDefine.LOGIN_TYPE_ACCOUNT);
				// No result is returned here. The reply arrives later as the login-success
				// broadcast that LoginReceiver handles.
				HttpNetWorkCenter.getInstance().requestLogin(userId,passwd,getApplicationContext());
				
			}else{
				ToolUtils.showNetWorkSetDialog(this);
			}
		}
	}
 
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back:
			if (!MainActivity.hasRun) {
				Intent data = new Intent(LoginActivity.this, MainActivity.class);
				data.addFlags(StartOverActivity.FLAG_UN_LOGIN);
				LoginActivity.this.startActivity(data);
			}
			finish();
			break;
			
		case R.id.main_login_account_del:
			account_edt.setText("");
			break;
			
		case R.id.main_login_pwd_del:
			psw_edt.setText("");
			break;
			
		case R.id.mobile_login:
			Drawable drawable;
			// isShown also needs every parent to be visible, so a hidden parent makes this branch
			// show the panel.
			if(linear_login.isShown()){
				drawable = getResources().getDrawable(R.drawable.ic_arrow_down);
				linear_login.setVisibility(View.GONE);
			}else{
				drawable = getResources().getDrawable(R.drawable.ic_arrow_up);
				linear_login.setVisibility(View.VISIBLE);
			}
			
			// setCompoundDrawables draws with the drawable's bounds, so they are set to the
			// intrinsic size first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			((TextView)v).setCompoundDrawables(drawable, null, null, null);
		
			break;
			
		case R.id.btn_login:
			login(account_edt.getText().toString(),
						psw_edt.getText().toString(), true);
			break;
		case R.id.forgot:
			startActivity(new Intent(this,ForgetPasswordActivity.class));
			break;
		case R.id.btn_register:
			startActivity(new Intent(this,RegisterActivity.class));
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the single registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public void wxAuthSucc(String access_token, String openid) {
		
	}
	
	@Override
	public void wxAuthFail(int errCode) {
		Toast.makeText(getApplicationContext(), "微信登录失败", Toast.LENGTH_SHORT).show();
	}


	
	/**
	 * Turns login broadcasts into UI and App state; interval and hasSucc persist across broadcasts
	 * for this activity's lifetime.
	 */
	class LoginReceiver extends BroadcastReceiver {
		long interval;
		boolean hasSucc;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.torteren.action.loginSuccess".equals(action)) {
				// The progress dialog is closed for every broadcast, even one dropped by the
				// timing check below.
				ToolUtils.closeProgress();
				if (interval == 0) {
					interval = SystemClock.elapsedRealtime();
				} else {
					// A broadcast within 250 ms of the previous accepted one is dropped, and the
					// timer is reset to 0. A third broadcast right after is then accepted again as
					// if it were the first.
					if (SystemClock.elapsedRealtime() - interval < 250) {
						interval = 0;
						return;
					}
					interval = SystemClock.elapsedRealtime();
				}

				// A missing extra gives -1. Any negative value is a failure: -1 shows the general
				// failure toast, and other negatives show the wrong-password toast.
				int userId = intent.getIntExtra("userId", -1);
				
				if (userId < 0) {
					//登录失败
					if (!hasSucc) {
						if (userId == -1) {
							App.showToast(R.string.login_fall_toast);
						} else {
							App.showToast(R.string.login_user_password_error_toast);
						}
					}
					((App)getApplication()).setLoginStatus(StartOverActivity.FLAG_UN_LOGIN);
					return;
				}

				hasSucc = true;
				Intent data = new Intent(LoginActivity.this,
						MainActivity.class);
				// A success broadcast still fails if no user info can be read; the status is then
				// set back to not logged in.
				if (getUserIfoNoToast() == null) {
					App.showToast(R.string.login_fall_toast);
					((App)getApplication()).setLoginStatus(StartOverActivity.FLAG_UN_LOGIN);
					
				}else{
					((App)getApplication()).setLoginStatus(StartOverActivity.FLAG_HAS_LOGIN);
					data.addFlags(StartOverActivity.FLAG_HAS_LOGIN);
					LoginActivity.this.startActivity(data);
					// MainActivity is started at once, but this activity finishes only 5000 ms
					// later, through a task posted on the account field's handler.
					account_edt.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							finish();
						}
					}, 5000L);
				}
			}
		}
	}
}
