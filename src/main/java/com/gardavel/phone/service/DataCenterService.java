/*
 * Runs the app's background connection service: it sets up the network proxy from a config file,
 * handles login, logout and reconnect broadcasts, and reacts to connectivity changes. Login goes
 * accessService (HTTP check-in) → connectServerTCP (stores session, key and socket address) →
 * login (sends the 0x0011 packet), and every outcome is reported through a PHONE_LOGIN_SUCC_ACTION
 * broadcast. The flags isServiceReady, isLogOut, hasConnectedServer and loginOnNetwork decide
 * whether network errors and network changes trigger a new attempt. It also exposes static
 * download helpers, pushes finished zip downloads over UDP, and stores incoming warning and photo
 * messages in WarningProvider.
 */
package com.gardavel.phone.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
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
import android.text.TextUtils;
import android.util.Log;

import com.torteren.datacenter.aidl.IErrorRespone;
import com.torteren.datacenter.aidl.INetResult;
import com.torteren.datacenter.databuffer.HttpParse;
import com.torteren.datacenter.databuffer.MakeRequestPacket;
import com.torteren.datacenter.databuffer.MakeResponsePacket;
import com.torteren.datacenter.databuffer.NetProtocolLayer;
import com.torteren.datacenter.entity.CheckBizResult;
import com.torteren.datacenter.entity.UserLoginACK;
import com.torteren.datacenter.entity.UserLoginOutACK;
import com.torteren.datacenter.msgdistribute.MsgDefine;
import com.torteren.datacenter.msgdistribute.MsgDistribute;
import com.torteren.datacenter.msgdistribute.MsgInfo;
import com.torteren.datacenter.msgdistribute.ReceiveMessageListener;
import com.torteren.datacenter.network.NetWorkParams;
import com.torteren.datacenter.network.NetworkCenterProxy;
import com.torteren.datacenter.network.SocketManager;
import com.torteren.datacenter.utils.DataCenterLog;
import com.torteren.datacenter.utils.EncryptUntils;
import com.torteren.datacenter.utils.Utils;
import com.gardavel.ftp4j.service.WifiServiceManager;
import com.gardavel.multidownload.aidl.DlEntity;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;
import com.gardavel.multidownload.download.FileEntity;
import com.gardavel.multidownload.download.FileLoaderManager;
import com.gardavel.multidownload.download.ThreadEntity;
import com.gardavel.multidownload.event.EventBus;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.database.WarningProvider;
import com.gardavel.phone.home.WarningRecordActivity;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.WarningInfo;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.udp.UdpRequestCallback;
import com.gardavel.udp.entitybean.ZipFileInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCenterService extends Service {

	public static final String TAG = "DataCenterService";

	/**
	 * 登录
	 */
	public static final String PHONE_LOGIN_ACTION = "com.torteren.datacenter.login";
	/**
	 * 登出
	 */
	public static final String PHONE_LOGOUT_ACTION = "com.torteren.datacenter.loginout";
	/**
	 * relogin
	 */
	public static final String PHONE_RELOGIN_ACTION = "com.torteren.datacenter.relogin";
	public static final String PHONE_UNBIND_NOTICE_ACTION = "com.torteren.action.unbind.notice";
	public static final String PHONE_LOGIN_SUCC_ACTION = "com.torteren.action.loginSuccess";
	/**
	 * 登录参数
	 */
	public static final String USERID = "userId";
	public static final String PASSWORD = "password";
	public static final String SERVICE_INIT_FINISH_ACTION = "com.torteren.datacenter.service.init.finish";
	public static final String PHONE_CONNECT_TCP_SERVER = "com.torteren.datacenter.CONNECT_TCP_SERVER";
	/**
	 * 只有持有该权限的发送者（本应用、系统）能送达以上广播
	 */
	public static final String PERMISSION = com.torteren.datacenter.service.DataCenterService.PERMISSION;

	/**
	 * System type byte sent in both the login packet and the logout request.
	 */
	public static final byte TYPE_ANDROID = 0x02;

	/**
	 * Started in onCreate and quit in onDestroy.
	 */
	private HandlerThread mHandlerThread = new HandlerThread("CommCenterThread");
	// proxy for netcenter
	private NetworkCenterProxy mNetProxy;
	// config
	private HashMap<String, String> mProperties = new HashMap<String, String>();

	private ConnectivityManager connectivityManager;
	/**
	 * Set by connectServerTCP; once true, netError and the connectivity receiver retry with
	 * login() alone instead of repeating the HTTP check-in.
	 */
	private boolean hasConnectedServer = false;

	/**
	 * Set only by init; until then requestGet returns -1 and the other proxy calls do nothing, so
	 * an init failure disables all network access.
	 */
	private boolean isServiceReady = false;
	/**
	 * 广播接收者
	 */
	private ConnectionChangeReceiver mReceiver;
	private IErrorRespone iError;
	/**
	 * True after a logout request or a forced re-login; while set, netError does not retry and the
	 * connectivity receiver does not log in again.
	 */
	private boolean isLogOut;
	/**
	 * 连接出错时没有网络，等网络恢复后再登录
	 */
	private boolean loginOnNetwork;
	/**
	 * Session id from the check-in result; login() puts it in the login packet, so
	 * connectServerTCP must run first.
	 */
	private String sessionId = "";

	/**
	 * Credentials from the last login broadcast, kept so netError and reLogin can repeat the login
	 * without the UI.
	 */
	private String account = "";
	private String pwd = "";
	/**
	 * Elapsed-realtime stamp of the last connectivity event, used by the receiver to drop bursts;
	 * 0 means no stamp.
	 */
	private long interval = 0L;

	/**
	 * Keeps transZipToWifi from sending twice; cleared by the receiver when
	 * ToolUtils.isCanDownload reports false.
	 */
	public static boolean hasSendZip = false;
	EventBus eventBus = EventBus.getDefault();

	public static final String TCP_IP_INFO = "tcp_ip_info";

	@Override
	public void onCreate() {
		super.onCreate();
		App.mApplication.setDataCenterService(this);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mHandlerThread.start();
		initService();
		registerRecevier();
		eventBus.register(this);
		listenWarningMsg();
		registerLoginOut();
		listenerServiceIPChange();
		System.out.println("DataCenterService  onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendBroadcast(new Intent(SERVICE_INIT_FINISH_ACTION));
		System.out.println("DataCenterService  onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Uses the settings file when it exists; otherwise only a check-in address is set and the
	 * socket, business and file entries stay empty. Any exception is printed and swallowed,
	 * leaving isServiceReady false.
	 */
	private void initService() {
		DataCenterLog.i(TAG, "1: =====================Start to init ServerAddress=====================");
		try {
			File file = new File("/data/system/AppConfig.prop");
			if (file.exists()) {
				DataCenterLog.e(TAG, "/data/system/AppConfig.prop ===================== file.exists()");
				HashMap<String, String> cfgMap = Utils.parseConfigFile(file);
				init(cfgMap.get(Utils.KEY_CHECKIN_IP), cfgMap.get(Utils.KEY_SOCKET_IP), cfgMap.get(Utils.KEY_SOCKET_PORT),
						cfgMap.get(Utils.KEY_BIZ_IP), cfgMap.get(Utils.KEY_BIZ_TOKENKEY), cfgMap.get(Utils.KEY_FILE_IP));
			} else {
				init("http://dev-conn.example:81/phone/index.do", "", "", "", "", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/********************************* Connect to server ***********************************/
	@SuppressLint("NewApi")
	private void accessService(final String userId, final String password) {
		DataCenterLog.i(TAG, "2: =====================Start to Connect Server=====================");
		StringBuffer url = new StringBuffer();
		// A password shorter than 32 characters is run twice through Utils.getMD5Str; one of 32 or
		// more is treated as already in final form and appended unchanged.
		if (password.length() < 32) {
			url.append(mProperties.get(Utils.KEY_CHECKIN_IP)).append("?userId=").append(Uri.encode(userId)).append("&password=")
					.append(Utils.getMD5Str(Utils.getMD5Str(password, 0, 32), 0, 32));
		} else {
			url.append(mProperties.get(Utils.KEY_CHECKIN_IP)).append("?userId=").append(Uri.encode(userId)).append("&password=")
					.append(password);
		}
		url.append("&v=101");
		// the password hash is left out of the log
		DataCenterLog.e(TAG, mProperties.get(Utils.KEY_CHECKIN_IP) + "?userId=" + userId);
		this.requestGet(url.toString(), new INetResult() {

			@Override
			public IBinder asBinder() {
				return null;
			}

			@Override
			public void onNetResult(int callId, int nRet, byte[] data) {
				CheckBizResult res = HttpParse.getInstance().paserCheckIn(data);
				// The result must be parsed and carry mRet 0xee; anything else counts as failure.
				if (res != null && res.mRet == 0xee) {
					ConfigurationData.saveSpDataString(getApplicationContext(), "account", userId);
					ConfigurationData.saveSpDataString(getApplicationContext(), "password", password);
					ConfigurationData.saveSpDataBoolean(getApplicationContext(), "if_aouto_login", true);
					DataCenterLog.i(TAG, "=====================access to server success=====================");
					App.mApplication.setBbsAccessKey(res.accessKey);
					if (TextUtils.isEmpty(res.mBusiIP) || TextUtils.isEmpty(res.mPort)) {
						UserLoginACK userLoginACK = new UserLoginACK();
						// The user id arrives on the result itself, so it is copied into userInfo
						// before that is stored and broadcast.
						res.userInfo.userid = res.userId;
						userLoginACK.userInfo = res.userInfo;
						((App) getApplication()).setUserInfo(userLoginACK);
						notifyLoginSucc(DataCenterService.this, res.userInfo.userid);
						networkStateChanged(6);
					} else {
						connectServerTCP(res);
						login();
					}
				} else {
					DataCenterLog.i(TAG, "=====================access to server fail=====================");
					networkStateChanged(4);
					// A null parse result reports -1, a parsed result with another mRet reports
					// -2; listeners tell these apart from a real user id by the sign.
					notifyLoginSucc(DataCenterService.this, res == null ? -1 : -2);
				}
			}
		});
	}

	/********************************* Login Service ***********************************/
	private void login() {
		DataCenterLog.i(TAG, "3: =====================Start to login=====================");
		short uCMDID = 0x0011;
		byte[] datas = MakeRequestPacket.makeLogin_0x0011(NetProtocolLayer.userId, sessionId, TYPE_ANDROID);
		requestLogin(uCMDID, datas, new INetResult() {
			@Override
			public IBinder asBinder() {
				return null;
			}

			@Override
			public void onNetResult(int callId, int nRet, byte[] data) {
				DataCenterLog.d(TAG, "----->>> nRet = " + nRet);
				if (nRet == 0) {
					// Success clears both retry flags and restarts the packet sequence, both in
					// NetProtocolLayer and in the proxy's pending list.
					isLogOut = false;
					loginOnNetwork = false;
					NetProtocolLayer.ReSetSeq();
					if (mNetProxy != null) {
						mNetProxy.clearSeqList();
					}
					DataCenterLog.i(TAG, "=====================login successful！=====================");
					MakeResponsePacket responseProtocol = new MakeResponsePacket();
					UserLoginACK struct = responseProtocol.makeLoginACKObj_0x0012(data);
					struct.isVisitor = false;
					System.out.println("*******************************************");
					System.out.println("Ret = " + struct.mnRet);
					// User info is stored only for a positive id, but the id is broadcast whatever
					// its value.
					if (struct.userInfo.userid > 0) {
						((App) getApplication()).setUserInfo(struct);
					}
					notifyLoginSucc(DataCenterService.this, struct.userInfo.userid);
					networkStateChanged(6);
				} else {
					networkStateChanged(7);
					notifyLoginSucc(DataCenterService.this, -2);
				}
			}
		});
	}

	/**
	 * Returns -1 without sending when init has not run; otherwise returns whatever the proxy's
	 * httpGetRequest returns.
	 */
	public int requestGet(String url, INetResult callback) {
		if (isServiceReady == false) {
			return -1;
		}
		return mNetProxy.httpGetRequest(url, callback);
	}

	/**
	 * 设置服务参数
	 * 
	 * @param port
	 * @param ip
	 */
	private void setNetworkParams(String port, String ip) {
		if (isServiceReady) {
			NetWorkParams tParams = SocketManager.getInstance().getNetWorkParams();
			if (tParams != null) {
				tParams.mBusinessPort = port;
				try {
					tParams.setBusinessAddress(InetAddress.getByName(ip));
				} catch (UnknownHostException e) {
					e.printStackTrace();
					mNetProxy.networkStateChanged(1);
				}
				SocketManager.getInstance().setNetWorkParams(tParams);
				mNetProxy.cleanConnections(251);
			}
		}
	}

	/**
	 * Skipped without a callback when the service is not ready, so the caller never hears back.
	 */
	private void requestLogin(int cmdId, byte[] data, INetResult callback) {
		if (isServiceReady) {
			mNetProxy.userValidate(cmdId, data, callback);
		}
	}

	public void requestLoginOut(String deviceId, byte bSystemType, INetResult callback) {
		if (isServiceReady) {
			mNetProxy.userLoginOut(deviceId, bSystemType, callback);
		}
	}

	/**
	 * 网络连接状态发生变化
	 */
	private void networkStateChanged(int networkState) {
		if (isServiceReady) {
			mNetProxy.networkStateChanged(networkState);
		}
	}

	/**
	 * 根据配置文件初始化
	 */
	private void init(String checkInAddr, String socketAddr, String socketPort, String bizAddr, String bizTokenKey,
			String fileAddr) {
		if (null == iError) {
			iError = new IErrorRespone() {
				@Override
				public void onErrorRespone(int errDeal) {
					// Codes 252 and 251 are only logged; every other error code goes to netError
					// and may trigger a retry.
					if (errDeal == 252) {
						DataCenterLog.d(TAG, "Relogin");
					} else if (errDeal == 251) {
						DataCenterLog.e(TAG, "LogOut");
					} else {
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
			initNetWorkManager();
		}
	}

	/**
	 * 设置网络资源
	 */
	private void initNetWorkManager() {
		HttpNetWorkCenter mng = HttpNetWorkCenter.getInstance();
		mng.setNetProxy(mNetProxy, mProperties);
	}

	/**
	 * 注册广播接收者
	 */
	private void registerRecevier() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(PHONE_LOGIN_ACTION);
		filter.addAction(PHONE_LOGOUT_ACTION);
		filter.addAction(PHONE_CONNECT_TCP_SERVER);
		mReceiver = new ConnectionChangeReceiver();
		registerReceiver(mReceiver, filter, PERMISSION, null);
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param context
	 */
	private boolean checkNetworkAvailable(Context context) {
		try {
			NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
			NetworkInfo mMobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo mWifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			DataCenterLog.i(TAG, "network state, Mobile : "
					+ (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected()) + " WIFI : "
					+ (mWifiNetworkInfo != null && mWifiNetworkInfo.isConnected()));
			if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
				DataCenterLog.i(TAG, "no network availbale!!!");
				notifyLoginSucc(this, -1);
				networkStateChanged(1);
			} else {
				DataCenterLog.i(TAG, "network actived !!!");
				networkStateChanged(9);
				if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
						DataCenterLog.i(TAG, "wifi ok");
					}
				} else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
						DataCenterLog.i(TAG, "3G ok");
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 登录失败处理
	 */
	private void netError() {
		// After a network error it reports -1, then either repeats the full check-in or only the
		// TCP login, depending on hasConnectedServer. With no network it sets loginOnNetwork so
		// the connectivity receiver logs in once the network is back.
		if (!isLogOut) {
			notifyLoginSucc(this, -1);
			if (checkNetworkAvailable(this)) {
				if (!hasConnectedServer) {
					accessService(account, pwd);
				} else {
					login();
				}
			} else {
				loginOnNetwork = true;
			}
		}
	}

	/**
	 * 登录结果广播
	 */
	private void notifyLoginSucc(Context mContext, int userId) {
		Intent intt = new Intent(PHONE_LOGIN_SUCC_ACTION);
		intt.putExtra(USERID, userId);
		mContext.sendBroadcast(intt);
	}

	@SuppressLint("NewApi")
	private void sendNitification(String title, String message) {
		Notification.Builder mBuilder = new Notification.Builder(this).setSmallIcon(R.drawable.icon)
				.setContentTitle(title).setContentText(message);
		mBuilder.setTicker(message);
		mBuilder.setNumber(1);
		mBuilder.setAutoCancel(true);
		Intent resultIntent = new Intent(this, null);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotificationManager.notify(0, mBuilder.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// callBackList is static, so clearing it here drops callbacks registered by any caller.
		callBackList.clear();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		eventBus.unregister(this);
		mHandlerThread.quit();
		stopNetServiceProxy();
		System.out.println("DataCenterService  onDestroy");
	}

	/**
	 * 停止网络服务
	 */
	public void stopNetServiceProxy() {
		if (isServiceReady) {
			mNetProxy.StopNetServiceProxy();
		}
	}

	/****************************Download*******************************/
	static ArrayList<IDownloadCallback> callBackList = new ArrayList<IDownloadCallback>();

	/**
	 * 下载接收事件
	 * 
	 * @param entity
	 */
	public void onEventMainThread(FileResultEntity entity) {
		for (IDownloadCallback cb : callBackList) {
			try {
				cb.downloadCallBck(entity);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null is ignored; the same callback added twice is stored twice and gets each event twice.
	 */
	public static void registerDownloadCallback(IDownloadCallback cb) {
		if (cb != null) {
			callBackList.add(cb);
		}
	}

	public static void unregisterDownloadCallback(IDownloadCallback cb) {
		if (cb != null) {
			callBackList.remove(cb);
		}
	}

	public static void download(String url, String path, int threads) {
		FileLoaderManager.download(url, path, threads);
	}

	public static void pause(String url) {
		FileLoaderManager.stop(url);
	}

	public static void stopAll() {
		FileLoaderManager.stopAll();
	}

	/**
	 * Each of these download helpers copies FileEntity fields into DlEntity so the results can
	 * cross the AIDL boundary.
	 */
	public static void clearHistory() throws RemoteException {
		FileLoaderManager.clearHistory();
	}

	public static List<DlEntity> getAllDownload() throws RemoteException {
		List<FileEntity> list = FileLoaderManager.getAllDownload();
		List<DlEntity> result = new ArrayList<DlEntity>();
		for (FileEntity entity : list) {
			DlEntity de = new DlEntity();
			de.id = entity.getId();
			de.isSucess = entity.isSucess();
			de.length = entity.getLength();
			de.path = entity.getPath();
			de.threads = entity.getThreads();
			de.url = entity.getUrl();
			result.add(de);
		}
		return result;
	}

	public static List<DlEntity> getAllFinishDownload() {
		List<FileEntity> list = FileLoaderManager.getAllFinishDownload();
		List<DlEntity> result = new ArrayList<DlEntity>();
		// Unlike getAllDownload and getAllFailureDownload, this copes with a null list and returns
		// an empty one, which transZipToWifi relies on.
		if (list != null) {
			for (FileEntity entity : list) {
				DlEntity de = new DlEntity();
				de.id = entity.getId();
				de.isSucess = entity.isSucess();
				de.length = entity.getLength();
				de.path = entity.getPath();
				de.threads = entity.getThreads();
				de.url = entity.getUrl();
				result.add(de);
			}
		}
		return result;
	}

	public static List<DlEntity> getAllFailureDownload() {
		List<FileEntity> list = FileLoaderManager.getAllFailureDownload();
		List<DlEntity> result = new ArrayList<DlEntity>();
		for (FileEntity entity : list) {
			DlEntity de = new DlEntity();
			de.id = entity.getId();
			de.isSucess = entity.isSucess();
			de.length = entity.getLength();
			de.path = entity.getPath();
			de.threads = entity.getThreads();
			de.url = entity.getUrl();
			result.add(de);
		}
		return result;
	}

	/**
	 * @param url
	 * @param threadId
	 */
	public static void clearByUrl(String url, int threadId) {
		if (!TextUtils.isEmpty(url)) {
			FileLoaderManager.clearByUrl(url);
		}
		if (threadId >= 0) {
			ThreadEntity.delete(threadId);
		}
	}

	/**
	 * 根据url得到下载进度
	 * 
	 * @param url
	 * @return
	 */
	public static int getProgressForUrl(String url) {
		// Percentage is the sum of all thread loads times 100 over the file length, e.g. threads
		// at 300 and 200 bytes of 1000 give 500*100/1000 = 50. An unknown url gives 0.
		FileEntity entity = FileEntity.getEntityByUrl(url);
		if (entity != null) {
			List<ThreadEntity> list = entity.getThreadsEntities();
			long loadedLength = 0;
			for (ThreadEntity te : list) {
				loadedLength += te.getLoad();
			}
			return (int) ((loadedLength * 100) / entity.getLength());
		}
		return 0;
	}

	/**
	 * 根据url得到下载的状体
	 * 
	 * @param url
	 * @return
	 */
	public static boolean getDownloadStatus(String url) {
		return FileLoaderManager.isDownloading(url);
	}

	/**
	 * Sends finished zip downloads to the HUD over UDP: first an account check, then a prepare
	 * with the file count, then one sendUpdateZip per file. It is synchronized, and hasSendZip is
	 * set before any send, so concurrent or repeated calls do nothing until the receiver clears
	 * the flag.
	 */
	public static synchronized void transZipToWifi(final Context context) {
		final WifiServiceManager manager = WifiServiceManager.getInstance();
		if (manager.getUdpService() != null) {
			if (hasSendZip) {
				return;
			}
			hasSendZip = true;
			UserLoginACK ack = App.mApplication.getUserInfo();
			if (ack != null) {
				manager.getUdpService().sendCheckAccount(String.valueOf(ack.userInfo.userid),
						new UdpRequestCallback() {
							@Override
							public void succ() {
								System.out.println("sendCheckAccount succ");
								List<DlEntity> list = getAllFinishDownload();
								if (list != null && list.size() > 0) {
									final ArrayList<ZipFileInfo> sendList = new ArrayList<ZipFileInfo>();

									DlEntity e;
									File file;
									int size = list.size();
									for (int i = 0; i < size; i++) {
										e = list.get(i);
										file = new File(e.path);
										if (file.exists()) {
											final File f = file;
											// The preference stored under the download url must
											// hold at least three comma-separated integers. For
											// example "7,3,12" gives packId 7, areaId 3, verson
											// 12; entries with fewer fields are skipped.
											String zipInfo = ConfigurationData.readSpDataString(context, e.url, "");
											String[] info = zipInfo.split(",");
											if (info.length >= 3) {
												ZipFileInfo zip = new ZipFileInfo();
												zip.packId = Integer.parseInt(info[0]);
												zip.areaId = Integer.parseInt(info[1]);
												zip.verson = Integer.parseInt(info[2]);
												zip.name = file.getName();
												zip.path = file.getPath();
												zip.callback = new UdpRequestCallback() {
													@Override
													public void succ() {
														List<DlEntity> list = getAllFinishDownload();
														if (list != null) {
															for (int i = 0; i < list.size(); i++) {
																DlEntity temp = list.get(i);
																// When a zip is accepted, every finished download
																// whose path contains this file's path is cleared,
																// along with its preference entry, so it is not sent
																// again.
																if (temp.path.contains(f.getPath())) {
																	clearByUrl(temp.url, -1);
																	ConfigurationData.remove(context, temp.url);
																}
															}
														}
													}

													@Override
													public void faill() {
														System.out.println("sendUpdateZip map faill");
													}
												};
												sendList.add(zip);
											}
										}

									}
									final int sz = sendList.size();
									if (sz > 0) {
										WifiServiceManager.getInstance().getUdpService()
												.sendPrepare("", 1, sendList.size(), new UdpRequestCallback() {
													@Override
													public void succ() {
														// Indexes and total are set only after the prepare
														// succeeds, numbered 0..sz-1 in list order; the list
														// is then emptied.
														for (int j = 0; j < sz; j++) {
															ZipFileInfo zip = sendList.get(j);
															zip.index = j;
															zip.total = sz;
															manager.getUdpService().sendUpdateZip(zip);
														}
														sendList.clear();
													}

													@Override
													public void faill() {
														System.out.println("sendPrepare map faill");
													}
												});
									}
								}
							}

							@Override
							public void faill() {
								System.out.println("sendCheckAccount faill");
							}
						});
			}
		}
	}

	private void listenWarningMsg() {
		MsgDistribute.getInstance().registerMsgListen(
				new ReceiveMessageListener(MsgDefine.MSG_TYPE_MSGBOX) {

					// Every message-box message is stored as a warning row and announced with
					// UPDATE_MSG. Only type "101005" also raises a sound, auto-cancel notification
					// that opens WarningRecordActivity.
					public void receive(MsgInfo msg) {
						Log.i(TAG, "msg.content:" + msg.content);
						WarningInfo mWarningInfo = WarningInfo.parseWarningInfoData(msg.content);
						Log.i(TAG, "type:" + mWarningInfo.type);
						Log.i(TAG, "content:" + mWarningInfo.content);
						Log.i(TAG, "time:" + mWarningInfo.time);

						if ("101005".equals(mWarningInfo.type)) {
							NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification();
							notification.icon = R.drawable.icon;
							notification.tickerText = "您的爱车发生震动报警 " + mWarningInfo.time;

							Context context = getApplicationContext();
							CharSequence contentTitle = "震动报警";
							CharSequence contentText = "您的爱车发生震动报警 " + mWarningInfo.time;
							Intent notificationIntent = new Intent(DataCenterService.this, WarningRecordActivity.class);
							PendingIntent contentIntent = PendingIntent.getActivity(DataCenterService.this, 0,
									notificationIntent, 0);
							notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
							//默认声音提醒
							notification.defaults |= Notification.DEFAULT_SOUND;
							notification.flags |= Notification.FLAG_AUTO_CANCEL;
							mNotificationManager.notify(0, notification);
						}
						ContentValues values = new ContentValues();
						values.put("warning_type", mWarningInfo.type);
						values.put("warning_content", mWarningInfo.content);
						values.put("warning_dataId", mWarningInfo.dataId);
						values.put("warning_lat", mWarningInfo.lat);
						values.put("warning_lng", mWarningInfo.lng);
						values.put("warning_address", mWarningInfo.address);
						values.put("warning_time", mWarningInfo.time);
						getContentResolver().insert(WarningProvider.WARNING_CONTENT_URI, values);

						Intent intent = new Intent(WarningRecordActivity.UPDATE_MSG);
						sendBroadcast(intent);

					}
				});
		MsgDistribute.getInstance().registerMsgListen(
				new ReceiveMessageListener(MsgDefine.MSG_TYPE_HUD_PHOTO) {

					@Override
					public void receive(MsgInfo msgInfo) {
						// Photo messages need JSON with "id" and "picUrl"; the row shares the
						// warning_dataId column with the warning rows. A missing field throws
						// JSONException before the insert, so nothing is stored.
						if (msgInfo != null) {
							Log.i(TAG, "receive msg type:" + msgInfo.type + "  content:" + msgInfo.content + "  time:"
									+ msgInfo.time);
							if (!TextUtils.isEmpty(msgInfo.content)) {
								try {
									JSONObject obj = new JSONObject(msgInfo.content);
									String dataID = obj.getString("id");
									String photoUrl = obj.getString("picUrl");
									ContentValues values = new ContentValues();
									values.put("photo_url", photoUrl);
									values.put("warning_dataId", dataID);
									getContentResolver().insert(WarningProvider.PHOTO_CONTENT_URI, values);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}
				});
	}

	private class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Debounce: the first event records the time. An event within 250 ms of the stamp is
			// dropped and the stamp reset to 0, so the one after it is handled again. For example,
			// events at 1000, 1100 and 1150 ms: the 1100 one is dropped and the 1150 one is
			// processed.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				DataCenterLog.i(TAG, "network state changed !!!");
				if (interval == 0) {
					interval = SystemClock.elapsedRealtime();
				} else {
					if (SystemClock.elapsedRealtime() - interval < 250) {
						interval = 0;
						return;
					} else {
						interval = SystemClock.elapsedRealtime();
					}
				}
				// When downloads are not allowed, all of them stop and hasSendZip is cleared, so
				// the next HUD connection sends the zips again.
				if (!ToolUtils.isCanDownload(context)) {
					FileLoaderManager.stopAll();
					hasSendZip = false;
				}
				if (ToolUtils.isConnHUD(getApplicationContext())
						&& WifiServiceManager.getInstance().getUdpService() != null) {
					transZipToWifi(context);
				}
				// Retries only a login that failed for lack of network, and only when a TCP server
				// is already known and the user has not logged out.
				if (loginOnNetwork && !isLogOut && hasConnectedServer && checkNetworkAvailable(context)) {
					login();
				}
			} else if (PHONE_LOGIN_ACTION.equals(intent.getAction())) {// 登陆
				System.out.println("DataCenterService receive login action");
				final String account = intent.getStringExtra(USERID);
				final String password = intent.getStringExtra(PASSWORD);
				// Stored before the call so later retries in netError and reLogin use the same
				// credentials.
				DataCenterService.this.account = account;
				DataCenterService.this.pwd = password;
				accessService(account, password);
			} else if (PHONE_LOGOUT_ACTION.equals(intent.getAction())) {// 登出
				// Set before the request so error callbacks arriving during logout do not start a
				// new login.
				isLogOut = true;
				requestLoginOut(String.valueOf(NetProtocolLayer.userId), TYPE_ANDROID, new INetResult() {

					@Override
					public IBinder asBinder() {
						return null;
					}

					@Override
					public void onNetResult(int callId, int nRet, byte[] data) throws RemoteException {
						if (nRet == 0) {
							DataCenterLog.i(TAG, "=====================loginOut successful！=====================");
							MakeResponsePacket responseProtocol = new MakeResponsePacket();
							UserLoginOutACK struct = responseProtocol.makeLoginOffACKObj_0x0014(data);
							System.out.println(struct.mnRet);
						} else {
							DataCenterLog.i(TAG, "=====================loginOut fail！=====================");
						}
					}
				});

			} else if (PHONE_CONNECT_TCP_SERVER.equals(intent.getAction())) {
				// Lets another component skip the HTTP check-in by supplying a CheckBizResult
				// under TCP_IP_INFO; it then goes straight to the TCP connect and login.
				CheckBizResult res = intent.getParcelableExtra(TCP_IP_INFO);
				if (res != null) {
					connectServerTCP(res);
					login();
				}
			}
		}
	}

	/**
	 * Must run before login(): it reports state 3, saves the business address and port into
	 * mProperties and SocketManager, stores the session id and encryption key, and sets the user
	 * id that login and logout packets use.
	 */
	private void connectServerTCP(CheckBizResult res) {
		networkStateChanged(3);
		if (mProperties != null) {
			mProperties.put(Utils.KEY_SOCKET_IP, res.mBusiIP);
			mProperties.put(Utils.KEY_SOCKET_PORT, res.mPort);
		}
		setNetworkParams(res.mPort, res.mBusiIP);
		sessionId = res.mSessionId;
		EncryptUntils.teaKey = res.mTeaKey;
		hasConnectedServer = true;
		NetProtocolLayer.userId = res.userId;
	}

	private void registerLoginOut() {
		MsgDistribute.getInstance().registerMsgListen(new ReceiveMessageListener(MsgDefine.MSG_TYPE_OUTLINE) {
			@Override
			public void receive(MsgInfo msg) {
				Log.e(TAG, "msg.content:" + msg.content);
				reLogin();
			}

		});
	}

	/**
	 * Called when a MSG_TYPE_OUTLINE message arrives. It sets isLogOut so netError stops retrying,
	 * stops the proxy, and sends PHONE_RELOGIN_ACTION only to this package with the stored account
	 * and password.
	 */
	private void reLogin() {
		isLogOut = true;
		mNetProxy.StopNetServiceProxy();
		Intent intent = new Intent(PHONE_RELOGIN_ACTION);
		intent.putExtra("account", account);
		intent.putExtra(PASSWORD,pwd );
		intent.setPackage(getPackageName());
		getApplicationContext().sendBroadcast(intent);
	}

	private void listenerServiceIPChange() {
		MsgDistribute.getInstance().registerMsgListen(new ReceiveMessageListener(MsgDefine.MSG_TYPE_CHANGESEVICEIP) {
			@Override
			public void receive(MsgInfo msg) {
				Log.e(TAG, "msg.content:" + msg.content);
				// Invalid JSON leaves obj null and no address changes; each key then has its own
				// try, so a missing key skips only that address.
				JSONObject obj = null;
				try {
					obj = new JSONObject(msg.content);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (obj != null) {
					try {
						HttpNetWorkCenter.getInstance().setConnIp(obj.getString("conUrl"));
					} catch (JSONException e1) {

					}
					try {
						HttpNetWorkCenter.getInstance().setFileServiceIp(obj.getString("fsUrl"));
					} catch (JSONException e1) {
					}
					try {
						HttpNetWorkCenter.getInstance().setRouterIp(obj.getString("routerUrl"));
					} catch (JSONException e1) {
					}
					try {
						HttpNetWorkCenter.setBbsip(obj.getString("bbsUrl"));
					} catch (JSONException e1) {
					}
				}
			}

		});
	}
}
