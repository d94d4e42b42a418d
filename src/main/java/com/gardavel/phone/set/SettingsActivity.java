/*
 * Hosts a two-tab settings screen that swaps fragments inside one container. The tab listener maps
 * each tab to a position. changeFragment then hides both fragments, adds the selected one on first
 * use or shows it afterwards, and lets it set the shared title and right button. A static flag
 * marks the screen as running between onCreate and onDestroy, and activity results are forwarded
 * to the device fragment.
 */
package com.gardavel.phone.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.home.BaseFragment;
import com.gardavel.phone.widget.MultiLayoutRadioGroup;

/**
 * 设置
 *
 */
public class SettingsActivity extends FragmentActivity {
	App app;

	BaseFragment hudSetFragment;

	BaseFragment deviceInfoFragment;

	public Button left_btn;

	TextView titleView;

	ImageView btnRight;

	View top_layout;

	/**
	 * 设置页是否正在运行
	 */
	public static boolean hasRun = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		app = (App) getApplication();
		hasRun = true;
		top_layout = findViewById(R.id.top_layout);

		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(R.string.hs_title);

		btnRight = (ImageView) findViewById(R.id.btn_right);
		left_btn = (Button) findViewById(R.id.btn_back);

		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			finish();
			}
		});
		
		// Runs after the title and buttons are looked up, because it hides btnRight and
		// changeFragment hands both views to the fragments.
		initHomePage();
	}

	private void initHomePage() {
		final ImageView local_music_bottom_line = (ImageView) findViewById(R.id.local_music_bottom_line);
		final ImageView hud_music_bottom_line = (ImageView) findViewById(R.id.hud_music_bottom_line);
		final MultiLayoutRadioGroup choice_group_ll = (MultiLayoutRadioGroup) findViewById(R.id.choice_group_ll);

		choice_group_ll
				.setOnCheckedChangeListener(new MultiLayoutRadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(MultiLayoutRadioGroup group,
							int checkedId) {
						if (checkedId == R.id.hudset_btn) {
							local_music_bottom_line.setVisibility(View.VISIBLE);
							hud_music_bottom_line
									.setVisibility(View.INVISIBLE);
							changeFragment(1);
						} else if (checkedId == R.id.device_info_btn) {
							local_music_bottom_line
									.setVisibility(View.INVISIBLE);
							hud_music_bottom_line.setVisibility(View.VISIBLE);
							changeFragment(2);
						}
					}

				});
		// Selects the first tab at start; the listener above ties hudset_btn to position 1 and
		// device_info_btn to position 2.
		choice_group_ll.check(R.id.hudset_btn);

		btnRight.setVisibility(View.GONE);

		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}
	
	 
	/**
	 * Of the positions set here, only 1 matches a case in changeFragment; for the others the
	 * transaction hides both fragments and shows none. naviorder and mycar also start location,
	 * which onDestroy stops.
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
		}
		btnRight.setVisibility(View.GONE);
		changeFragment(postion);
	}

	 
	private void changeFragment(int position) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Hiding both first keeps at most one fragment visible in the container.
		hideFragments(transaction);
		BaseFragment fragment = null;
		switch (position) {

		case 1:
			// Each fragment is created and added only on its first selection and is just shown
			// after that, so its views and fields survive tab switches.
			if (hudSetFragment == null) {
				hudSetFragment = new HudSetFragment();
				transaction.add(R.id.fragment_layout, hudSetFragment);
			} else {
				transaction.show(hudSetFragment);
			}
			fragment = hudSetFragment;
			break;
		case 2:
			if (deviceInfoFragment == null) {
				deviceInfoFragment = new MyDeviceActivity();
				transaction.add(R.id.fragment_layout, deviceInfoFragment);
			} else {
				transaction.show(deviceInfoFragment);
			}
			fragment = deviceInfoFragment;
			break;
		}
		transaction.commit();
		// fragment stays null for positions other than 1 and 2, so the title and right button are
		// left as they were.
		if (fragment != null) {
			fragment.setTitle(titleView);
			fragment.setRightButton(btnRight);
		}
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hasRun = false;
		// Clears the running flag and stops location, which onFunctionItemClick may have started.
		app.stopLocation();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (hudSetFragment != null) {
			transaction.hide(hudSetFragment);
		}
		
		if (deviceInfoFragment!= null) {
			transaction.hide(deviceInfoFragment);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the device fragment only after its tab has created it; before that they go
		// no further than this activity.
		if(deviceInfoFragment instanceof MyDeviceActivity)
		{
			((MyDeviceActivity)deviceInfoFragment).onActivityResult(requestCode, resultCode, data);
		}
	}
}
