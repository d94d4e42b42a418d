/*
 * Stand-in for the SwipeMenuListView library (no registry serves it): a button of a row's swipe
 * menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Lacks the library's title and id setters.
 */
public class SwipeMenuItem {
	final Context context;
	Drawable background;
	int width;
	int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/** In pixels. */
	public void setWidth(int width) {
		this.width = width;
	}

	/** A drawable resource id. */
	public void setIcon(int icon) {
		this.icon = icon;
	}
}
