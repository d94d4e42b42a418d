/*
 * Stand-in for the AMap search SDK (the geocoding server): reverse geocoding over the small places
 * file of com.gardavel.stub.sdk.Place (setting amap.places) instead of the server.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gardavel.stub.sdk.Place;

/**
 * getFromLocationAsyn answers on the main thread with code 1000: the address (district and
 * street address) and city of the nearest place within the query's radius, or no address when
 * none is that near. The listener set at the time of the answer receives it.
 */
public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	/**
	 * The context is ignored, unlike the SDK, which needs it.
	 */
	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Place place = Place.nearest(query.point.getLatitude(),
						query.point.getLongitude(), query.radius);
				RegeocodeAddress address = place == null ? null
						: new RegeocodeAddress(place.district + place.address, place.city);
				if (listener != null) {
					// Always 1000, the SDK's success code; the SDK also reports errors with other
					// codes.
					listener.onRegeocodeSearched(new RegeocodeResult(address), 1000);
				}
			}
		});
	}
}
