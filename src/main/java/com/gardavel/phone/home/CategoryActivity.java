/*
 * Puts one page at a time into fragment_layout, chosen by a number taken first from the launching
 * intent and later from clicked menu items. Pages 1 and 2 are created once and then shown or
 * hidden, while page 4 adds a new fragment on each call; other numbers only hide what is shown.
 * The chosen page then fills in the shared title view and right button. hasRun is true from
 * onCreate until onDestroy, and location updates started by some menu items are stopped on
 * destroy.
 */
package com.gardavel.phone.home;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.musicshare.LocalMusicList;

public class CategoryActivity extends FragmentActivity {
	
	/**
	 * Static, so there is one flag for every instance, and any instance being destroyed clears it.
	 */
	public static boolean hasRun = false;
	BaseFragment naviFragment;
	BaseFragment roadConditionFragment;
	BaseFragment localMusicFragment;
	BaseFragment warnFragment;
	BaseFragment carFragment;
	
	TextView titleView;
	ImageView btnRight;
	public Button left_btn;
	View top_layout;
	App app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		app = (App)getApplication();
		hasRun = true;
		top_layout = findViewById(R.id.top_layout);
		titleView=(TextView) this.findViewById(R.id.title_tv);
		btnRight = (ImageView) this.findViewById(R.id.btn_right);
		left_btn = (Button) this.findViewById(R.id.btn_back);
		// 返回
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initHomePage();
	}

	private void initHomePage() {
		btnRight.setVisibility(View.GONE);
		// The launching intent's flags value is used directly as the page number; for example,
		// flags equal to 1 open RoadConditionFragment.
		changeFragment(getIntent().getFlags());
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Maps the clicked item to a page number. Only pages 1, 2 and 4 (the friends circle) exist;
	 * other numbers just hide the current page. Items 0 and 5 start location updates.
	 */
	public void onFunctionItemClick(View v) {
		int postion = 0;
		switch (v.getId()) {
		case R.id.naviorder:
			postion = 0;
			app.startLocation(false);
			break;
		case R.id.roadcondition:
			postion = 1;
			break;
		case R.id.music:
			postion = 2;
			break;
		case R.id.hudyy:
			postion = 3;
			break;
		case R.id.mycar:
			postion = 5;
			app.startLocation(false);
			break;
		default:
			break;
		}
		btnRight.setVisibility(View.GONE);
		changeFragment(postion);
	}

	private void changeFragment(int position) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Every kept fragment is hidden first, so only the chosen page stays visible; a page 4
		// fragment is not kept in a field, so it is never hidden here.
		hideFragments(transaction);
		BaseFragment fragment = null;
		switch (position) {
		case 1:
			if (null == roadConditionFragment) {
				roadConditionFragment = new RoadConditionFragment();
				transaction.add(R.id.fragment_layout, roadConditionFragment);
			} else {
				transaction.show(roadConditionFragment);
			}
			fragment = roadConditionFragment;
			break;
		case 2:
			if (null == localMusicFragment) {
				localMusicFragment = new LocalMusicList();
				transaction.add(R.id.fragment_layout, localMusicFragment);
			} else {
				transaction.show(localMusicFragment);
			}
			fragment = localMusicFragment;
			break;
		case 4:
			fragment = new CircleFriendsFragment();
			transaction.add(R.id.fragment_layout, fragment);
			break;
		default:
			break;
		}
		transaction.commit();
		// The title and right button are only handed over for pages 1, 2 and 4; for other numbers
		// they stay as they were.
		if ( fragment != null ) {
			fragment.setTitle(titleView);
			fragment.setRightButton(btnRight);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hasRun = false;
		// Pairs with app.startLocation in onFunctionItemClick.
		app.stopLocation();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (null != naviFragment) {
			transaction.hide(naviFragment);
		}
		if (null != roadConditionFragment) {
			transaction.hide(roadConditionFragment);
		}
		if (null != localMusicFragment) {
			transaction.hide(localMusicFragment);
		}
		if (null != warnFragment) {
			transaction.hide(warnFragment);
		}
		if (null != carFragment) {
			transaction.hide(carFragment);
		}
	}
}
