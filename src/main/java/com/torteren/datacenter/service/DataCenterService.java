/*
 * Runs a background Android service that signs a phone user in over two stages: an HTTP check-in
 * that returns a session id, business socket address and encryption key, then a socket login
 * command built from that session. Startup reads server addresses from a config file and builds
 * the network proxy, and only then registers a broadcast receiver that drives login, logout and
 * reconnects on connectivity changes. Every outcome of a login attempt is broadcast, carrying the
 * user id on success and -1 on failure. A shared flag records whether check-in has succeeded, and
 * it decides whether a retry repeats check-in or only the socket login.
 */
package com.torteren.datacenter.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.torteren.datacenter.aidl.IErrorRespone;
import com.torteren.datacenter.aidl.INetResult;
import com.torteren.datacenter.databuffer.HttpParse;
import com.torteren.datacenter.databuffer.MakeRequestPacket;
import com.torteren.datacenter.databuffer.MakeResponsePacket;
import com.torteren.datacenter.databuffer.NetProtocolLayer;
import com.torteren.datacenter.entity.CheckBizResult;
import com.torteren.datacenter.entity.UserLoginACK;
import com.torteren.datacenter.entity.UserLoginOutACK;
import com.torteren.datacenter.network.NetWorkParams;
import com.torteren.datacenter.network.NetworkCenterProxy;
import com.torteren.datacenter.network.SocketManager;
import com.torteren.datacenter.utils.DataCenterLog;
import com.torteren.datacenter.utils.EncryptUntils;
import com.torteren.datacenter.utils.Utils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;

public class DataCenterService extends Service {

	public static final byte TYPE_ANDROID = 0x02; // 设备类型 Android:2
	public static final String PASSWORD = "password";
	public static final String TAG = "CommCenterService";
	public static final String USERID = "userId";
	public static final String PHONE_LOGIN_ACTION = "com.torteren.datacenter.login";
	public static final String PHONE_LOGIN_SUCC_ACTION = "com.torteren.action.loginSuccess";
	public static final String PHONE_LOGOUT_ACTION = "com.torteren.datacenter.loginout";
	// only a sender holding it (this app, the system) reaches the receiver
	public static final String PERMISSION = "com.torteren.datacenter.permission.DATACENTER";

	/**
	 * Stays null until init runs, which is why every method that uses it first checks
	 * isServiceReady.
	 */
	private NetworkCenterProxy mNetProxy;
	private HandlerThread mHandlerThread = new HandlerThread("CommCenterThread");
	/**
	 * Holds the addresses passed to init; the check-in URL is read from here, and a successful
	 * check-in overwrites the socket ip and port.
	 */
	private HashMap<String, String> mProperties = new HashMap<String, String>();
	private IErrorRespone iError;

	/**
	 * True from a successful check-in until a logout broadcast arrives; netError and the
	 * connectivity handler use it to choose between a full check-in and a plain socket login.
	 */
	private boolean hasConnectedServer = false;
	/**
	 * Set only at the end of init; while false, requestGet returns -1 and the other request
	 * methods return without calling the proxy, so no callback runs and no result is broadcast.
	 */
	private boolean isServiceReady = false;
	private String sessionId = "";
	/**
	 * The last credentials received in a login broadcast, kept so netError can repeat the
	 * check-in; they stay empty strings until such a broadcast arrives.
	 */
	private String account = "";
	private String pwd = "";

