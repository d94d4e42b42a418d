/*
 * Lets the user edit display settings that are stored through ConfigurationData: a five-step
 * brightness bar, eight on/off switches and two spinners. onCreate builds the title bar and then
 * calls initSwitchButton, which loads each control from its stored key before attaching its
 * listener. Every listener saves its new value at once and may set the shared hasChange flag.
 * backUp is reached from both the title-bar button and the system back key; it returns RESULT_OK
 * to the caller only when that flag is set, then finishes.
 */
package com.gardavel.phone.set;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardavel.phone.R;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.SetParamManager;
import com.gardavel.phone.widget.SwitchButton;

/**
 * One onCheckedChanged serves all eight switches and tells them apart by view id.
 */
public class DisPlayActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private SwitchButton sw_rpm_instantfuel;
	private SwitchButton sw_limit_speed;
	private SwitchButton sw_middle_time;
	private SwitchButton sw_middle_compass;
	private SwitchButton sw_speed;
	private SwitchButton sw_trafficstatusbar;
	private SwitchButton sw_laneinfo;
	private SwitchButton sw_cross_countdown;
	private SeekBar brightnessbar;
	Spinner spinner_left_circle, spinner_right_circle;
	/**
	 * Read only in backUp. The switch handler sets it on any toggle, while the brightness and
	 * spinner listeners set it only when the new value differs from the stored one.
	 */
	private boolean hasChange;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initSwitchButton, because its findViewById calls look up
		// views in this layout.
		setContentView(R.layout.activity_display);
		initTitleBar();
		initSwitchButton();
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("显示");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				backUp();
			}
		});
	}

	private void initSwitchButton() {
		sw_rpm_instantfuel = (SwitchButton) findViewById(R.id.sw_rpm_instantfuel);
		spinner_left_circle = (Spinner) findViewById(R.id.spinner_left_circle);
		spinner_right_circle = (Spinner) findViewById(R.id.spinner_right_circle);
		sw_limit_speed = (SwitchButton) findViewById(R.id.sw_limit_speed);
		sw_middle_time = (SwitchButton) findViewById(R.id.sw_middle_time);
		sw_middle_compass = (SwitchButton) findViewById(R.id.sw_middle_compass);
		sw_speed = (SwitchButton) findViewById(R.id.sw_speed);
		sw_trafficstatusbar = (SwitchButton) findViewById(R.id.sw_trafficstatusbar);
		sw_laneinfo = (SwitchButton) findViewById(R.id.sw_laneinfo);
		sw_cross_countdown = (SwitchButton) findViewById(R.id.sw_cross_countdown);
		brightnessbar = (SeekBar) findViewById(R.id.brightnessbar);
		// A range of 0..100 gives four equal 25-point steps between the five levels, and the
		// snapping thresholds below assume this maximum.
		brightnessbar.setMax(100);

		// Brightness levels 1..5 map to progress 0, 25, 50, 75, 100
		brightnessbar.setProgress((ConfigurationData.readSpDataInt(this, "hudDisplayBrightness", SetParamManager.DEFAULT_LIGHTNESS_LEVEL) - 1) * 25);

		// The listener is attached after the stored level has been applied, so that first
		// setProgress neither snaps the bar nor saves anything.
		brightnessbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Guards against re-entry caused by setProgress() below
			private boolean isChange;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The nested setProgress calls deliver this callback again synchronously with the
				// snapped value. That inner call sees isChange true and returns, so only the outer
				// call reads and saves the level; fromUser is not checked.
				if(!isChange){
					isChange=true;
					// Snap the bar to the nearest of the five brightness levels
					int displayBrightes;
					// The cut points 13, 38, 63 and 88 sit midway between steps. For example,
					// progress 60 is above 50 but not above 63, so it gives level 3 at 50.
					// Progress 64 gives level 4 at 75, and exactly 88 stays at level 4.
					if (progress > 75) {
						if (progress > 88) {
							displayBrightes = 5;
							brightnessbar.setProgress(100);
						} else {
							displayBrightes = 4;
							brightnessbar.setProgress(75);
						}

					} else if (progress > 50) {
						if (progress > 63) {
							displayBrightes = 4;
							brightnessbar.setProgress(75);
						} else {
							displayBrightes = 3;
							brightnessbar.setProgress(50);
						}
					} else if (progress > 25) {
						if (progress > 38) {
							displayBrightes = 3;
							brightnessbar.setProgress(50);
						} else {
							displayBrightes = 2;
							brightnessbar.setProgress(25);
						}
					} else {
						if (progress > 13) {
							displayBrightes = 2;
							brightnessbar.setProgress(25);
						} else {
							displayBrightes = 1;
							brightnessbar.setProgress(0);
						}
					}
					// Comparing with the stored level means a snap that lands back on the current
					// level, such as a small drag within its band, neither saves nor marks a
					// change.
					int oldBrightness = ConfigurationData.readSpDataInt(getApplicationContext(), "hudDisplayBrightness", SetParamManager.DEFAULT_LIGHTNESS_LEVEL);
					if(oldBrightness!=displayBrightes){
						hasChange = true;
						ConfigurationData.saveSpDataInt(getApplicationContext(),
								"hudDisplayBrightness",
								displayBrightes);
					}
					isChange=false;
				}
			}
		});
		// A switch is shown on only when its stored value equals SWITCH_OPEN. Time and compass
		// default to open and the other switches to closed. Keys do not always match widget ids;
		// for example, sw_trafficstatusbar uses sw_roadMapThumbnail.
		sw_rpm_instantfuel.setChecked(ConfigurationData.readSpDataInt(this, "sw_rpm_lpk",
				SetParamManager.SWITCH_CLOSE) == SetParamManager.SWITCH_OPEN);
		// Spinner positions are stored as raw indices, with defaults 1 for left and 3 for right.
		// These defaults must match the ones the listeners below compare against, or the first
		// layout-time callback would count as a change.
		spinner_left_circle.setSelection(ConfigurationData.readSpDataInt(this, "sw_left_circle",
				1));
		spinner_right_circle.setSelection(ConfigurationData.readSpDataInt(this, "sw_right_circle",
				3));
		sw_limit_speed.setChecked(ConfigurationData.readSpDataInt(this, "sw_limit_speed",
				SetParamManager.SWITCH_CLOSE) == SetParamManager.SWITCH_OPEN);
		sw_middle_time.setChecked(ConfigurationData.readSpDataInt(this, "sw_middle_time",
				SetParamManager.SWITCH_OPEN) == SetParamManager.SWITCH_OPEN);
		sw_middle_compass.setChecked(ConfigurationData.readSpDataInt(this, "sw_middle_compass",
				SetParamManager.SWITCH_OPEN) == SetParamManager.SWITCH_OPEN);
		sw_speed.setChecked(ConfigurationData.readSpDataInt(this, "sw_speed",
				SetParamManager.SWITCH_CLOSE) == SetParamManager.SWITCH_OPEN);
		sw_trafficstatusbar.setChecked(ConfigurationData.readSpDataInt(this, "sw_roadMapThumbnail",
				SetParamManager.SWITCH_CLOSE) == SetParamManager.SWITCH_OPEN);
		sw_laneinfo.setChecked(ConfigurationData.readSpDataInt(this, "sw_lane",
				SetParamManager.SWITCH_CLOSE) == SetParamManager.SWITCH_OPEN);
		sw_cross_countdown.setChecked(ConfigurationData.readSpDataInt(this, "sw_crosscountdown",
				SetParamManager.SWITCH_CLOSE) == SetParamManager.SWITCH_OPEN);
		// Listeners are attached after setChecked, so restoring the stored states does not call
		// onCheckedChanged. Otherwise that call would set hasChange and rewrite every key.
		sw_rpm_instantfuel.setOnCheckedChangeListener(this);
		sw_limit_speed.setOnCheckedChangeListener(this);
		sw_middle_time.setOnCheckedChangeListener(this);
		sw_middle_compass.setOnCheckedChangeListener(this);
		sw_speed.setOnCheckedChangeListener(this);
		sw_trafficstatusbar.setOnCheckedChangeListener(this);
		sw_laneinfo.setOnCheckedChangeListener(this);
		sw_cross_countdown.setOnCheckedChangeListener(this);
		spinner_left_circle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner also reports the stored position once it is laid out: no change.
				if (ConfigurationData.readSpDataInt(DisPlayActivity.this, "sw_left_circle", 1) != position) {
					hasChange = true;
				}
				Log.i("test", "right getSelectedItem():" + spinner_left_circle.getSelectedItem().toString());
				Log.i("test", "right arg2:" + position+"  getItemAtPosition:" + parent.getItemAtPosition(position).toString());
				// The position is saved on every call, so the layout-time callback rewrites the
				// value that is already stored.
				ConfigurationData.saveSpDataInt(DisPlayActivity.this, "sw_left_circle", position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spinner_right_circle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner also reports the stored position once it is laid out: no change.
				if (ConfigurationData.readSpDataInt(DisPlayActivity.this, "sw_right_circle", 3) != position) {
					hasChange = true;
				}
				Log.i("test", "right getSelectedItem():" + spinner_right_circle.getSelectedItem().toString());
				Log.i("test", "right arg2:" + position+"  getItemAtPosition:" + parent.getItemAtPosition(position).toString());
				// Same pattern as the left spinner, using the right spinner's key and its default
				// of 3.
				ConfigurationData.saveSpDataInt(DisPlayActivity.this, "sw_right_circle", position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any toggle counts as a change, even one that returns a switch to its original state,
		// because no stored value is compared here.
		hasChange = true;
		// Each case maps a widget id to its preference key and stores SWITCH_OPEN or SWITCH_CLOSE.
		// An id that is not listed saves nothing but still leaves hasChange set.
		switch (buttonView.getId()) {
		case R.id.sw_rpm_instantfuel:
			ConfigurationData.saveSpDataInt(this, "sw_rpm_lpk", isChecked?SetParamManager.SWITCH_OPEN:SetParamManager.SWITCH_CLOSE);
			break;
		case R.id.sw_limit_speed:
			ConfigurationData.saveSpDataInt(this, "sw_limit_speed", isChecked?SetParamManager.SWITCH_OPEN:SetParamManager.SWITCH_CLOSE);
			break;
		case R.id.sw_middle_time:
			ConfigurationData.saveSpDataInt(this, "sw_middle_time", isChecked?SetParamManager.SWITCH_OPEN:SetParamManager.SWITCH_CLOSE);
			break;
		case R.id.sw_middle_compass:
			ConfigurationData.saveSpDataInt(this, "sw_middle_compass", isChecked?SetParamManager.SWITCH_OPEN:SetParamManager.SWITCH_CLOSE);
			break;
		case R.id.sw_speed:
			ConfigurationData.saveSpDataInt(this, "sw_speed", isChecked?SetParamManager.SWITCH_OPEN:SetParamManager.SWITCH_CLOSE);
			break;
		case R.id.sw_trafficstatusbar:
			ConfigurationData.saveSpDataInt(this, "sw_roadMapThumbnail", isChecked?SetParamManager.SWITCH_OPEN:SetParamManager.SWITCH_CLOSE);
			break;
		case R.id.sw_laneinfo:
			ConfigurationData.saveSpDataInt(this, "sw_lane", isChecked?SetParamManager.SWITCH_OPEN:SetParamManager.SWITCH_CLOSE);
			break;
		case R.id.sw_cross_countdown:
			ConfigurationData.saveSpDataInt(this, "sw_crosscountdown", isChecked?SetParamManager.SWITCH_OPEN:SetParamManager.SWITCH_CLOSE);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Routing through backUp makes the system back key return the same result as the title-bar
		// back button.
		backUp();
	}

	/**
	 * When nothing changed, no result is set before finishing.
	 */
	private void backUp(){
		if(hasChange){
			// RESULT_OK tells the launching activity that at least one setting was stored.
			// Otherwise it receives the Activity default, RESULT_CANCELED.
			setResult(RESULT_OK);
		}
		finish();
	}
}
