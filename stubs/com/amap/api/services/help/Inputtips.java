/*
 * Stand-in for the AMap search SDK (the input-tips server): gives tips from the small places file
 * of com.gardavel.stub.sdk.Place (setting amap.places) instead of the server.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gardavel.stub.sdk.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * requestInputtipsAsyn answers on the main thread with code 1000 and at most ten places whose
 * name, address or city holds the keyword, within the query's city if it has one.
 */
public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private static final int MAX_TIPS = 10;

	private final InputtipsQuery query;
	private InputtipsListener listener;

	/**
	 * The context is ignored.
	 */
	public Inputtips(Context context, InputtipsQuery query) {
		this.query = query;
	}

	public void setInputtipsListener(InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtipsAsyn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				List<Tip> tips = new ArrayList<Tip>();
				for (Place place : Place.find(query.keyword, query.city, 0, MAX_TIPS)) {
					tips.add(new Tip(place.name, place.district, place.adcode));
				}
				if (listener != null) {
					// Always 1000, the SDK's success code, even when no tip matches.
					listener.onGetInputtips(tips, 1000);
				}
			}
		});
	}
}