	/**
	 * Elapsed-realtime of the last accepted connectivity broadcast; 0 means the next one is
	 * accepted without any timing check.
	 */
	private long interval = 0;
	private ConnectivityManager connectivityManager;
	private ConnectionChangeReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mHandlerThread.start();
		// init must run before the receiver is registered, so that a broadcast arriving at once
		// finds mNetProxy built and isServiceReady set.
		initService();
		registerRecevier();
	}

	private void initService() {
		DataCenterLog.i(TAG, "1: =====================Start to init ServerAddress=====================");
		try {
			File f = new File("/data/system/AppConfig.prop");
			// When the config file exists, each address comes from it and a missing key passes
			// null to init; otherwise a fixed check-in URL is used with the other values empty. An
			// exception here leaves isServiceReady false, so every later request is silently
			// skipped.
			if (f.exists()) {
				DataCenterLog.e(TAG, f.getPath() + " ===================== file.exists()");
				HashMap<String, String> map = Utils.parseConfigFile(f);
				init(map.get(Utils.KEY_CHECKIN_IP), map.get(Utils.KEY_SOCKET_IP), map.get(Utils.KEY_SOCKET_PORT),
						map.get(Utils.KEY_BIZ_IP), map.get(Utils.KEY_BIZ_TOKENKEY), map.get(Utils.KEY_FILE_IP));
			} else {
				init("http://10.0.0.114:8080/phone/index.do", "", "", "", "", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void accessService(String userId, String password) {
		DataCenterLog.i(TAG, "2: =====================Start to Connect Server=====================");
		StringBuffer url = new StringBuffer();
		// The query carries the URI-encoded user id and an MD5 of the password, so the raw
		// password is never placed in the URL.
		url.append(mProperties.get(Utils.KEY_CHECKIN_IP)).append("?userId=").append(Uri.encode(userId)).append("&password=")
				.append(Utils.getMD5Str(password, 0, 32));
		DataCenterLog.e(TAG, mProperties.get(Utils.KEY_CHECKIN_IP));
		// The return value of requestGet is ignored, so when the service is not ready the callback
		// never runs and no failure is broadcast.
		requestGet(url.toString(), new INetResult() {
			@Override
			public void onNetResult(int callId, int nRet, byte[] data) {
				CheckBizResult result = HttpParse.getInstance().paserCheckIn(data);
				// Only a parsed result whose mRet is 238 counts as success; a null result from a
				// failed parse takes the same failure path.
				if (result == null || result.mRet != 238) {
					DataCenterLog.i(TAG, "=====================access to server fail=====================");
					networkStateChanged(4);
					notifyLoginSucc(DataCenterService.this, -1);
				} else {
					DataCenterLog.i(TAG, "=====================access to server success=====================");
					networkStateChanged(3);
					if (mProperties != null) {
						mProperties.put(Utils.KEY_SOCKET_IP, result.mBusiIP);
						mProperties.put(Utils.KEY_SOCKET_PORT, result.mPort);
					}
					// The socket address is switched first, and the session fields are stored
					// before login() because the login packet reads sessionId and
					// NetProtocolLayer.userId.
					setNetworkParams(result.mPort, result.mBusiIP);
					sessionId = result.mSessionId;
					EncryptUntils.teaKey = result.mTeaKey;
					hasConnectedServer = true;
					NetProtocolLayer.userId = result.userId;
					// 用 uid 和 sessionId 登录
					login();
				}
			}

			@Override
			public IBinder asBinder() {
				return null;
			}
		});
	}

	private void login() {
		DataCenterLog.i(TAG, "3: =====================Start to login=====================");
		short uCMDID = 0x0011;
		// The packet depends on state left by a successful check-in, which is why netError calls
		// login() directly only when hasConnectedServer is true.
		byte[] datas = MakeRequestPacket.makeLogin_0x0011(NetProtocolLayer.userId, sessionId, TYPE_ANDROID);
		requestLogin(uCMDID, datas, new INetResult() {

			@Override
			public void onNetResult(int callId, int nRet, byte[] data) {
				DataCenterLog.d(TAG, "----->>> nRet = " + nRet);
				// Any nRet other than 0 reports state 7 and broadcasts -1.
				if (nRet == 0) {
					DataCenterLog.i(TAG, "=====================login successful！=====================");
					MakeResponsePacket mrp = new MakeResponsePacket();
					UserLoginACK struct = mrp.makeLoginACKObj_0x0012(data);
					/**
					 * 解析数据完成，捕获到JAVA中
					 */
					System.out.println("*******************************************");
					System.out.println("Ret = " + struct.mnRet);
					Calendar timer = struct.time;
					int year = timer.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, so a MONTH of 0 prints as 1.
					int month = (1 + timer.get(Calendar.MONTH));
					int hour = timer.get(Calendar.HOUR_OF_DAY);
					int day = timer.get(Calendar.DATE);
					int minute = timer.get(Calendar.MINUTE);
					int second = timer.get(Calendar.SECOND);
					System.out.println("Time = " + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":"
							+ second);
					System.out.println("cbSize = " + struct.cbSize);
					System.out.println("userId = " + struct.userInfo.userid);
					System.out.println("nickName = " + struct.userInfo.nickname);
					System.out.println("sex = " + struct.userInfo.sex);
					System.out.println("isActive = " + struct.userInfo.isactive);
					System.out.println("activeDate = " + struct.userInfo.activedate);
					System.out.println("signature = " + struct.userInfo.signature);
					System.out.println("photoId = " + struct.userInfo.photoid);
					System.out.println("cityId = " + struct.userInfo.cityid);
					System.out.println("carId = " + struct.userInfo.carid);
					System.out.println("iconPhoto = " + struct.userInfo.userphoto);
					System.out.println("carPhoto = " + struct.userInfo.usercarphoto);
					System.out.println("mobileNo = " + struct.userInfo.mobileno);
					System.out.println("email = " + struct.userInfo.email);
					System.out.println("carMame = " + struct.userInfo.carnikename);
					System.out.println("nickNamepy = " + struct.userInfo.nicknamepinyin);
					System.out.println("sn = " + struct.sn);
					System.out.println("*******************************************");
					// The broadcast carries the user id from the server's reply, not the id that
					// was typed in.
					notifyLoginSucc(DataCenterService.this, struct.userInfo.userid);
					networkStateChanged(6);
				} else {
					networkStateChanged(7);
					notifyLoginSucc(DataCenterService.this, -1);
				}
			}

			@Override
			public IBinder asBinder() {
				return null;
			}
		});
	}

	/**
	 * Returns the proxy's result for the request, or -1 without sending anything when init has not
	 * completed.
	 */
	public int requestGet(String url, INetResult callback) {
		if (!isServiceReady) {
			return -1;
		}
		return mNetProxy.httpGetRequest(url, callback);
	}

	private void setNetworkParams(String port, String ip) {
		if (!isServiceReady) {
			return;
		}
		// If the socket manager has no params yet, nothing is changed and no connection is
		// cleared.
		NetWorkParams tParams = SocketManager.getInstance().getNetWorkParams();
		if (tParams != null) {
			tParams.mBusinessPort = port;
			try {
				// On an unresolvable host, state 1 is reported, yet the params are still saved
				// with the new port and the previous address, and connections are still cleared.
				tParams.setBusinessAddress(InetAddress.getByName(ip));
			} catch (UnknownHostException e) {
				e.printStackTrace();
				mNetProxy.networkStateChanged(1);
			}
			SocketManager.getInstance().setNetWorkParams(tParams);
			// 切换地址后，断开socket
			mNetProxy.cleanConnections(0xfb);
		}
	}

	/**
	 * 执行登录通信
	 */
	private void requestLogin(int uCMDID, byte[] body, INetResult callBack) {
		if (!isServiceReady) {
			return;
		}
		mNetProxy.userValidate(uCMDID, body, callBack);
	}

	/**
	 * 退出登录
	 */
	public void requestLoginOut(String deviceId, byte bSystemType, INetResult callback) {
		if (!isServiceReady) {
			return;
		}
		// Like the other request methods, this does nothing before init has completed, so the
		// callback is never called.
		mNetProxy.userLoginOut(deviceId, bSystemType, callback);
	}

	/**
	 * 通知网络状态发生了改变
	 */
	private void networkStateChanged(int networkState) {
		if (!isServiceReady) {
			return;
		}
		mNetProxy.networkStateChanged(networkState);
	}

	private void init(String checkInAddr, String socketAddr, String socketPort, String bizAddr, String bizTokenKey,
			String fileAddr) {
		// The null check lets init take effect only once; later calls ignore their arguments.
		if (iError == null) {
			iError = new IErrorRespone() {
				@Override
				public void onErrorRespone(int errDeal) {
					// Codes 0xfc and 0xfb are only logged; every other code starts recovery
					// through netError.
					if (errDeal == 0xfc) {
						DataCenterLog.d(TAG, "Relogin");
					} else if (errDeal == 0xfb) {
						DataCenterLog.e(TAG, "LogOut");
					} else {
						// Only the low byte is logged, so 0x1fa would appear as "fa".
						DataCenterLog.e(TAG, "onErrorRespone----" + Integer.toHexString(errDeal & 0xff));
						netError();
					}
				}
			};
			DataCenterLog.d(TAG, "=====================init Datacenter=====================");
			mNetProxy = new NetworkCenterProxy(this, socketAddr, socketPort, iError);
			mProperties.put(Utils.KEY_CHECKIN_IP, checkInAddr);
			mProperties.put(Utils.KEY_SOCKET_IP, socketAddr);
			mProperties.put(Utils.KEY_SOCKET_PORT, socketPort);
			mProperties.put(Utils.KEY_BIZ_IP, bizAddr);
			mProperties.put(Utils.KEY_BIZ_TOKENKEY, bizTokenKey);
			mProperties.put(Utils.KEY_FILE_IP, fileAddr);
			isServiceReady = true;
		}
	}

	private void registerRecevier() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(PHONE_LOGIN_ACTION);
		filter.addAction(PHONE_LOGOUT_ACTION);
		mReceiver = new ConnectionChangeReceiver();
		// With a null scheduler handler, onReceive runs on the main thread, so login and logout
		// requests are started from there.
		registerReceiver(mReceiver, filter, PERMISSION, null);
	}

	private boolean checkNetworkAvailable(Context context) {

		try {
			// Returns true when an active network reports available and also reports state 9;
			// otherwise it broadcasts -1, reports state 1 and returns false. An exception returns
			// false without any broadcast or state report.
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			DataCenterLog.i(TAG, "network state, Mobile : " + (mobNetInfo != null && mobNetInfo.isConnected())
					+ " WIFI : " + (wifiNetInfo != null && wifiNetInfo.isConnected()));

			if (info != null && info.isAvailable()) {
				DataCenterLog.i(TAG, "network actived !!!");
				networkStateChanged(9);
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						DataCenterLog.i(TAG, "wifi ok");
					}
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						DataCenterLog.i(TAG, "3G ok");
					}
				}
				return true;
			} else {
				DataCenterLog.i(TAG, "no network availbale!!!");
				notifyLoginSucc(DataCenterService.this, -1);
				networkStateChanged(1);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void netError() {
		// Failure is broadcast before recovery starts, so listeners see -1 even if the retry later
		// succeeds.
		notifyLoginSucc(DataCenterService.this, -1);
		if (checkNetworkAvailable(DataCenterService.this)) {
			// Without a completed check-in, the stored credentials are sent again; with one, the
			// existing session is reused for a socket login.
			if (!hasConnectedServer) {
				accessService(account, pwd);
			} else {
				login();
			}
		}

	}

	private void notifyLoginSucc(Context mContext, int userId) {
		Intent intt = new Intent(PHONE_LOGIN_SUCC_ACTION);
		// The extra is an int: the user id on success, -1 on any failure.
		intt.putExtra(USERID, userId);
		mContext.sendBroadcast(intt);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		mHandlerThread.quit();
	}

	/**
	 * 网络变化、登录和退出登录的广播
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				DataCenterLog.i(TAG, "network state changed !!!");
				// Debounce example: events at 1000, 1100 and 1150 ms. The first is accepted and
				// stores 1000; the second is within 250 ms, so it resets interval to 0 and is
				// dropped; the third finds 0 and is accepted.
				if (interval == 0) {
					interval = SystemClock.elapsedRealtime();
				} else {
					if (SystemClock.elapsedRealtime() - interval < 250) {
						interval = 0;
						return;
					}
					interval = SystemClock.elapsedRealtime();
				}
				// The check is skipped unless check-in has succeeded, so before check-in a
				// connectivity change broadcasts nothing and sends no login.
				if (hasConnectedServer && checkNetworkAvailable(context)) {
					login();
				}
			} else if (PHONE_LOGIN_ACTION.equals(intent.getAction())) {
				String userId = intent.getStringExtra(USERID);
				String password = intent.getStringExtra(PASSWORD);
				// The credentials are kept so that netError can later repeat the check-in with
				// them.
				account = userId;
				pwd = password;
				accessService(userId, password);
			} else if (PHONE_LOGOUT_ACTION.equals(intent.getAction())) {
				// Cleared before the logout request, so from now on reconnects and error recovery
				// go through a fresh check-in rather than a socket login.
				hasConnectedServer = false;
				requestLoginOut(String.valueOf(NetProtocolLayer.userId), TYPE_ANDROID, new INetResult() {
					@Override
					public void onNetResult(int callId, int nRet, byte[] data) throws RemoteException {
						if (nRet == 0) {
							DataCenterLog.i(TAG, "=====================loginOut successful！=====================");
							MakeResponsePacket mrp = new MakeResponsePacket();
							UserLoginOutACK mUserLoginOutACK = mrp.makeLoginOffACKObj_0x0014(data);
							System.out.println(mUserLoginOutACK.mnRet);
						} else {
							DataCenterLog.i(TAG, "=====================loginOut fail！=====================");
						}
					}

					@Override
					public IBinder asBinder() {
						return null;
					}
				});
			}
		}
	}

}
