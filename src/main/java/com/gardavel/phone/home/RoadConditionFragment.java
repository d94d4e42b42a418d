/*
 * Shows the user's saved road-condition routes as a list of rows, plus a switch for the
 * road-condition setting, inside CategoryActivity. When the view is created and a logged-in user
 * exists, two requests run. One fetches saved routes for the current city and builds a row for
 * each through addItemViews. The other fetches device settings, stores them in preferences through
 * updateValue and then binds the switch through flushView. Tapping add opens SetRoadcondition with
 * request code 0, and tapping a row opens it with code 1 and remembers that row in modViewHost, so
 * onActivityResult either appends a new row or rewrites the remembered one.
 */
package com.gardavel.phone.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.datacenter.entity.UserLoginACK;
import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.listviewpinned.RoadDirectionDetail;
import com.gardavel.phone.listviewpinned.RoadRecoderACK;
import com.gardavel.phone.listviewpinned.SetRoadcondition;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.netcenter.entry.HudSetInfo;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.SwitchButton;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class RoadConditionFragment extends BaseFragment{
	/**
	 * Assigned in onCreateView and used as the Context for every preference read and write, so
	 * flushView and updateValue depend on onCreateView having run first.
	 */
	CategoryActivity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Four localized direction labels, in the order east-to-west, west-to-east, south-to-north
		// and north-to-south.
		directionTexts = new String[4];
		directionTexts[0] = getResources().getString(R.string.direction_east_to_west);
		directionTexts[1] = getResources().getString(R.string.direction_west_to_east);
		directionTexts[2] = getResources().getString(R.string.direction_sourth_to_north);
		directionTexts[3] = getResources().getString(R.string.direction_north_to_sourth);
	}

	LinearLayout root_layout;
	/**
	 * Row chosen for editing; set when a row is tapped and read by modItemViews when the
	 * request-code-1 result comes back.
	 */
	ViewHost modViewHost;
	/**
	 * Kept from onCreateView so rows can still be inflated later from network callbacks and from
	 * onActivityResult.
	 */
	LayoutInflater inflater;
	String[] directionTexts;
	/**
	 * Fixed default city, replaced by the located city when the application already holds a
	 * location result.
	 */
	String city = "深圳市";
	SwitchButton sw_road_condi;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		activity = (CategoryActivity)getActivity();
		App app = (App)activity.getApplication();
		if (app.locResult != null) {
			city = app.locResult.getCity();
		}
		this.inflater=inflater;
		View view = inflater.inflate(R.layout.fragment_roadcondition, null);
		
		view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), SetRoadcondition.class), 0);
			}
		});
		
		root_layout = (LinearLayout) view.findViewById(R.id.root_layout);
		// Routes are requested only for a logged-in user; otherwise the list stays empty.
		if (getUserIfo() != null) {
			HttpNetWorkCenter.getInstance().getCustomRoutes(city,String.valueOf(getUserIfo().userInfo.userid), getUserIfo().sn,
					new HttpNetResult() {
						@Override
						public void onResult(int callingId, int reNet,byte[] data) {
							if (data != null) {
								RoadRecoderACK ack = HttpResultParser.paserRoadRecoderList(new String(data));
								// Only a retCode of 0 adds rows; they are appended in the order
								// the server lists them.
								if (ack.retCode==0) {
									for (int i=0; i<ack.datas.size(); i++) {
										RoadRecoderACK.RoadRecoder record = ack.datas.get(i);
										addItemViews(record.directInfos, record.weeks, record.address, record.roadId,String.valueOf(record.id),record.cityId, record.cityName);
									}	
								}
							}
						}
					});
		}
		
		sw_road_condi = (SwitchButton) view.findViewById(R.id.sw_road_condi);
		if (getUserIfo() != null) {
			HttpNetWorkCenter.getInstance().querySetting(getUserIfo().sn,
					new HttpNetResult() {
						@Override
						public void onResult(int callingId, int reNet,byte[] data) {
							// Only a reNet value of 238 leads to parsing the reply; any other
							// value shows the fetch-failed toast.
							if (238 == reNet) {
								if (data != null) {
									String result = new String(data);
									DataCenterLog.i("RequestResult", result);
									HudSetInfo info = HttpResultParser.paserHudSet(result);
									// Preferences are written before flushView, because flushView
									// reads the switch state back from the stored "sw_roadcond"
									// value.
									updateValue(info); 
									flushView();
								}
							} else {
								App.showToast(R.string.hs_getsetting_fail);
							}
						}
					});
		}
		return view;
	}
	
	protected void flushView() {
		// The stored value 2 means on and 1 means off; with nothing stored, the default 1 leaves
		// the switch off.
		sw_road_condi.setChecked(ConfigurationData.readSpDataInt(activity, "sw_roadcond", 1)==2);
		// The listener is attached after setChecked, so restoring the stored state does not save
		// it again or send an update.
		sw_road_condi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The new state is saved locally before the server update is sent, and it stays
				// saved even if the update fails.
				ConfigurationData.saveSpDataInt(activity, "sw_roadcond", isChecked?2:1);
				if (getUserIfo() != null) {
					HttpNetWorkCenter.getInstance().updateSetting(activity, getUserIfo().sn,
							new HttpNetResult() {
								@Override
								public void onResult(int callingId, int reNet,byte[] data) {
									// Success needs reNet 238, a reply body and a parsed retCode
									// of 0; a non-238 code or non-zero retCode shows the failure
									// toast, while a null body or unparsed reply shows nothing.
									if (238 == reNet) {
										if (data != null) {
											String result = new String(data);
											DataCenterLog.i("RequestResult", result);
											BaseInfo info = HttpResultParser.paserResponse(result);
											if (info != null) {
												if (info.retCode == 0) {
													App.showToast(R.string.oper_suc);
												} else {
													App.showToast(R.string.oper_fail);
												}
											}
										}
									} else {
										App.showToast(R.string.oper_fail);
									}
								}
							});
				}
			}
		});
	}
	
	/**
	 * Copies fourteen settings from the server reply into preferences, each with its own fallback
	 * value, and does nothing when the reply or its values are null.
	 */
	protected void updateValue(HudSetInfo info) {
		if (info != null && info.values != null) {
			ConfigurationData.saveSpDataInt(activity, "sw_roadcond", info.getValueInt("sw_roadcond", 2));
			ConfigurationData.saveSpDataInt(activity, "wifi_conn_count", info.getValueInt("wifi_conn_count", 5));
			ConfigurationData.saveSpDataString(activity, "wifi_name", info.getValueString("wifi_name", ""));
			ConfigurationData.saveSpDataString(activity, "wifi_pwd", info.getValueString("wifi_pwd", "123456789"));
			ConfigurationData.saveSpDataFloat(activity, "fm_senfreq", info.getValueFloat("fm_senfreq", 100f));
			ConfigurationData.saveSpDataInt(activity, "sw_rpm_lpk", info.getValueInt("sw_rpm_lpk", 2));
			ConfigurationData.saveSpDataInt(activity, "sw_speed", info.getValueInt("sw_speed", 2));
			ConfigurationData.saveSpDataInt(activity, "sw_roadMapThumbnail", info.getValueInt("sw_roadMapThumbnail", 2));
			ConfigurationData.saveSpDataInt(activity, "sw_lane", info.getValueInt("sw_lane", 2));
			ConfigurationData.saveSpDataInt(activity, "sw_crosscountdown", info.getValueInt("sw_crosscountdown", 2));
			ConfigurationData.saveSpDataInt(activity, "hudDisplayBrightness", info.getValueInt("hudDisplayBrightness", 3));
			ConfigurationData.saveSpDataInt(activity, "hudVoice", info.getValueInt("hudVoice", 5));
			ConfigurationData.saveSpDataInt(activity, "musicVioce", info.getValueInt("musicVioce", 5));
			ConfigurationData.saveSpDataInt(activity, "bluetoothVoice", info.getValueInt("bluetoothVoice", 5));
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setTitle(TextView title) {
		title.setText("定制路况");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent is ignored. Request code 0 comes from the add button and 1 from tapping a
		// row; both read the same unprefixed extra keys.
		if (data != null) {
			if (requestCode == 0) {//添加==================================================
				String weeks = data.getStringExtra("weeks");
				String road = data.getStringExtra("road");
				String roadId = data.getStringExtra("roadId");
				String id = data.getStringExtra("id");
				String cityId = data.getStringExtra("cityId");
				String cityName = data.getStringExtra("cityName");
				ArrayList<RoadDirectionDetail> directList = data.getParcelableArrayListExtra("directList");
				addItemViews(directList,weeks,road,roadId,id,cityId,cityName);
			} else if (requestCode == 1) {//修改==========================================
				String weeks = data.getStringExtra("weeks");
				String road = data.getStringExtra("road");
				String roadId = data.getStringExtra("roadId");
				String id = data.getStringExtra("id");
				String cityId = data.getStringExtra("cityId");
				String cityName = data.getStringExtra("cityName");
				ArrayList<RoadDirectionDetail> directList = data.getParcelableArrayListExtra("directList");
				// Rewrites whichever row modViewHost points at instead of appending a new one.
				modItemViews(directList,weeks,road,roadId,id,cityId,cityName);
			}
		}
	}

	/**
	 * Builds one route row, fills its direction list and highlighted weekday text, wires delete
	 * and edit, and appends it to root_layout. The parameters are final so the click listeners can
	 * capture them.
	 */
	private void addItemViews(final ArrayList<RoadDirectionDetail> directList,final String weeks,final String road,final String roadId,final String id,final String cityId,final String cityName) {
		View v = inflater.inflate(R.layout.road_item, null);
		final ViewHost viewHost = new ViewHost();
		viewHost.days_tv = (TextView) v.findViewById(R.id.weeks_tv);
		viewHost.directions_ll = (LinearLayout) v.findViewById(R.id.directions_ll);
		viewHost.road_tv = (TextView) v.findViewById(R.id.road_tv);
		viewHost.del = (ImageView) v.findViewById(R.id.del);
		viewHost.mod = (ImageView) v.findViewById(R.id.mod);
		viewHost.rootView = v;
		
		// Each direction becomes a line such as label, two spaces, then start-end; a null list
		// leaves the row without directions.
		if (directList != null) {
			for (int i=0,size=directList.size(); i<size; i++) {
				RoadDirectionDetail direction = directList.get(i);
				String text = direction.directionText + "  " + direction.startTime + "-" + direction.endTime;
				viewHost.directions_ll.addView(setDirectTextView(text,direction.directionText));
			}
		}
		// weeks must be non-null because it is split on commas. Each entry 0 to 6 colors a fixed
		// character range of the everyday text red; for example "1,3" colors ranges 2-3 and 6-7.
		// Non-numeric entries are logged and skipped, and other numbers change nothing.
		SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.everyday));
		String arr[] = weeks.split(",");
		for (int i=0; i<arr.length; i++) {
			try {
				int day = Integer.parseInt(arr[i]);
				switch (day) {
				case 0:
					builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					break;
				case 1:
					builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					break;
				case 2:
					builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 4, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					break;
				case 3:
					builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 6, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					break;
				case 4:
					builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 8, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					break;
				case 5:
					builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 10, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					break;
				case 6:
					builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 12, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					break;
				default:
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		viewHost.days_tv.setText(builder);
		viewHost.road_tv.setText(road);
		// The record id is stored on the delete icon and read back from the clicked view when
		// deletion starts.
		viewHost.del.setTag(id);
		viewHost.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String id = (String)v.getTag();
				final UserLoginACK ack = getUserIfo();
				ToolUtils.showProgress(getActivity(), "正在删除");
				// The progress dialog is closed as soon as any reply arrives, before the result is
				// checked.
				HttpNetWorkCenter.getInstance().delCustomRoutes(id, String.valueOf(ack.userInfo.userid), ack.sn, new HttpNetResult() {
							public void onResult(int callingId, int reNet, byte[] data) {
								ToolUtils.closeProgress();
								if (data != null) {
									BaseInfo info = HttpResultParser.paserResponse(new String(data));
									if (info.retCode == 0) {
										// Removes the view three levels above the delete icon;
										// this only takes effect if that ancestor is the row root
										// that was added to root_layout.
										View parent = (View)v.getParent();
										root_layout.removeView((View)(parent.getParent().getParent()));
									}else {
										// A non-zero retCode shows the server's message; a null
										// body shows a network-error toast.
										Toast.makeText(getActivity(), info.message, Toast.LENGTH_SHORT).show();
									}
								}else {
									Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
								}
							};
						});
			}
		});
		
		// Tapping the row sends its current values to the editor under underscore-prefixed keys,
		// unlike the unprefixed keys read back in onActivityResult.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SetRoadcondition.class);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putParcelableArrayListExtra("_directList", directList);
				intent.putExtra("_days", weeks);
				intent.putExtra("_road", road);
				intent.putExtra("_roadId", roadId);
				intent.putExtra("_id", id);
				intent.putExtra("_cityId", cityId);
				intent.putExtra("_cityName", cityName);
				
				startActivityForResult(intent, 1);
				// The result arrives only after the editor finishes, so recording the row here
				// still happens before modItemViews reads it.
				modViewHost = viewHost;
			}
		});
		root_layout.addView(v);
	}
	
	/**
	 * Applies edited values to the row in modViewHost, or does nothing if no row was recorded. It
	 * repeats the rendering of addItemViews and replaces both listeners so later taps use the new
	 * values.
	 */
	private void modItemViews(final ArrayList<RoadDirectionDetail> directList,final String weeks,final String road,final String roadId,final String id,final String cityId,final String cityName) {
		if (modViewHost != null) {
			// Old direction lines are cleared only when a new list came back; a null list keeps
			// the previous ones.
			if (directList != null) {
				modViewHost.directions_ll.removeAllViews();
				for (int i=0,size=directList.size(); i<size; i++) {
					RoadDirectionDetail direction = directList.get(i);
					String text = direction.directionText + "  " + direction.startTime + "-" + direction.endTime;
					modViewHost.directions_ll.addView(setDirectTextView(text,direction.directionText));
				}
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.everyday));
			String arr[] = weeks.split(",");
			for (int i=0; i<arr.length; i++) {
				try {
					int day = Integer.parseInt(arr[i]);
					switch (day) {
					case 0:
						builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						break;
					case 1:
						builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						break;
					case 2:
						builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 4, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						break;
					case 3:
						builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 6, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						break;
					case 4:
						builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 8, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						break;
					case 5:
						builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 10, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						break;
					case 6:
						builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 12, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						break;
					default:
						break;
					}
				} catch (NumberFormatException e) {
					 e.printStackTrace();
				}
			}
			modViewHost.days_tv.setText(builder);
			modViewHost.road_tv.setText(road);
			modViewHost.del.setTag(id);
			// Copied to a final local so the new click listener can restore modViewHost to this
			// same row on the next edit.
			final ViewHost viewHost = modViewHost;
			modViewHost.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String id = (String)v.getTag();
					final UserLoginACK ack = getUserIfo();
					ToolUtils.showProgress(getActivity(), "正在删除");
					HttpNetWorkCenter.getInstance().delCustomRoutes(id, String.valueOf(ack.userInfo.userid), ack.sn, new HttpNetResult() {
								public void onResult(int callingId, int reNet, byte[] data) {
									ToolUtils.closeProgress();
									if (data != null) {
										BaseInfo info = HttpResultParser.paserResponse(new String(data));
										if (info.retCode == 0) {
											View parent = (View)v.getParent();
											root_layout.removeView((View)(parent.getParent().getParent()));
										}else {
											Toast.makeText(getActivity(), info.message, Toast.LENGTH_SHORT).show();
										}
									}else {
										Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
									}
								};
							});
				}
			});
			
			modViewHost.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SetRoadcondition.class);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putParcelableArrayListExtra("_directList", directList);
					intent.putExtra("_days", weeks);
					intent.putExtra("_road", road);
					intent.putExtra("_roadId", roadId);
					intent.putExtra("_id", id);
					intent.putExtra("_cityId", cityId);
					intent.putExtra("_cityName", cityName);
					startActivityForResult(intent, 1);
					modViewHost = viewHost;
				}
			});
		}
	}
	
	/**
	 * Inflates one direction line and puts an arrow icon on its left, chosen by matching the label
	 * exactly against the four localized direction strings.
	 */
	private View setDirectTextView(String text,String direction) {
		View view = inflater.inflate(R.layout.layout_direction_rc, null);
		TextView tv = (TextView) view.findViewById(R.id.direct_tv);
		// Labels that match none of the four strings keep this south-to-north icon.
		int resId = R.drawable.direction_sorth_north;
		if (getResources().getString(R.string.direction_north_to_sourth).equals(direction)) {
			resId = R.drawable.direction_north_sorth;
		} else if (getResources().getString(R.string.direction_sourth_to_north).equals(direction)) {
			resId = R.drawable.direction_sorth_north;
		}
		
		// The east-west checks run after the north-south branch, so a label matching west-to-east
		// ends up with the west-east icon.
		if (getResources().getString(R.string.direction_east_to_west).equals(direction)) {
			resId = R.drawable.direction_east_west;
		}
		if (getResources().getString(R.string.direction_west_to_east).equals(direction)) {
			resId = R.drawable.direction_west_east;
		}
		Drawable drawable = getResources().getDrawable(resId);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// minimum size first or the icon would not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(drawable, null, null, null);
		tv.setText(text);
		return view;
	}
	
	/**
	 * Holds the views of one inflated route row so they can be found and rewritten when that row
	 * is edited.
	 */
	class ViewHost {
		View rootView;
		LinearLayout directions_ll;
		TextView days_tv;
		TextView road_tv;
		ImageView mod;
		ImageView del;
	}
}
