/*
 * Stand-in for the AMap map SDK (a map renderer): a marker icon.
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Names a drawable resource. It is resolved only when the map draws it, because the code creates
 * icons before any map or context is at hand.
 */
public final class BitmapDescriptor {
	private final int resourceId;
	private Drawable drawable;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The icon's drawable, loaded once with the map's context. */
	public Drawable getDrawable(Context context) {
		if (drawable == null) {
			drawable = context.getDrawable(resourceId);
		}
		return drawable;
	}
}
