/*
 * Binds a device to a user through a chain of server calls, then logs the user in. The verify-code
 * button requests an SMS code. The register button checks the form and registers the phone with a
 * random six-digit password. On success it binds the device serial, phone, car type and plate. The
 * bind reply's account and password go into userName and password and are shown in a dialog. A
 * countdown on the dialog's button then logs in automatically. The login result arrives as a
 * broadcast to LoginReceiver, which saves the credentials and opens MainActivity. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.gardavel.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.app.App;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.BindUserInfo;
import com.gardavel.phone.netcenter.entry.CityInfo;
import com.gardavel.phone.netcenter.entry.ProvinceInfo;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.CustomDialog;
import com.gardavel.phone.widget.ProvinceCityCodeChooiceDialog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Public and static so that NewFriendsActivity can copy it.
	 */
	public static boolean debug = true;
	private final String TAG ="RegisterActivity";
	private Context mContext;
	private TextView title_tv;
	private Button btn_back;
	EditText device_sn;
	EditText sn_verify_code;
	EditText phone_number;
	EditText car_number;
	EditText phone_check_code;
	
	Button get_verify_code;
	RelativeLayout car_type_layout;
	TextView car_type_txt;
	Button btn_register;
	LoginReceiver receiver;
	
	String carTypeId;
	
	TextView provincial_tv;
	View parentView;
	ProvinceCityCodeChooiceDialog proviceDialog;
	private String userName;
	private String password;
	private Button positionBtn=null;
	/**
	 * Countdown for the automatic login, starting at 6. Each tick decrements and redisplays it:
	 * 6→5 … 1→0, showing "(0)". The tick after that, with count at 0, calls login, so the login
	 * fires about seven seconds after the dialog opens. The counter is not reset anywhere.
	 */
	private int count=6;
    public Handler mHandler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch(msg.what){
            case 1:
            	if(positionBtn!=null){
	            	if(count>0){
	            		count--;
	            		positionBtn.setText(mContext.getResources().getString(R.string.login)+"("+count+")");
	            		mHandler.sendEmptyMessageDelayed(1, 1000);
	            	}else if (count==0){
	            		login(userName, password);
	            	}
            	}
                break;
            }
        };
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_register, null);
		setContentView(parentView);
		mContext = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torteren.action.loginSuccess");
		receiver = new LoginReceiver();
		// From API 33 on, the receiver is registered as not exported, so other apps cannot deliver
		// this action to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		
		initView();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("关联HUD");
		
		device_sn = (EditText)findViewById(R.id.device_sn);	
		sn_verify_code = (EditText)findViewById(R.id.sn_verify_code);
		phone_number = (EditText)findViewById(R.id.phone_number);	
		car_number = (EditText)findViewById(R.id.car_number);	
		phone_check_code = (EditText)findViewById(R.id.phone_check_code);	
		car_type_layout = (RelativeLayout)findViewById(R.id.car_type_layout);	
		car_type_txt = (TextView)findViewById(R.id.car_type_txt);	
		btn_register = (Button)findViewById(R.id.btn_register);	
		get_verify_code=(Button)findViewById(R.id.get_verify_code);
		
		btn_back.setOnClickListener(this);
		car_type_layout.setOnClickListener(this);
		get_verify_code.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		
		findViewById(R.id.provincial_tv).setOnClickListener(this);
		provincial_tv = (TextView)findViewById(R.id.provincial_tv);	
	}
	
	/**
	 * Rejects an empty number or one whose length is not 11 before the request. Only a reply with
	 * reNet 238, non-null data and a parseable body produces a toast.
	 */
	public void verifyMobile(String mobile,String type){
		if(mobile==null||mobile.equals("")){
			App.showToast(getResources().getString(R.string.terminal_bind_mobile));
			return;
		}else if(mobile.length()!=11){
			App.showToast(getResources().getString(R.string.phone_number_err));
			return;
		}
		if (ToolUtils.checkNetwork(this)) {
    		ToolUtils.hideImputMethode(this);
			HttpNetWorkCenter.getInstance().verifyMobile(mobile, type, new HttpNetResult() {
				
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if(238 == reNet){
						if(null != data){ 
							DataCenterLog.i(TAG, new String(data));
							ResultInfo mResultInfo = parseResultData(new String(data));
							if(mResultInfo == null)
								return;
							if(mResultInfo.retCode==0){
								App.showToast("请求手机验证码成功");
							}else{
								App.showToast(mResultInfo.message);
							}
						}
					}
				}
			});
		} else {
    		ToolUtils.showNetWorkSetDialog(RegisterActivity.this);
		}
	}
	
	public void registerUser(String type,final String no,String verifyCode,String passwd){
		// Registration goes ahead only when checkRegisterInfo returns 0.
		if(checkRegisterInfo()==0){
		if (ToolUtils.checkNetwork(this)) {
    		ToolUtils.hideImputMethode(this);
			HttpNetWorkCenter.getInstance().registerUser(type, no, verifyCode, passwd, new HttpNetResult() {
				
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if(238 == reNet){
						if(null != data){
							DataCenterLog.i(TAG, new String(data));
							ResultInfo mResultInfo = parseResultData(new String(data));
							if(mResultInfo == null)
								return;
							// retCode 0 and 1008 both go on to the bind step. The plate is the
							// province prefix text plus the typed number, e.g. "AB" and "12345"
							// give "AB12345".
							if(mResultInfo.retCode==0||mResultInfo.retCode==1008){
								String sn = device_sn.getText().toString();
								String phone = phone_number.getText().toString();
								String carNum = provincial_tv.getText().toString()+car_number.getText().toString();
								terminalBindUserNew(sn,phone,carTypeId,carNum);
							}else{
								App.showToast(mResultInfo.message);
							}
						}
					}
				}
			});
		} else {
    		ToolUtils.showNetWorkSetDialog(RegisterActivity.this);
		}
		} 
	}
	
	/**
	 * Revalidates the form. On retCode 0 it takes only the first bind item and stores its
	 * credentials in the fields shared with the countdown and the receiver. An empty list does
	 * nothing, and an unparseable reply shows the generic failure toast.
	 */
	public void terminalBindUserNew(String sn,final String mobile,String carTypeId,String carNum){
		
		if(checkRegisterInfo()==0){
		if (ToolUtils.checkNetwork(this)) {
    		ToolUtils.hideImputMethode(this);
			HttpNetWorkCenter.getInstance().terminalBindUserNew(sn, mobile,carTypeId, carNum, new HttpNetResult() {
				
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if(238 == reNet){
						if(null != data){
							BindUserInfo mBindUserInfo=BindUserInfo.parseBindUserInfoData(new String(data));
							if(mBindUserInfo==null){
								App.showToast(R.string.oper_fail);
							}else if(mBindUserInfo.retCode==0){
								ArrayList<BindUserInfo.BindUserItem> mBindUserInfoList=mBindUserInfo.bindUserInfoList;
								if(mBindUserInfoList.size()>0){
									BindUserInfo.BindUserItem mBindUserItem=mBindUserInfoList.get(0);
									userName=mBindUserItem.userId;
									password=mBindUserItem.password;
									showBindUserDialog(userName, password);
								}
							}else{
								App.showToast(mBindUserInfo.message);
							}
						}
					}
				}
			});
		} else {
    		ToolUtils.showNetWorkSetDialog(RegisterActivity.this);
		}
		} 
	}

	/**
	 * Returns -1 and shows a toast when the phone field is empty, otherwise 0.
	 */
	private int checkMobile(){
		int res = 0;
		String str_mobile = phone_number.getText().toString();
		String msg = null;
		if(phone_number == null || phone_number.length() == 0){
		    msg = getResources().getString(R.string.terminal_bind_mobile);		
		}
		if(msg != null)
		{	
			msg += "不能为空";
			Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
		    res = -1;
		}
		return res; 
	}
	/**
	 * Fields are checked in a fixed order and only the first missing one gets a toast. The result
	 * is 0 only when all are filled, else -1. carTypeId is set only by onActivityResult.
	 */
	private int checkRegisterInfo(){
		int res = -1;
		String str_sn = device_sn.getText().toString();
		String str_mobile = phone_number.getText().toString();
		String str_car_num = car_number.getText().toString();
		String str_phone_code = phone_check_code.getText().toString();
		
		if(device_sn != null && device_sn.length() != 0){
			
			if(phone_number != null && phone_number.length() != 0){						
			   if( phone_check_code  != null && phone_check_code.length() != 0)
			   {	
				   if(car_type_txt  != null && car_type_txt.length() != 0)
				   {
					   if(carTypeId != null && !carTypeId.equals(""))
					   {
						   if(car_number  != null && car_number.length() != 0)
						   {
							   res = 0;  
						   }else
							   App.showToast(getResources().getString(R.string.terminal_bind_car_num));
					   }else 
						   App.showToast(getResources().getString(R.string.terminal_bind_car_type_id_null));
				   }else 
					   App.showToast(getResources().getString(R.string.terminal_bind_car_type));
			   }else
			    App.showToast(getResources().getString(R.string.terminal_bind_check_code));
			}else
				App.showToast(getResources().getString(R.string.terminal_bind_mobile));
		}else
			App.showToast(getResources().getString(R.string.terminal_bind_device_sn));
		return res; 
	}	
	
	public boolean isMobileNO(String mobiles) {
		// 11-digit mobile number starting with 13, 15 or 18
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	class ResultInfo {
		public String data;
		public String message;
		public int retCode;
		public String page;
	}
	/**
	 * Returns null for empty input or when any of the four keys is missing or of the wrong type,
	 * since getString and getInt throw JSONException. The callers treat null as "ignore this
	 * reply".
	 */
	public ResultInfo parseResultData(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		ResultInfo ret = null;
		JSONObject dataJson;
		try {
			dataJson = new JSONObject(json);
			ret = new ResultInfo();
			ret.data=dataJson.getString("data");
			ret.retCode = dataJson.getInt("retCode");
			ret.message = dataJson.getString("message");
			ret.page= dataJson.getString("page");
		} catch (JSONException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.get_verify_code:
			verifyMobile(phone_number.getText().toString(), "2");
			break;
		case R.id.car_type_layout:
			Intent intent = new Intent(RegisterActivity.this, CarInfoListActivity.class);
		    // Request code 1 is the only one onActivityResult handles.
		    startActivityForResult(intent,1);
			break;
		case R.id.provincial_tv:
			showProvinceCityCodeDialog();
			break;
		case R.id.btn_register:
			// The password is a SecureRandom value in 0–999999, zero-padded to six digits; for
			// example, 4217 becomes "004217".
			registerUser("1", phone_number.getText().toString(), phone_check_code.getText().toString(), String.format("%06d", new SecureRandom().nextInt(1000000)));
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Needs request 1 and RESULT_OK; a cancelled picker leaves the previous car type and
		// carTypeId unchanged.
		if((requestCode == 1) && (resultCode == RESULT_OK))
		{
			car_type_txt.setText(data.getStringExtra("carInfo"));
			carTypeId = data.getStringExtra("carTypeId");
			Log.i(TAG, "carTypeId:"+carTypeId);
		}
	}
	
	
	/**
	 * Logs every province short name, then queries cities for the entry at index 1.
	 */
	private void queryProvinceShort()
	{	
		if (ToolUtils.checkNetwork(this)) {
    		HttpNetWorkCenter.getInstance().queryProvinceShort(new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if(238 == reNet){
						if(null != data){
							DataCenterLog.i(TAG, new String(data));
							ProvinceInfo mProvinceInfo = ProvinceInfo.parseProvinceInfoData(new String(data));
							for(int i = 0; i < mProvinceInfo.provinceInfoList.size();i++)
							{
								Log.i(TAG, "shortName:"+mProvinceInfo.provinceInfoList.get(i).shortName);
							}				
							queryCityShort(mProvinceInfo.provinceInfoList.get(1).shortName);												
						}
					}
				}
			});
		} else {
    		ToolUtils.showNetWorkSetDialog(RegisterActivity.this);
		}	
	}
	
	/**
	 * Only logs each city's carNum; the reply changes no state.
	 */
	private void queryCityShort(String pShortName)
	{
		if (ToolUtils.checkNetwork(this)) {
    		HttpNetWorkCenter.getInstance().queryCityShort(pShortName, new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if(238 == reNet){
						if(null != data){
							DataCenterLog.i(TAG, new String(data));
							CityInfo mCityInfo = CityInfo.parseCityInfoData(new String(data));
							for(int i = 0; i < mCityInfo.cityInfoList.size();i++)
							{
								Log.i(TAG, "carNum:"+mCityInfo.cityInfoList.get(i).carNum);
							}	
						}
					}
				}
			});
		} else {
    		ToolUtils.showNetWorkSetDialog(RegisterActivity.this);
		}
	}
	
	/**
	 * Creates the chooser once and reuses it. It opens with the current prefix text, and a
	 * selection is written back to provincial_tv.
	 */
	private void showProvinceCityCodeDialog(){
		if(proviceDialog==null){
			proviceDialog = new ProvinceCityCodeChooiceDialog(this,new ProvinceCityCodeChooiceDialog.FrushProvientCitycodeListener() {
				@Override
				public void onFrushProvientCitycode(String provientCitycode) {
					provincial_tv.setText(provientCitycode);
				}
			});
		}
		proviceDialog.showDialog(parentView, provincial_tv.getText().toString());
	}
	
	/**
	 * The positive button logs in at once. Keeping the button in positionBtn lets the handler
	 * relabel it with the countdown, and a non-null positionBtn is what enables the ticks.
	 */
	public Dialog showBindDialog(Context context,int resTitle,View view){
		CustomDialog.Builder dialog;
		dialog = new CustomDialog.Builder(context);
		dialog.setTitle(resTitle);
		
		dialog.setContentView(view);
		dialog.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				login(userName, password);
			}
		});
		Dialog d = dialog.create();
		d.show();
		positionBtn = dialog.getPositiveButtonBtn();
		return d;
	}
	
	/**
	 * A null user shows nothing and starts no countdown. Otherwise the first tick is posted one
	 * second after the dialog is shown.
	 */
	private void showBindUserDialog(String user,String password){
		if(user==null)return;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_bind_user_info, null);
		TextView userNameTv=(TextView)layout.findViewById(R.id.band_user_name);
		TextView userPasswordTv=(TextView)layout.findViewById(R.id.band_user_password);
		userNameTv.setText("账号："+user);
		userPasswordTv.setText("密码："+password);
		showBindDialog(this, R.string.terminal_bind_user_info,layout);
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}
	
	/**
	 * Cancelling the progress dialog requests a logout. The login outcome is not returned here:
	 * LoginReceiver closes the progress when the login-success action arrives.
	 */
	public void login(String userId,String password) {
		if (ToolUtils.checkNetwork(this)) {
    		ToolUtils.hideImputMethode(this);
    		ToolUtils.showProgress(this,getResources().getString(R.string.main_logining), new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					HttpNetWorkCenter.getInstance().requestLoginOut(getApplicationContext());
				}
			});
    		HttpNetWorkCenter.getInstance().requestLogin(userId, password, this);
		} else {
    		ToolUtils.showNetWorkSetDialog(RegisterActivity.this);
		}
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    
    class LoginReceiver extends BroadcastReceiver{
		/**
		 * Once a login has succeeded, later failure broadcasts show no toast.
		 */
		boolean hasSucc;
		long interval;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.torteren.action.loginSuccess".equals(action)){
            	ToolUtils.closeProgress();
            	
            	// Drops a broadcast that arrives within 250 ms of the previous one and resets the
            	// timer. For example, with a broadcast at 1000 ms, one at 1100 ms is dropped and
            	// interval becomes 0, so one at 1200 ms counts as new and is handled.
            	if(interval==0){
            		interval = SystemClock.elapsedRealtime();
            	}else{
					if(SystemClock.elapsedRealtime()-interval<250){
						interval = 0;
						return;
					}
					interval = SystemClock.elapsedRealtime();
            	}
            	int userId = intent.getIntExtra("userId", -1);
            	// A missing extra defaults to -1, so both an absent and a negative userId count as
            	// failure.
            	if(userId<0){
            		if(!hasSucc)Toast.makeText(RegisterActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
            	}else{
            		hasSucc = true;
            		// Saves the credentials from the bind reply and enables automatic login before
            		// MainActivity opens; finish() then removes this screen.
            		ConfigurationData.saveSpDataString(getApplicationContext(), "account", userName);
            		ConfigurationData.saveSpDataString(getApplicationContext(), "password", password);
            		ConfigurationData.saveSpDataBoolean(getApplicationContext(), "if_aouto_login", true);
            		Intent data = new Intent(RegisterActivity.this, MainActivity.class);
            		data.addFlags(StartOverActivity.FLAG_HAS_LOGIN);
            		startActivity(data);
                    finish();
            	}
            }
           
        }
    }
}
