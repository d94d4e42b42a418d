/*
 * Stand-in for the AMap location SDK (a positioning device and its location server). The device
 * delivers the fix of the settings amap.location.latitude, .longitude, .city, .address, .street and
 * .poiName (com.gardavel.stub.sdk.Settings, file stubs/com/gardavel/stub/sdk/sdk.properties).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gardavel.stub.sdk.Settings;

/**
 * After startLocation the listener gets the configured fix on the main thread: once with
 * setOnceLocation(true), otherwise every interval until stopLocation. Without a configured
 * position no fix is delivered.
 */
public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final Runnable deliver = new Runnable() {

		@Override
		public void run() {
			String latitude = Settings.get("amap.location.latitude");
			String longitude = Settings.get("amap.location.longitude");
			if (listener != null && latitude != null && longitude != null) {
				AMapLocation fix = new AMapLocation("stand-in");
				fix.setLatitude(Double.parseDouble(latitude));
				fix.setLongitude(Double.parseDouble(longitude));
				fix.setTime(System.currentTimeMillis());
				if (option.needAddress) {
					fix.city = Settings.get("amap.location.city");
					fix.address = Settings.get("amap.location.address");
					fix.street = Settings.get("amap.location.street");
					fix.poiName = Settings.get("amap.location.poiName");
				}
				listener.onLocationChanged(fix);
			}
			if (!option.onceLocation) {
				handler.postDelayed(this, option.interval);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stopLocation() {
		handler.removeCallbacks(deliver);
	}
}
