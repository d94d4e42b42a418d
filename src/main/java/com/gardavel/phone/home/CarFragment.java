/*
 * A map screen with two modes chosen by a radio group. Car mode shows the car's last position,
 * fetched from the server for the user's sn. Track mode lists the chosen day's drive records and
 * draws one as a line between start and end markers. The date in date_tv drives
 * queryDriveRecorder, whose records fill the adapter; picking a row, or a record returned from
 * DriveRecordActivity, goes through requestDriveTrack to drawTrackWalk. The track overlays and
 * carMarker are shared by the mode switch, the info window adapter and the marker click handler,
 * while the phone's own position comes from the App's last location result.
 */
package com.gardavel.phone.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.torteren.datacenter.entity.UserLoginACK;
import com.gardavel.phone.R;
import com.gardavel.phone.adapter.DriveRecordTimeAdapter;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.DriveRecorder;
import com.gardavel.phone.netcenter.entry.DriveRecorderACK;
import com.gardavel.phone.netcenter.entry.DrivingTrackPointsAck;
import com.gardavel.phone.netcenter.entry.GpsPointInfo;
import com.gardavel.phone.navi.DriveRecordActivity;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.ChooseDateDialog;
import com.gardavel.phone.widget.MultiLayoutRadioGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarFragment extends BaseActivity implements AMap.OnMarkerClickListener {
	AMap mMap;
	MapView mapView;
	/**
	 * Created on the first car position and moved after that; track mode removes it and sets it to
	 * null, so the next position adds a fresh marker.
	 */
	Marker carMarker;
	/**
	 * Holds the selected day's drive records; its count decides whether the record list may be
	 * shown.
	 */
	DriveRecordTimeAdapter adapter;
	ListView record_list;
	private View choice_list;
	TextView date_tv;
	SimpleDateFormat dateFormat;
	ChooseDateDialog dataDialog;
	/**
	 * Date whose records were last loaded; queryDriveRecorder skips the request while date_tv
	 * still shows it. Only a response that carries data sets it.
	 */
	String lastDate;
	TextView time_tv;
	ImageView spinner_select_iv;
	ImageView refrush_btn;
	/**
	 * The drawn track's line and its two end markers, removed before each new track request and on
	 * switching to car mode; the markers are also matched by identity to style their info windows.
	 */
	private Polyline trackOverlay;
	private Marker startOverlay;
	private Marker endOverlay;
	/**
	 * Phone position marker, replaced on each updateLocation so only one is on the map.
	 */
	private Marker mLocalMarker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frament_car);
		// The adapter and the map must exist before setupviews, which hands the adapter to the
		// list and registers handlers that use mMap.
		adapter = new DriveRecordTimeAdapter(getLayoutInflater());
		initMapview(savedInstanceState);
		setupviews();
		// updateLocation already moves the camera when a position is known; animationToLocation
		// repeats that move.
		updateLocation();
		this.animationToLocation();
	}

	private void initMapview(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.mapview);
		// The MapView needs the activity's lifecycle forwarded, starting here before getMap;
		// onResume, onPause and onDestroy below pass on the rest.
		mapView.onCreate(savedInstanceState);
		mMap = mapView.getMap();
		mMap.getUiSettings().setZoomControlsEnabled(false);
		// 初始化一个地址
		// 移动到指定的地址处
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				22.563106, 113.9510726928711), 16));
		// Each tapped marker gets a window inflated from dialog_snippet. A track's start and end
		// markers get their own background and label, any other marker keeps the layout's
		// defaults, and every window shows the marker's title and snippet.
		mMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker mk) {
				View view = getLayoutInflater().inflate(R.layout.dialog_snippet, null);
				if ( mk == startOverlay ) {
					view.findViewById(R.id.marker_ll).setBackgroundResource(R.drawable.ic_new_rectangle_blue);
					((TextView) view.findViewById(R.id.marker_type)).setText("起点");
				} else if ( mk == endOverlay ) {
					view.findViewById(R.id.marker_ll).setBackgroundResource(R.drawable.ic_new_rectangle);
					((TextView) view.findViewById(R.id.marker_type)).setText("终点");
				}
				((TextView) view.findViewById(R.id.marker_title)).setText(mk.getTitle());
				((TextView) view.findViewById(R.id.marker_snippet)).setText(mk.getSnippet());
				return view;
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		mMap.setOnMarkerClickListener(this);
	}

	private void setupviews() {
		choice_list = findViewById(R.id.choice_list);
		// choiceDateDialog reads year, month and day back from date_tv at positions 0-4, 5-7 and
		// 8-10, so date_tv must keep this yyyy-MM-dd layout.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String curDate = dateFormat.format(new Date()); // 当期日期
		date_tv = (TextView) findViewById(R.id.date_tv);
		date_tv.setText(curDate);
		findViewById(R.id.date_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choiceDateDialog();
			}
		});
		time_tv = (TextView) findViewById(R.id.time_tv);
		findViewById(R.id.time_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the record list, but only opens it when there are records to pick from.
				if (record_list.isShown()) {
					record_list.setVisibility(View.GONE);
				} else if (adapter.getCount() > 0) {
					record_list.setVisibility(View.VISIBLE);
				}
			}
		});
		spinner_select_iv = (ImageView) findViewById(R.id.spinner_select_iv);
		// 返回
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_tv)).setText(R.string.home_drive_track);
		// The drive records of the chosen day, as a paged list; the one picked comes back in
		// onActivityResult and its track is drawn.
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String curDate = date_tv.getText().toString();
				Intent intent = new Intent(CarFragment.this, DriveRecordActivity.class);
				// The whole selected day is passed, from 00:00:00 to 23:59:59; request code 1 is
				// what onActivityResult checks for.
				intent.putExtra("s_date", curDate + " 00:00:00");
				intent.putExtra("e_date", curDate + " 23:59:59");
				startActivityForResult(intent, 1);
			}
		});
		record_list = (ListView) findViewById(R.id.record_list);
		record_list.setAdapter(adapter);
		record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				record_list.setVisibility(View.GONE);
				// The picked row's time text becomes the selector's label; a row without a
				// ViewHolder tag leaves the label unchanged.
				DriveRecordTimeAdapter.ViewHolder holder = (DriveRecordTimeAdapter.ViewHolder) view.getTag();
				if ( holder != null ) {
					time_tv.setText(holder.time_tv.getText());
				}
				DriveRecorder item = (DriveRecorder) parent
						.getItemAtPosition(position);
				requestDriveTrack(getUserIfo().sn,item);
			}
		});
		refrush_btn = (ImageView)findViewById(R.id.refrush_btn);
		refrush_btn.setOnClickListener(new View.OnClickListener() {         

			@Override
			public void onClick(View v) {
				requestCarLastPosition();
			}
		});
		final ImageView car_btn_bottom_line = (ImageView)findViewById(R.id.car_btn_bottom_line);
		final ImageView track_tv_bottom_line = (ImageView)findViewById(R.id.track_tv_bottom_line);
	    MultiLayoutRadioGroup choice_group_ll = (MultiLayoutRadioGroup) findViewById(R.id.choice_group_ll);
		choice_group_ll.setOnCheckedChangeListener(new MultiLayoutRadioGroup.OnCheckedChangeListener() {  
			  
	        @Override  
	        public void onCheckedChanged(MultiLayoutRadioGroup group, int checkedId) {  
	            // Car mode clears any drawn track and fetches the car position; track mode drops
	            // the car marker and loads the records for the date in date_tv.
	            if(checkedId==R.id.car_btn){  
	            	car_btn_bottom_line.setVisibility(View.VISIBLE);
	            	track_tv_bottom_line.setVisibility(View.INVISIBLE);
	        		refrush_btn.setVisibility(View.VISIBLE);
	        		choice_list.setVisibility(View.GONE);
	        		// 重置轨迹
	        		if ( startOverlay != null ) {
	        			startOverlay.remove();
					}
	        		if ( endOverlay != null ) {
	        			endOverlay.remove();
					}
	        		if ( trackOverlay != null ) {
	        			trackOverlay.remove();
	        		}
	            	requestCarLastPosition();
	            	
	            }else if(checkedId==R.id.track_btn){ 
	            	car_btn_bottom_line.setVisibility(View.INVISIBLE);
	            	track_tv_bottom_line.setVisibility(View.VISIBLE);
	        		refrush_btn.setVisibility(View.GONE);
	        		choice_list.setVisibility(View.VISIBLE);
	        		// 删掉车辆标记
	        		if ( carMarker != null ) {
	        			carMarker.remove();
	        			carMarker = null;
	        		}
	        		queryDriveRecorder();
	            }  
	        }  
	    });
		// Car mode is the initial selection.
		choice_group_ll.check(R.id.car_btn);
		
		findViewById(R.id.location_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateLocation();
				animationToLocation();
			}
		});
		findViewById(R.id.zoomin_ib).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMap.animateCamera(CameraUpdateFactory.zoomIn());
			}
		});
		findViewById(R.id.zoomout_ib).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMap.animateCamera(CameraUpdateFactory.zoomOut());
			}
		});
		((CheckBox)findViewById(R.id.lk_btn)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The checkbox turns the map's live traffic layer on and off.
				mMap.setTrafficEnabled(isChecked);
			}
		});
	}
	
	
	/**
	 * Does nothing while the App has no location result; otherwise it replaces the phone marker
	 * and centres the camera on it at zoom 16.
	 */
	private void updateLocation() {
		App app = (App)getApplication();
		if ( app.locResult != null ) {
			if ( mLocalMarker != null ) {
				mLocalMarker.remove();
			}
			LatLng ll = new LatLng(app.locResult.getLatitude(), app.locResult.getLongitude());
			mLocalMarker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_local)).position(ll));
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
		}
	}
	
	/**
	 * Same camera move as updateLocation, without touching the marker.
	 */
	protected void animationToLocation() {
		App app = (App)getApplication();
		if ( app.locResult != null ) {
			LatLng ll = new LatLng(app.locResult.getLatitude(), app.locResult.getLongitude());
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
		}
	}

	
	/**
	 * Needs a logged-in user. The progress dialog opened here is closed first thing in the
	 * callback, whatever the outcome.
	 */
	protected void requestCarLastPosition() {
		if (getUserIfo() != null) {
			// 请求车辆最新位置
			ToolUtils.showProgress(this, "正在获取车位置");
			HttpNetWorkCenter.getInstance().getLastPoint(getUserIfo().sn, new HttpNetResult() {

				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					ToolUtils.closeProgress();
					// No data, a non-zero result code, or a point at latitude 0 and longitude 0
					// all end in a toast; a non-zero code shows the server's message when it has
					// one.
					if (data != null) {
						GpsPointInfo info = HttpResultParser
								.parseLastPoint(new String(data));
						if (info.resultCode == 0) {
							if (info.lat > 0 || info.lng > 0) {
								
								LatLng ll = new LatLng(info.lat, info.lng);
								// The first fix adds the car marker; later fixes only move it.
								if (carMarker == null) {
									MarkerOptions opts = new MarkerOptions().icon(
											BitmapDescriptorFactory
													.fromResource(R.drawable.icon_car))
											.position(ll);
									carMarker = mMap.addMarker(opts);
								} else {
									carMarker.setPosition(ll);
								}
								mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
										ll, 16));
							}else {
								Toast.makeText(getApplicationContext(),
										"暂无车位置", Toast.LENGTH_SHORT).show();
							}
						} else {
							String txt = "暂无车位置";
							if ( !TextUtils.isEmpty(info.msg)) {
								txt = info.msg;
							}
							Toast.makeText(getApplicationContext(),
									txt, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"暂无车位置", Toast.LENGTH_SHORT).show();
					}

				}

			});
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the map and stops the App's location updates, which the menu in
		// CategoryActivity starts for two of its items.
		super.onDestroy();
		if ( carMarker != null ) {
			carMarker.remove();
		}
		mapView.onDestroy();
		((App)getApplication()).stopLocation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result for request code 1 that has data is used. It carries just start and end
		// times, so the new record's addresses, which become marker titles, stay as the record is
		// constructed.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && getUserIfo() != null) {
			DriveRecorder item = new DriveRecorder();
			item.startTime = data.getStringExtra("s_date");
			item.endTime = data.getStringExtra("e_date");
			requestDriveTrack(getUserIfo().sn, item);
		}
	}

	/**
	 * 弹出日期选择(年月日)对话框
	 */
	private void choiceDateDialog() {
		dataDialog = new ChooseDateDialog(this, R.style.Dialog_Style);
		try {
			String curDate = date_tv.getText().toString();
			// If any part is not numeric, NumberFormatException is caught before any setter runs,
			// so the dialog opens with none of year, month or day preset.
			int year = Integer.parseInt(curDate.substring(0, 4));
			int month = Integer.parseInt(curDate.substring(5, 7));
			int day = Integer.parseInt(curDate.substring(8, 10));
			dataDialog.setCurrentYear(year);
			dataDialog.setCurrentMonth(month);
			dataDialog.setCurrentDay(day);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		dataDialog.setTitle("选择回放日期");
		dataDialog.setGetDateButtonListener(getResources().getString(
				R.string.ok), new ChooseDateDialog.OnClickGetDateListener() {

			@Override
			public void onClick(String date) {
				// Picking a date reloads its records; picking the same date again is skipped in
				// queryDriveRecorder through lastDate.
				dataDialog.dismiss();
				date_tv.setText(date);
				if ( getUserIfo() != null)
					queryDriveRecorder();
			}
		});
		dataDialog.setCancelGetDateButtonListener(getResources().getString(
				R.string.cancel), new ChooseDateDialog.OnclickCancelDateListener() {

			@Override
			public void onClick() {
				dataDialog.dismiss();
			}
		});
		dataDialog.show();

	}

	/**
	 * Old track overlays are removed before the request, so a failed request leaves the map with
	 * no track.
	 */
	private void requestDriveTrack(String sn , final DriveRecorder driveRecorder) {
		if ( startOverlay != null ) {
			startOverlay.remove();
		}
		if ( endOverlay != null ) {
			endOverlay.remove();
		}
		if ( trackOverlay != null ) {
			trackOverlay.remove();
		}
		ToolUtils.showProgress(this, "加载中...");
		HttpNetWorkCenter.getInstance().findTrackHis(sn, driveRecorder.startTime, driveRecorder.endTime, new HttpNetResult() {

			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				ToolUtils.closeProgress();
				// No data shows a load failure. A zero retCode with at least two points draws the
				// track, fewer points show that there is no track, and a non-zero retCode shows
				// the server's message.
				if(data == null ){
					Toast.makeText(getApplicationContext(), "加载轨迹失败", Toast.LENGTH_SHORT).show();
				} else { 
					DrivingTrackPointsAck driveTrackPointsAck = HttpResultParser.paserDrivingTrackPoint(new String(data));
					if ( driveTrackPointsAck.retCode == 0 ) {
						List<GpsPointInfo> drivingTrackPoints = driveTrackPointsAck.driveTrackPoints;
						if (drivingTrackPoints != null && drivingTrackPoints.size() >= 2) {
							int length = drivingTrackPoints.size();
							List<LatLng> points = new ArrayList<LatLng>();
							for (int i = 0; i < length; i++) {
								GpsPointInfo trackRec = drivingTrackPoints.get(i);
								// Null points are skipped, so the drawn list can be shorter than
								// the response.
								if (trackRec != null) {
									points.add(new LatLng(trackRec.lat, trackRec.lng));
								}
							}
							drawTrackWalk(points,driveRecorder);
						} else {
							Toast.makeText(getApplicationContext(), "暂无行车轨迹", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), driveTrackPointsAck.message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * 
	 * 说明：画轨迹
	 * 
	 * @param points
	 *            轨迹点
	 * @param driveRecorder 
	 */
	protected void drawTrackWalk(List<LatLng> points, DriveRecorder driveRecorder) {
		// Centres on the first point at zoom 16. The start marker carries onAddr and startTime,
		// and the end marker at the last point carries offAddr and endTime.
		try {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 16));
		} catch (Exception e) {
			e.printStackTrace();
		}
		MarkerOptions startOptions = new MarkerOptions()
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_start_b))
		.position(points.get(0)).title(driveRecorder.onAddr).snippet(driveRecorder.startTime);
		startOverlay = mMap.addMarker(startOptions);
		
		// A line of width 10 through every point in order.
		PolylineOptions ooPolyline = new PolylineOptions()
	    .width(10).color(0xFF22AB37).addAll(points);
		trackOverlay = mMap.addPolyline(ooPolyline);
		
		MarkerOptions endOptions = new MarkerOptions()
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_end_b))
		.position(points.get(points.size()-1)).title(driveRecorder.offAddr).snippet(driveRecorder.endTime);
		endOverlay = mMap.addMarker(endOptions);
				
	}
	
	/**
	 * 获取行车记录
	 */
	private void queryDriveRecorder() {
		final UserLoginACK userifo = getUserIfo();
		if (userifo != null) {
			// An empty sn means no bound device, so no request is sent.
			if ( TextUtils.isEmpty(userifo.sn)) {
				Toast.makeText(getApplicationContext(), "没有绑定设备", Toast.LENGTH_SHORT).show();
			} else {
				final String curDate = date_tv.getText().toString();
				// The same date as the last successful load keeps the current list without a new
				// request.
				if ( curDate.equals(lastDate)) {
					return;
				}
				ToolUtils.showProgress(this, "加载中...");
				HttpNetWorkCenter.getInstance().queryDriveRecord(userifo.sn,
						curDate + " 00:00:00", curDate + " 23:59:59", "1", "99", new HttpNetResult() {

							@Override
							public void onResult(int callingId, int reNet, byte[] data) {
								ToolUtils.closeProgress();
								// A failed call (reNet -1 or no data) leaves lastDate unchanged,
								// so the same date can be retried, and keeps the old records.
								if (reNet != -1 && data != null) {
									lastDate = curDate;
									DriveRecorderACK ack = HttpResultParser.paserDriveRecorder(new String(data));
									if (ack.retCode == 0 && ack.data.size() > 0 ) {
										// 设置数值
										adapter.setDatas(ack.data);
										time_tv.setText("选择行程轨迹");
										spinner_select_iv.setVisibility(View.VISIBLE);
									} else {
										adapter.clearDatas();
										time_tv.setText(R.string.no_track);
										spinner_select_iv.setVisibility(View.GONE);
									}
								}
								// List visibility follows the adapter in every case: the list
								// opens after a load with records and closes when there are none.
								if ( adapter.getCount() == 0 ) {
									record_list.setVisibility(View.GONE);
								} else {
									record_list.setVisibility(View.VISIBLE);
								}
							}

						});
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker mk) {
		if ( mk == startOverlay ) {
			startOverlay.showInfoWindow();
		} else if ( mk == endOverlay) {
			endOverlay.showInfoWindow();
		}
		// Returning false leaves the map's default marker click handling in place.
		return false;
	}
}
