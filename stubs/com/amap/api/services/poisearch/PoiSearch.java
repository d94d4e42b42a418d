/*
 * Stand-in for the AMap search SDK (the POI search server): searches the small places file of
 * com.gardavel.stub.sdk.Place (setting amap.places) instead of the server.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.gardavel.stub.sdk.Place;

import java.util.ArrayList;

/**
 * searchPOIAsyn answers on the main thread with code 1000 and the requested page of the places
 * whose name, address or city holds the keyword, within the query's city (a name or an adcode).
 * The query's type is not used: the places file has no types.
 */
public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		final String keyword;
		final String city;
		int pageSize = 20;
		int pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	/**
	 * The context is ignored.
	 */
	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
				for (Place place : Place.find(query.keyword, query.city,
						query.pageNum * query.pageSize, query.pageSize)) {
					pois.add(new PoiItem(place.name, place.address,
							new LatLonPoint(place.lat, place.lng), place.city));
				}
				if (listener != null) {
					// Always 1000, even with no match; the SDK also reports errors with other
					// codes.
					listener.onPoiSearched(new PoiResult(pois), 1000);
				}
			}
		});
	}
}
