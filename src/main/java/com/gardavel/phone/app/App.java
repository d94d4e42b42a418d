/*
 * Holds process-wide state created at startup. onCreate stores the instance in the static
 * mApplication, prepares the data center service intent, the download helper and the AMap location
 * client, and starts an FTP service by its action name. Screens read and write shared session data
 * here, such as login status, user info, POI results and update info, through plain getters and
 * setters with no locking. Location callbacks arrive at onLocationChanged, which keeps the latest
 * fix that has a city.
 */
package com.gardavel.phone.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.torteren.datacenter.entity.UserLoginACK;
import com.gardavel.ftp4j.utill.Globals;
import com.gardavel.multidownload.util.DownloadUtils;
import com.gardavel.phone.StartOverActivity;
import com.gardavel.phone.netcenter.entry.PackUpdateInfo;
import com.gardavel.phone.netcenter.entry.PoiInfo;
import com.gardavel.phone.netcenter.entry.UsedAddressACK;
import com.gardavel.phone.service.DataCenterService;
import com.gardavel.phone.wxapi.WXCallback;

import java.util.ArrayList;
import java.util.List;

public class App extends Application implements AMapLocationListener {
	static Toast mToast;
	public static App mApplication;
	private String bbsAccessKey;
	private UserLoginACK userInfo;// 用户信息
	private WXCallback wxCallback;
	private Activity mainActivity;
	PackUpdateInfo appPackUpdateInfo;
	ArrayList<PackUpdateInfo> baiduPackUpdateInfos = new ArrayList<PackUpdateInfo>();
	public AMapLocationClient mLocationClient = null;
	private DataCenterService dataCenterService;
	List<PoiInfo> poiResult;
	/**
	 * Starts as not logged in until setLoginStatus changes it.
	 */
	int loginStatus = StartOverActivity.FLAG_UN_LOGIN;

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public List<PoiInfo> getPoiResult() {
		return poiResult;
	}

	/**
	 * Reuses one list, so a later call also clears the list an earlier caller got from
	 * getPoiResult. A null result leaves the list empty.
	 */
	public void setPoiResult(PoiResult object) {
		if (poiResult == null) {
			poiResult = new ArrayList<PoiInfo>();
		} else {
			poiResult.clear();
		}

		if (object != null) {
			for (PoiItem d : object.getPois()) {
				PoiInfo info = new PoiInfo();
				info.title = d.getTitle();
				info.address = d.getSnippet();
				info.city = d.getCityName();
				info.ll = new LatLng(d.getLatLonPoint().getLatitude(), d
						.getLatLonPoint().getLongitude());
				poiResult.add(info);
			}
		}
	}

	/**
	 * Reuses the list in the same way but holds at most one entry. lat and lng are strings parsed
	 * with Float.parseFloat, so a non-numeric value throws NumberFormatException, and float
	 * precision limits the coordinates.
	 */
	public void setPoiResult(UsedAddressACK.UsedAddressInfo object) {
		if (poiResult == null) {
			poiResult = new ArrayList<PoiInfo>();
		} else {
			poiResult.clear();
		}

		if (object != null) {
				PoiInfo info = new PoiInfo();
				info.title = object.name;
				info.address = object.addr;
				info.ll = new LatLng(Float.parseFloat(object.lat), Float
						.parseFloat(object.lng));
				poiResult.add(info);
		}
	}

	public ArrayList<PackUpdateInfo> getBaiduPackUpdateInfo() {
		return baiduPackUpdateInfos;
	}

	public void addBaiduPackUpdateInfo(PackUpdateInfo baiduPackUpdateInfo) {
		this.baiduPackUpdateInfos.add(baiduPackUpdateInfo);
	}

	public void clearBaiduPackUpdateInfo() {
		this.baiduPackUpdateInfos.clear();
	}

	public PackUpdateInfo getAppPackUpdateInfo() {
		return appPackUpdateInfo;
	}

	public void setAppPackUpdateInfo(PackUpdateInfo appPackUpdateInfo) {
		this.appPackUpdateInfo = appPackUpdateInfo;
	}

