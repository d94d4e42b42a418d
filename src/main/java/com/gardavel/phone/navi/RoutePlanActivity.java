/*
 * Lets the user pick a start and an end point and hands their coordinates back to the calling
 * screen. On creation it asks the server for the vehicle's last GPS point and uses it as the
 * start. If no usable point comes back, the start falls back to the device location cached on the
 * application. Tapping the start or end row opens PoiSearchActivity with request code 2001 or
 * 2002, and onActivityResult stores the picked place into startPoiInfo or endPoiInfo. The search
 * button returns both points through setResult and finishes, while the swap icon exchanges them.
 */
package com.gardavel.phone.navi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.GpsPointInfo;
import com.gardavel.phone.netcenter.entry.PoiInfo;
import com.gardavel.phone.tools.ToolUtils;

public class RoutePlanActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Kept so getMyLocation can read the last AMap location cached on the application object.
	 */
	App application;

	/**
	 * 起点
	 */
	private PoiInfo startPoiInfo;
	/**
	 * 终点
	 */
	private PoiInfo endPoiInfo;
	private TextView put_start_point_tv;
	private TextView put_end_point_tv;
	private double lat;
	private double lon;
	private String city;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_routeplan);
		application = (App) getApplication();

		put_start_point_tv = (TextView) findViewById(R.id.put_start_point_tv);
		put_end_point_tv = (TextView) findViewById(R.id.put_end_point_tv);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("路线规划");
		findViewById(R.id.put_start_point_rl).setOnClickListener(this);// 起点位置选择
		findViewById(R.id.put_end_point_rl).setOnClickListener(this);// 终点位置选择
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.exchange_iv).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Runs after the views are bound, because its callback writes the start label and may call
		// getMyLocation.
		requestCarLastPosition();

	}

	/**
	 * Builds the start from the application's cached AMap fix; when locResult is null the start
	 * and its label are left unchanged.
	 */
	private void getMyLocation() {
		// 使用高德地图的SDK
		AMapLocation info=application.locResult;
		if(info!=null){
			startPoiInfo = new PoiInfo();
			startPoiInfo.ll = new LatLng(info.getLatitude(), info.getLongitude());
			startPoiInfo.title = "我的位置";
			startPoiInfo.address = info.getAddress();		
			put_start_point_tv.setText(startPoiInfo.title);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.search_btn:
			searchRouteLine();
			break;
		case R.id.exchange_iv:
			// Swaps whenever at least one point is set; e.g. with only a start, the end takes it
			// and the start becomes null, and the labels below are refilled or cleared to match.
			if (startPoiInfo != null || endPoiInfo != null) {
				PoiInfo temp = startPoiInfo;
				startPoiInfo = endPoiInfo;
				endPoiInfo = temp;
			}

			if (startPoiInfo != null) {
				put_start_point_tv.setText(startPoiInfo.title);
			} else {
				put_start_point_tv.setText("");
			}

			if (endPoiInfo != null) {
				put_end_point_tv.setText(endPoiInfo.title);
			} else {
				put_end_point_tv.setText("");
			}
			break;
		case R.id.put_start_point_rl:
			// These request codes are the ones onActivityResult matches to decide which point the
			// picked place replaces.
			forwardToPoiSearch(2001);
			break;
		case R.id.put_end_point_rl:
			forwardToPoiSearch(2002);
			break;

		default:
			break;
		}

	}

	private void searchRouteLine() {
		// The start is checked first, so with both missing only the start prompt is shown.
		if (startPoiInfo == null) {
			Toast.makeText(this, "请输入起点", Toast.LENGTH_SHORT).show();
			return;
		} else if (endPoiInfo == null) {
			Toast.makeText(this, "请输入终点", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the end point gets a name extra; the start is sent as coordinates alone.
		Intent data = new Intent();
		data.putExtra("s_lat", startPoiInfo.ll.latitude);
		data.putExtra("s_lng", startPoiInfo.ll.longitude);
		data.putExtra("e_lat", endPoiInfo.ll.latitude);
		data.putExtra("e_lng", endPoiInfo.ll.longitude);
		data.putExtra("e_name", endPoiInfo.title);

		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 
	 * @param pointType
	 *            起点OR终点
	 */
	private void forwardToPoiSearch(int pointType) {
		Intent intent = new Intent(this, PoiSearchActivity.class);
		intent.putExtra("flag", PoiSearchActivity.FLAG_REQUEST_GETPOINT);
		// This local shadows the field; it stays an empty string when no location fix is cached.
		String city = "";
		if(App.mApplication.locResult!=null){
			city = App.mApplication.locResult.getCity();
		}
		intent.putExtra("city", city);
		startActivityForResult(intent, pointType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing lat or lon extra becomes 0.0; an OK result with any other request code builds
		// a PoiInfo that is then dropped.
		if (resultCode == RESULT_OK) {
			PoiInfo info = new PoiInfo();
			info.ll = new LatLng(data.getDoubleExtra("lat", 0.0),
					data.getDoubleExtra("lon", 0.0));
			info.title = data.getStringExtra("name");
			info.address = data.getStringExtra("address");
			if (requestCode == 2001) {
				startPoiInfo = info;
				put_start_point_tv.setText(info.title);
			} else if (requestCode == 2002) {
				endPoiInfo = info;
				put_end_point_tv.setText(info.title);
			}
		}
	}

	protected void requestCarLastPosition() {

		// With no user info nothing is requested, so neither the car position nor the device
		// location is filled in.
		if (getUserIfo() != null) {
			ToolUtils.showProgress(this, "正在获取车位置");
			HttpNetWorkCenter.getInstance().getLastPoint(getUserIfo().sn,
					new HttpNetResult() {

						@Override
						public void onResult(int callingId, int reNet,
								byte[] data) {
							// The progress dialog is closed first, whichever branch follows.
							ToolUtils.closeProgress();
							boolean hasLastCarLocation = false;
							if (data != null) {
								GpsPointInfo info = HttpResultParser
										.parseLastPoint(new String(data));
								if (info.resultCode == 0) {
									// A point counts as present when either coordinate is
									// positive, so a reply of 0,0 is treated as no car position.
									if (info.lat > 0 || info.lng > 0) {
										hasLastCarLocation = true;
										startPoiInfo = new PoiInfo();
										startPoiInfo.ll = new LatLng(info.lat,info.lng);
										startPoiInfo.title = "车的位置";
										startPoiInfo.address = "";
										put_start_point_tv.setText(startPoiInfo.title);
									}

								} else {
									String txt = TextUtils.isEmpty(info.msg) ? "暂无车位置"
											: info.msg;
									Toast.makeText(RoutePlanActivity.this, txt,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(RoutePlanActivity.this,
										"暂无车位置", Toast.LENGTH_SHORT).show();
							}

							// Reached on null data, a non-zero result code or zero coordinates,
							// and in each of these cases the device location is used as the start.
							if (!hasLastCarLocation) {// 没有获取车位置
								getMyLocation();
							}
						}
					});
		}
	}
}
