/*
 * Stand-in for the SlidingMenu library (no registry serves it): the activity that shows its
 * content in a SlidingMenu, with the behind view as the menu. It builds on the project's
 * BaseFragmentActivity.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.gardavel.phone.base.BaseFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends BaseFragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	/**
	 * Nothing checks that this was called, whereas the library's activity throws
	 * IllegalStateException after onCreate when no behind view was set.
	 */
	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	/** The layout becomes the sliding menu's content, and the sliding menu the window's. */
	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	public void showContent() {
		slidingMenu.showContent();
	}
}
