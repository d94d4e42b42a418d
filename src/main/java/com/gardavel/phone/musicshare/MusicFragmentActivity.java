/*
 * Hosts two music fragments in one container and switches between them with a radio group and its
 * two underline images. The local tab is always allowed. The second tab needs a logged-in user
 * whose sn is set; otherwise isBindState opens the login or binding screen and the group is
 * checked back to the local tab. changeFragment hides both fragments, then adds one under a tag
 * ("1" or "2") or shows it again, and onCreate finds those tags after the activity is recreated.
 * The static hasRun flag is true from onCreate until onDestroy, and every resume starts a media
 * scan.
 */
package com.gardavel.phone.musicshare;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavel.phone.LoginActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseFragmentActivity;
import com.gardavel.phone.binding.BindHudTripActivity;
import com.gardavel.phone.home.BaseFragment;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.MediaScanUtil;
import com.gardavel.phone.widget.MultiLayoutRadioGroup;

public class MusicFragmentActivity extends BaseFragmentActivity {

	/**
	 * Static, so it is shared by all instances: onCreate sets it true and onDestroy sets it false.
	 */
	public static boolean hasRun;
	/**
	 * Null until changeFragment(2) first creates it or onCreate finds it by tag "2".
	 */
	BaseFragment hudMusicFragment;
	BaseFragment localMusicFragment;
	App app;
	ImageView btnRight;
	TextView titleView;

	public Button left_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_fragment);
		app = (App) getApplication();
		hasRun = true;
		top_layout = findViewById(R.id.top_layout);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(R.string.share_music);
		btnRight = (ImageView) findViewById(R.id.btn_right);
		left_btn = (Button) findViewById(R.id.btn_back);

		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 finish();
			}
		});

		// After a rotation the fragment manager brings back the fragments added before.
		localMusicFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("1");
		// The tags must match the ones changeFragment uses in ft.add.
		hudMusicFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("2");
		initHomePage();
	}

	private void initHomePage() {
		final ImageView local_music_bottom_line = (ImageView) findViewById(R.id.local_music_bottom_line);
		final ImageView hud_music_bottom_line = (ImageView) findViewById(R.id.hud_music_bottom_line);
		final MultiLayoutRadioGroup choice_group_ll = (MultiLayoutRadioGroup) findViewById(R.id.choice_group_ll);
		choice_group_ll.setOnCheckedChangeListener(new MultiLayoutRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(MultiLayoutRadioGroup group, int checkedId) {
				if (checkedId == R.id.local_music_btn) {
					local_music_bottom_line.setVisibility(View.VISIBLE);
					hud_music_bottom_line.setVisibility(View.INVISIBLE);
					changeFragment(1);
				} else if (checkedId == R.id.hud_music_btn){
					// Both 0 and -1 count as refusal, so the group is checked back to the local
					// tab. That fires this listener again with the local id, which shows the local
					// fragment.
					int result = isBindState();
					if ( result <= 0){
						choice_group_ll.check(R.id.local_music_btn);
					}else{
						local_music_bottom_line.setVisibility(View.INVISIBLE);
						hud_music_bottom_line.setVisibility(View.VISIBLE);
						changeFragment(2);
					}
				}
			}
		});
		// Checking the local button fires the listener above, and on first launch that is what
		// creates and adds the local fragment.
		choice_group_ll.check(R.id.local_music_btn);
		btnRight.setVisibility(View.GONE);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MusicFragmentActivity.this.finish();
			}
		});
	}

	/**
	 * Returns 1 when a user is logged in and its sn is set. With no user it opens the login screen
	 * and returns -1. With an empty or "null" sn it opens the binding screen and returns 0 if the
	 * stored login_type is 1, else -1. An unset login_type reads as 2, so the result is -1.
	 */
	private int isBindState() {
		int result = 1;
		if (getUserIfo() != null) {
			if (TextUtils.isEmpty(getUserIfo().sn) || "null".equalsIgnoreCase(getUserIfo().sn)) {// 跳转到绑定界面
				Intent intent = new Intent(this,
						BindHudTripActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				int type = ConfigurationData.readSpDataInt(getApplicationContext(), "login_type", 2);
				if ( type == 1){
					result = 0;
				} else{
					result = -1;
				}
			}
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			result = -1;
		}
		return result;
	}

	/**
	 * Maps each view id to a position, and an unmatched id keeps 0. The navigation and car items
	 * also start location updates, which onDestroy stops. changeFragment only has cases 1 and 2,
	 * so positions 0, 3 and 5 end with both fragments hidden.
	 */
	public void onFunctionItemClick(View v) {		int postion = 0;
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
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Hiding both fragments first means only the one shown or added below stays visible.
		hideFragments(ft);
		BaseFragment _fragment = null;
		switch (position) {
		case 1:
			if (localMusicFragment == null) {
				localMusicFragment = new LocalMusicList();
				ft.add(R.id.fragment_layout, localMusicFragment, "1");
			} else {
				ft.show(localMusicFragment);
			}
			_fragment = localMusicFragment;

			break;
		case 2:
			if (hudMusicFragment == null) {
				hudMusicFragment = new MusicActivity();
				ft.add(R.id.fragment_layout, hudMusicFragment, "2");
			} else {
				ft.show(hudMusicFragment);
			}
			_fragment = hudMusicFragment;

			break;
		}
		ft.commit();
		// The title view and right button go to the fragment only when position was 1 or 2.
		if (_fragment != null) {
			_fragment.setTitle(titleView);
			_fragment.setRightButton(btnRight);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hasRun = false;
		app.stopLocation();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (localMusicFragment != null) {
			transaction.hide(localMusicFragment);
		}
		if (hudMusicFragment != null) {
			transaction.hide(hudMusicFragment);
		}
	}

	View top_layout;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, and the completion callback does nothing.
		MediaScanUtil.scanMediaForSDCard(getApplicationContext(), new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
			}
		});
	}

}
