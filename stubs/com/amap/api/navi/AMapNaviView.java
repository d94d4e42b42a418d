/*
 * Stand-in for the AMap navigation SDK (a navigation view, a map renderer): the map view of
 * com.amap.api.maps.MapView, holding the options the code gives it.
 */
package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.maps.MapView;

public class AMapNaviView extends MapView {
	private AMapNaviViewOptions options = new AMapNaviViewOptions();

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMapNaviViewOptions getViewOptions() {
		return options;
	}

	public void setViewOptions(AMapNaviViewOptions options) {
		this.options = options;
	}
}