	/**
	 * Guards starting and stopping the location client, so option changes and start/stop calls
	 * from different threads don't interleave.
	 */
	Object mLock = new Object();

	/**
	 * Needs onCreate to have run first, since mLocationClient is used here without a null check.
	 * With isOneTimes false, fixes repeat every 2000 ms in battery-saving mode, with addresses
	 * requested and mock locations refused.
	 */
	public void startLocation(boolean isOneTimes) {
		synchronized (mLock) {
			AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			mLocationOption.setNeedAddress(true);
			mLocationOption.setOnceLocation(isOneTimes);
			mLocationOption.setWifiActiveScan(false);
			mLocationOption.setMockEnable(false);
			mLocationOption.setInterval(2000);

			mLocationClient.setLocationOption(mLocationOption);
			// 启动定位
			mLocationClient.startLocation();
		}
	}

	public void stopLocation() {
		synchronized (mLock) {
			if (mLocationClient != null) {
				mLocationClient.stopLocation();
			}
		}
	}

	Intent service;

	/**
	 * service is built in onCreate, so these calls only work after it has run.
	 */
	public void startDataCenterService() {
		startService(service);
	}

	public void stopDataCenterService() {
		stopService(service);
	}

	public UserLoginACK getUserInfo() {
		return this.userInfo;
	}

	public void setUserInfo(UserLoginACK userInfo) {
		this.userInfo = userInfo;
	}

	public void setWXCallback(WXCallback callback) {
		this.wxCallback = callback;
	}

	public WXCallback getWXCallback() {
		return wxCallback;
	}

	public void setMainActivity(Activity activity) {
		this.mainActivity = activity;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	public String getBbsAccessKey() {
		return bbsAccessKey;
	}

	public void setBbsAccessKey(String bbsaccesskey) {
		this.bbsAccessKey = bbsaccesskey;
	}

	public DataCenterService getDataCenterService() {
		return dataCenterService;
	}

	public void setDataCenterService(DataCenterService dataCenterService) {
		this.dataCenterService = dataCenterService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so static helpers such as showToast can use the instance.
		mApplication = this;
		Globals.setContext(getApplicationContext());
		service = new Intent(this, DataCenterService.class);
		DownloadUtils.getInstance().init(this);
		// The listener is registered once here. startLocation only sets options and starts the
		// client.
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位回调监听
		mLocationClient.setLocationListener(this);
		Intent servece = new Intent("com.gardavel.ftp4j.service.Ftp4jService");
		startService(servece);
	}

	/**
	 * One Toast is reused, so a new message replaces the one being shown instead of queueing
	 * behind it.
	 */
	public static void showToast(String msg) {
		if (null == mToast) {
			mToast = Toast.makeText(mApplication, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(msg);
		mToast.show();
	}

	/**
	 * Works like the String version, but msg is a string resource id.
	 */
	public static void showToast(int msg) {
		if (null == mToast) {
			mToast = Toast.makeText(mApplication, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(msg);
		mToast.show();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (null != mToast) {
			mToast.cancel();
		}
		// Dropping the toast makes the next showToast build a fresh one.
		mToast = null;
	}

	/**
	 * Holds the latest fix that had a non-null city, and stays null until one arrives.
	 */
	public AMapLocation locResult;

	@Override
	public void onLocationChanged(AMapLocation locResult) {
		if (null != locResult) {
			StringBuilder locSB = new StringBuilder();
			locSB.append("name:").append(locResult.getPoiName())
					.append("\taddress:").append(locResult.getAddress())
					.append("\tlat:").append(locResult.getLatitude())
					.append("\tlng:").append(locResult.getLongitude())
					.append("\taltitude:").append(locResult.getAltitude())
					.append("\tbearing:").append(locResult.getBearing())
					.append("\tcity:").append(locResult.getCity())
					.append("\tspeed:").append(locResult.getSpeed())
					.append("\tstreet:").append(locResult.getStreet())
					.append("\ttime:").append(locResult.getTime());
			Log.i("amap_location", locSB.toString());
			// Fixes without a city are logged but not kept, so locResult keeps the last fix that
			// had a city.
			if (null != locResult.getCity()) {
				this.locResult = locResult;
			}
		}
	}
}
