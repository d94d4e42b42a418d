/*
 * Stand-in for the AMap location SDK (a positioning device and its location server). The device
 * delivers the fix of the settings amap.location.latitude, .longitude, .city, .address, .street and
 * .poiName (com.gardavel.stub.sdk.Settings: file stubs/com/gardavel/stub/sdk/sdk.properties).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gardavel.stub.sdk.Settings;

import java.util.Properties;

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
			Properties settings = Settings.read();
			String latitude = settings.getProperty("amap.location.latitude");
			String longitude = settings.getProperty("amap.location.longitude");
			// Without a configured position the listener is not called at all in this stub,
			// whereas the AMap SDK still calls onLocationChanged, with a fix whose error code is
			// not zero.
			if (listener != null && latitude != null && longitude != null) {
				AMapLocation fix = new AMapLocation("stand-in");
				fix.setLatitude(Double.parseDouble(latitude));
				fix.setLongitude(Double.parseDouble(longitude));
				fix.setTime(System.currentTimeMillis());
				if (option.needAddress) {
					fix.city = settings.getProperty("amap.location.city");
					fix.address = settings.getProperty("amap.location.address");
					fix.street = settings.getProperty("amap.location.street");
					fix.poiName = settings.getProperty("amap.location.poiName");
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
