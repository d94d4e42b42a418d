/*
 * Shows the settings of a head-up display unit, keeps them in SharedPreferences through
 * ConfigurationData, and syncs them with the server for the product serial number. At startup,
 * onCreateView reads the serial, then onActivityCreated binds the widgets and calls querySettings.
 * The server reply is written to preferences by updateValue, and flushView then repaints every
 * widget from preferences. Each user edit (input dialogs, list dialogs, the road-condition switch,
 * or returning from the display or sound screens) first writes preferences and then calls
 * saveHudSets. saveHudSets sends updateSetting with the activity and the serial.
 */
package com.gardavel.phone.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.home.BaseFragment;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.netcenter.entry.HudSetInfo;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.SetParamManager;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.SelectListDialog;
import com.gardavel.phone.widget.SwitchButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ResourceAsColor")
public class HudSetFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Host activity, cast in onCreateView; every widget lookup and preference call goes through
	 * it.
	 */
	SettingsActivity activity;
	SwitchButton swAlert;
	SwitchButton swBrighness;
	SwitchButton swRoadCond;
	TextView tvWifiCount;
	TextView tvWifiPwd;
	TextView tvFmsend;
	TextView tv_type_power;
	Button backBtn;
	/**
	 * Product serial sent with both the query and the update request; it stays null when
	 * getUserIfo returns null.
	 */
	String sn;
	SelectListDialog typePowerDialog;
	/**
	 * Upper bound for WiFi hotspot connections, also the default when no count is stored;
	 * editContent accepts 1 to 5.
	 */
	final int WIFI_COUNT_MAX = 5;
	/**
	 * FM send frequency limits in MHz; editContent rejects values outside 80 to 110, and both ends
	 * are accepted.
	 */
	final float FM_COUNT_MIN = 80;
	final float FM_COUNT_MAX = 110;
	/**
	 * Hotspot password length limits, inclusive, so 8 to 15 characters pass.
	 */
	final int WIFI_PW_LEN_MIN = 8;
	final int WIFI_PW_LEN_MAX = 15;
	private TextView tv_wakevoice;
	SelectListDialog wakevoiceDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (getUserIfo() != null) {
			sn = getUserIfo().sn;//取得这家产品的唯一序列号
		}
		// The cast throws ClassCastException if the fragment is hosted by any other activity type.
		activity = (SettingsActivity) getActivity();
		View v = inflater.inflate(R.layout.activity_hud_setting, null);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initWidget finds views through the activity rather than the fragment view, so it must
		// run here, after the layout is attached to the activity.
		initWidget();
		querySettings();

	}

	private void initWidget() {

		backBtn = (Button) activity.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		tv_type_power = (TextView) activity.findViewById(R.id.tv_type_power);
		tv_type_power.setOnClickListener(this);
		tv_wakevoice = (TextView) activity.findViewById(R.id.tv_wakevoice);
		tv_wakevoice.setOnClickListener(this);
		swBrighness = (SwitchButton) activity
				.findViewById(R.id.sw_autobrightness);
		swAlert = (SwitchButton) activity.findViewById(R.id.sw_operalert);
		swRoadCond = (SwitchButton) activity.findViewById(R.id.sw_road_condi);

		tvWifiCount = (TextView) activity.findViewById(R.id.tv_wifiap_count);

		tvWifiPwd = (TextView) activity.findViewById(R.id.tv_wifiap_pwd);
		tvFmsend = (TextView) activity.findViewById(R.id.tv_fmsend);

		activity.findViewById(R.id.rl_wifiap_count).setOnClickListener(this);
		activity.findViewById(R.id.rl_wifiap_pwd).setOnClickListener(this);
		activity.findViewById(R.id.rl_fmsend).setOnClickListener(this);
		activity.findViewById(R.id.rl_display).setOnClickListener(this);
		activity.findViewById(R.id.rl_sound).setOnClickListener(this);

		// Each list dialog writes the chosen index to preferences and the label to the TextView,
		// then saves remotely; flushView later maps the stored index back to a label.
		typePowerDialog = new SelectListDialog(getActivity(), 150);
		typePowerDialog.setData(tv_type_power,
				getResources().getStringArray(R.array.spingarr));
		typePowerDialog
				.setOnSelectItemClickListener(new SelectListDialog.OnSelectItemClickListener() {

					@Override
					public void onSelectItem(CharSequence item, int id) {
						// The index is stored, not the label, so the label shown depends on the
						// order of the spingarr resource.
						ConfigurationData.saveSpDataInt(activity, "sw_power",
								id);
						tv_type_power.setText(item);
						saveHudSets();
					}

				});
		
		
		wakevoiceDialog = new SelectListDialog(getActivity(), 150);
		wakevoiceDialog.setData(tv_wakevoice,
				getResources().getStringArray(R.array.wake_voice_arr));
		wakevoiceDialog
				.setOnSelectItemClickListener(new SelectListDialog.OnSelectItemClickListener() {

					@Override
					public void onSelectItem(CharSequence item, int id) {
						ConfigurationData.saveSpDataInt(activity, "weekVoice",
								id);
						tv_wakevoice.setText(item);
						saveHudSets();
					}

				});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Repaints from preferences on every resume, so values changed on the display or sound
		// screens show up on return.
		flushView();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void setTitle(TextView textView) {
		textView.setText(R.string.hs_title);
	}

	private void querySettings() {
		// Shows the cached values at once, before the network reply arrives.
		flushView();

		HttpNetWorkCenter.getInstance().querySetting(sn, new HttpNetResult() {

			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				// Only a reNet of 238 counts as success; any other code shows the fetch-failure
				// toast and leaves preferences untouched.
				if (238 == reNet) {
					// With 238 but null data, nothing is updated and no toast appears, but the
					// listeners below are still attached.
					if (data != null) {
						String str = new String(data);
						DataCenterLog.i("RequestResult", str);

						HudSetInfo info = HttpResultParser.paserHudSet(str);
						updateValue(info);

						flushView();
					}
				} else {
					App.showToast(R.string.hs_getsetting_fail);
				}

				// Listeners are attached only after the reply and its flushView, so the setChecked
				// calls made while filling the widgets cannot trigger a save.
				swAlert.setOnCheckedChangeListener(HudSetFragment.this);
				swRoadCond.setOnCheckedChangeListener(HudSetFragment.this);
				swBrighness.setOnCheckedChangeListener(HudSetFragment.this);

			}

		});
	}

	/**
	 * Every problem here, such as a missing resource, is caught and printed, so a partial repaint
	 * never crashes the screen.
	 */
	private void flushView() {
		try {

			// Reads with SWITCH_CLOSE as the default, so the switch is off until a value has been
			// stored.
			swRoadCond.setChecked((ConfigurationData.readSpDataInt(activity,
					"sw_roadcond", SetParamManager.SWITCH_CLOSE) == SetParamManager.SWITCH_OPEN));
			tvWifiCount.setText(String.valueOf(ConfigurationData.readSpDataInt(
					activity, "wifi_conn_count", WIFI_COUNT_MAX)));

			tvWifiPwd.setText(ConfigurationData.readSpDataString(activity,
					"wifi_pwd", "123456789"));
			// Appends the unit for display; editContent strips "MHz" again before parsing.
			tvFmsend.setText(String.valueOf(ConfigurationData.readSpDataFloat(
					activity, "fm_senfreq", SetParamManager.DEFAULT_FM_SENDFREQ)) + "MHz");
			int value = ConfigurationData.readSpDataInt(activity, "sw_power", 0);
			String arr[] = getResources().getStringArray(R.array.spingarr);
			// Clamps stale or out-of-range indexes; for example, a stored 7 with a three-entry
			// array shows entry 0.
			if (value < 0 || value >= arr.length) {
				value = 0;
			}
			tv_type_power.setText(arr[value]);
			
			int voice = ConfigurationData.readSpDataInt(activity, "weekVoice", 0);
			String wakes[] = getResources().getStringArray(R.array.wake_voice_arr);
			if (voice < 0 || voice >= wakes.length) {
				voice = 0;
			}
			tv_wakevoice.setText(wakes[voice]);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies each server value into preferences, and any key the reply lacks gets the default
	 * shown next to it. Nothing is written when the parse result or its values map is null.
	 */
	private void updateValue(HudSetInfo info) {
		if (info != null && info.values != null) {
			ConfigurationData.saveSpDataInt(activity, "sw_roadcond",
					info.getValueInt("sw_roadcond", SetParamManager.SWITCH_OPEN));
			ConfigurationData.saveSpDataInt(activity, "wifi_conn_count",
					info.getValueInt("wifi_conn_count", WIFI_COUNT_MAX));
			ConfigurationData.saveSpDataString(activity, "wifi_name",
					info.getValueString("wifi_name", ""));
			ConfigurationData.saveSpDataString(activity, "wifi_pwd",
					info.getValueString("wifi_pwd", "123456789"));
			ConfigurationData.saveSpDataFloat(activity, "fm_senfreq",
					info.getValueFloat("fm_senfreq", SetParamManager.DEFAULT_FM_SENDFREQ));
			ConfigurationData.saveSpDataInt(activity, "sw_power",
					info.getValueInt("sw_power", 0));
			ConfigurationData.saveSpDataInt(activity, "sw_rpm_lpk",
					info.getValueInt("sw_rpm_lpk", SetParamManager.SWITCH_OPEN));
			ConfigurationData.saveSpDataInt(activity, "sw_speed",
					info.getValueInt("sw_speed", SetParamManager.SWITCH_OPEN));
			ConfigurationData.saveSpDataInt(activity, "sw_roadMapThumbnail",
					info.getValueInt("sw_roadMapThumbnail", SetParamManager.SWITCH_OPEN));
			ConfigurationData.saveSpDataInt(activity, "sw_lane",
					info.getValueInt("sw_lane", SetParamManager.SWITCH_OPEN));
			ConfigurationData.saveSpDataInt(activity, "sw_crosscountdown",
					info.getValueInt("sw_crosscountdown", SetParamManager.SWITCH_OPEN));
			ConfigurationData.saveSpDataInt(activity, "sw_middle_time",
					info.getValueInt("sw_middle_time", SetParamManager.SWITCH_OPEN));
			ConfigurationData.saveSpDataInt(activity, "sw_middle_compass",
					info.getValueInt("sw_middle_compass", SetParamManager.SWITCH_OPEN));
			ConfigurationData.saveSpDataInt(activity, "sw_limit_speed",
					info.getValueInt("sw_limit_speed", SetParamManager.SWITCH_OPEN));
			ConfigurationData.saveSpDataInt(activity, "sw_left_circle",
					info.getValueInt("sw_left_circle", 1));
			ConfigurationData.saveSpDataInt(activity, "sw_right_circle",
					info.getValueInt("sw_right_circle", 3));
			ConfigurationData.saveSpDataInt(activity, "weekVoice",
					info.getValueInt("weekVoice", 0));
			ConfigurationData.saveSpDataInt(activity, "hudDisplayBrightness",
					info.getValueInt("hudDisplayBrightness", SetParamManager.DEFAULT_LIGHTNESS_LEVEL));
			ConfigurationData.saveSpDataInt(activity, "hudVoice", info.getValueInt("hudVoice", SetParamManager.DEFAULT_SOUND_ELSE_LEVEL));
			ConfigurationData.saveSpDataInt(activity, "musicVioce", info.getValueInt("musicVioce", SetParamManager.DEFAULT_SOUND_MUSIC_LEVEL));
			ConfigurationData.saveSpDataInt(activity, "bluetoothVoice", info.getValueInt("bluetoothVoice", SetParamManager.DEFAULT_SOUND_BLUETOOTH_LEVEL));
			ConfigurationData.saveSpDataInt(activity, "sw_power", info.getValueInt("sw_power", 0));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the road-condition switch is handled; changes on the other two switches fall
		// through without a save.
		switch (buttonView.getId()) {

		case R.id.sw_road_condi:

			// The switch state is stored as SWITCH_OPEN or SWITCH_CLOSE before saveHudSets runs.
			ConfigurationData.saveSpDataInt(activity, "sw_roadcond", isChecked ? SetParamManager.SWITCH_OPEN
					: SetParamManager.SWITCH_CLOSE);
			saveHudSets();

			break;

		}
	}

	@Override
	public void onClick(View v) {
		// Request codes 1 and 2 match the checks in onActivityResult.
		switch (v.getId()) {
		case R.id.btn_back:
			activity.finish();
			break;
		case R.id.rl_wifiap_count:

			editContent(tvWifiCount);

			break;
		case R.id.rl_wifiap_pwd:

			editContent(tvWifiPwd);

			break;
		case R.id.rl_fmsend:

			editContent(tvFmsend);

			break;
		case R.id.tv_type_power:
			typePowerDialog.showDialog();
			break;

		case R.id.rl_display:
			// Request code 1 marks the display screen; a RESULT_OK return triggers a save.
			startActivityForResult(new Intent(getActivity(), DisPlayActivity.class),1);
			
			break;
		case R.id.rl_sound:
			startActivityForResult(new Intent(getActivity(), SoundActivity.class),2); 
			break;
			
		case R.id.tv_wakevoice:
			wakevoiceDialog.showDialog();
			break;
		}
	}

	private void saveHudSets() {
		// The progress indicator is closed at the start of the callback, whatever the outcome.
		ToolUtils.showProgress(getActivity(), "正在保存设置");
		HttpNetWorkCenter.getInstance().updateSetting(activity, sn,
				new HttpNetResult() {

					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						ToolUtils.closeProgress();
						// Success needs both a 238 reply and a retCode of 0. A 238 reply whose
						// data is null or cannot be parsed closes the progress indicator without
						// any toast.
						if (238 == reNet) {
							if (data != null) {
								String str = new String(data);
								DataCenterLog.i("RequestResult", str);

								BaseInfo info = HttpResultParser
										.paserResponse(str);
								if (info != null) {
									if (info.retCode == 0) {
										App.showToast(R.string.save_suc);
									} else {
										App.showToast(R.string.save_fail);
									}

								}
							}
						} else {
							App.showToast(R.string.save_fail);
						}

					}

				});
	}

	/**
	 * Opens an input dialog seeded with the row's current text, without its unit. The confirm
	 * handler validates by field, stores the value, and calls saveHudSets only when the value
	 * differs from the stored one.
	 */
	private void editContent(final TextView tv) {

		if (tv != null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.dialog_item_input, null);

			final EditText et = (EditText) view.findViewById(R.id.dialog_et);
			// "95.5MHz" becomes "95.5", so the number can be edited and parsed directly.
			et.setText(tv.getText().toString().replace("MHz", ""));

			// Both numeric fields use the phone keypad type. Any non-numeric text it lets through
			// is caught by the parse below.
			if (tv.equals(tvFmsend) || tv.equals(tvWifiCount)) {
				et.setInputType(InputType.TYPE_CLASS_PHONE);
			}

			ToolUtils.showDialog(activity, R.string.tilte_input, view,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							String cont = et.getText().toString();
							boolean isChange = false;

							// Empty input only shows a toast. Because dismiss is not reached,
							// nothing is stored and the TextView is unchanged.
							if (TextUtils.isEmpty(cont)) {
								App.showToast(R.string.no_empty);
							} else {

								if (tv.equals(tvFmsend)) {
									float fre;

									try {

										// For example, "95.5" passes, "79" or "111" gives the
										// range toast, and "abc" throws and gives the format
										// toast; each rejection returns before anything is stored.
										fre = Float.parseFloat(cont);
										if (fre < FM_COUNT_MIN) {
											App.showToast(getResources()
													.getString(
															R.string.fm_value_range));
											return;
										}
										if (fre > FM_COUNT_MAX) {
											App.showToast(getResources()
													.getString(
															R.string.fm_value_range));
											return;
										}

									} catch (Exception e) {
										App.showToast(R.string.error_format);
										return;
									}

									float old = ConfigurationData
											.readSpDataFloat(getActivity(),
													"fm_senfreq", SetParamManager.DEFAULT_FM_SENDFREQ);

									// The exact float comparison decides whether a network save is
									// needed; the preference is rewritten either way.
									if (old != fre) {
										isChange = true;
									}

									ConfigurationData.saveSpDataFloat(activity,
											"fm_senfreq", fre);
									// The unit is re-added so the TextView matches what flushView
									// renders.
									cont = cont + "MHz";
								} else if (tv.equals(tvWifiCount)) {
									int wifi_cont;

									try {

										wifi_cont = Integer.parseInt(cont);
										// Valid counts are 1 to 5. For "6", the over_max message
										// is formatted with 5; for "0" or a negative value, the
										// over_min message is formatted with 1.
										if (wifi_cont > WIFI_COUNT_MAX) {
											App.showToast(String.format(
													getResources()
															.getString(
																	R.string.over_max),
													WIFI_COUNT_MAX));
											return;
										}
										if (wifi_cont <= 0) {
											App.showToast(String.format(
													getResources()
															.getString(
																	R.string.over_min),
													1));
											return;
										}

									} catch (Exception e) {
										App.showToast(R.string.error_format);
										return;
									}

									int oldCount = ConfigurationData.readSpDataInt(
											getActivity(),
											"wifi_conn_count", WIFI_COUNT_MAX);

									if (oldCount != wifi_cont) {
										isChange = true;
									}

									ConfigurationData.saveSpDataInt(activity,
											"wifi_conn_count", wifi_cont);
								} else if (tv.equals(tvWifiPwd)) {
									// The length is checked first, then the character set;
									// "abc12345" (8 characters) passes, while "abc1234" is
									// rejected as too short.
									if(cont.length()< WIFI_PW_LEN_MIN){
										App.showToast(getResources()
												.getString(
														R.string.wifi_password_min));
										return;
									}
									if(cont.length()>WIFI_PW_LEN_MAX){
										App.showToast(getResources()
												.getString(
														R.string.wifi_password_max));
										return;
									}
									if(isGBK(cont)){
										App.showToast(getResources()
												.getString(
														R.string.wifi_password_cant_chinese));
										return;
									}
									
									
									String str = ConfigurationData
											.readSpDataString(getActivity(),
													"wifi_pwd", "123456789");

									// The stored value defaults to "123456789", so entering that
									// same string before any value is stored does not trigger a
									// save.
									if (!str.equals(cont)) {
										isChange = true;
									}

									ConfigurationData.saveSpDataString(activity,
											"wifi_pwd", cont);
								}

								// The dialog is dismissed and the row updated for every accepted
								// input, even when the value did not change.
								dialog.dismiss();
								tv.setText(cont);
								if (isChange) {
									saveHudSets();
								}

							}
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

		}

	}

	
	 /**
	  * Returns true if any character lies in the range U+4E00 to U+9FA5; passwords containing one
	  * are rejected.
	  */
	 public boolean isGBK(String str) {  
		    String regEx = "[\\u4e00-\\u9fa5]";  
		    Pattern pat = Pattern.compile(regEx);  
		    Matcher matcher = pat.matcher(str);  
		    return matcher.find();  
		}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the display (1) or sound (2) screen sends the settings;
		// cancelled returns and other codes do nothing.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 1 || requestCode == 2){
				saveHudSets();
			}
		}
	}
}
