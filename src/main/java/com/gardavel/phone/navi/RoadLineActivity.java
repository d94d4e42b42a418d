/*
 * Shows the phone's navigation route on an AMap navigation view and lets the user pick among four
 * route-plan modes on a looping footer pager. On start it asks the server for the device's current
 * route. When that route has at least two points, it plans a drive route between the first and
 * last point. The route planner can also take a start and end from RoutePlanActivity, or a mode
 * change from the pager. Route planning runs only once both a pending request and a successful
 * navi init exist. The chosen route can be sent back to the server.
 */
package com.gardavel.phone.navi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.gardavel.ftp4j.service.WifiServiceManager;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.netcenter.entry.DrivingRouteItem;
import com.gardavel.phone.netcenter.entry.PoiInfo;
import com.gardavel.phone.netcenter.entry.RoadLineACK;
import com.gardavel.phone.tools.SetParamManager;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.tools.GardavelLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadLineActivity extends BaseActivity implements
		AMapNaviListener {

	AMapNaviView mapView;

	AMap mMap;

	LayoutInflater inflater;
	Button btn_set_roadline;
	RelativeLayout foot_rl;
	Handler uiHandler = new Handler();
	TextView titleView;
	/**
	 * Mode of the route waiting to be planned, kept so that onInitNaviSuccess can start the
	 * calculation with it if init finishes after the request.
	 */
	private int currentNaviMode;
	private AMapNavi mAMapNavi;
	/**
	 * True when the route being planned came from the server query; it decides how
	 * onCalculateRouteSuccess lays out the footer, and it also tells requestNaviRoutePlan that a
	 * progress dialog is already up.
	 */
	boolean isFromDevice;
	/**
	 * Start and end picked in RoutePlanActivity; only onActivityResult sets it, so mode changes
	 * from the pager plan nothing until the user has picked a route.
	 */
	LinkedList<LatLng> nodeList;
	/**
	 * Endpoints of the last requested route, read by firstCalculateEriveRoute and posted by send.
	 */
	private LatLng startLL;
	private LatLng endLL;

	/**
	 * Set by the navi init callbacks; while false, firstCalculateEriveRoute keeps its request
	 * pending instead of calculating.
	 */
	private boolean isInitNaviSuccess;
	/**
	 * Marks a calculation as requested but not yet started, so that whichever comes last, the
	 * request or init success, starts it exactly once.
	 */
	private boolean hasFirstCalculate;
	// foot
	private List<DrivingRouteItem> datas = null;
	public ViewPager viewPager;
	RoutePagerAdapter adapter;
	PoiInfo poiInfo;
	/**
	 * Destination label shown on the pager pages; it stays empty until RoutePlanActivity returns a
	 * name.
	 */
	String e_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roadline);
		inflater = getLayoutInflater();
		manager = WifiServiceManager.getInstance();
		initTitleBar();
		initMapview(savedInstanceState);

		// The map must exist before the pager and camera calls because their listeners and
		// updateLocation use mMap.
		setUpviews();
		updateLocation();
		animationToLocation();
		// The first route comes from the server query; the pager stays hidden until a route is
		// calculated.
		requestQueryNavi();
	}

	/**
	 * Without a logged-in user nothing is queried. On a reply with retCode 0 and at least two
	 * points, planning goes on under the same progress dialog. Any other outcome closes the dialog
	 * and shows a toast.
	 */
	private void requestQueryNavi() {
		if (getUserIfo() == null) {
			return;
		}
		ToolUtils.showProgress(this, "正在获取导航路线");
		HttpNetWorkCenter.getInstance().queryNavi(
				getUserIfo().sn,
				String.valueOf(getUserIfo().userInfo.userid),
				new HttpNetResult() {

					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						boolean hasNUll = false;
						if (data != null) {
							RoadLineACK ack = HttpResultParser
									.paserQueryNavi(new String(data));
							if (ack.retCode == 0 && ack.data.size() >= 2) {
								if (ack.data.size() < 2) {
									hasNUll = true;
								} else {
									// Passing true as hasShowProgress keeps the dialog opened
									// above instead of opening a second one.
									isFromDevice = true;
									requestNaviRoutePlan(ack.data, ack.naviMode,
											isFromDevice);
								}
							} else {
								hasNUll = true;
							}
						} else {
							hasNUll = true;
						}
						if (hasNUll) {
							ToolUtils.closeProgress();
							Toast.makeText(getApplicationContext(),
									"您没有在导航哦", Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Only the first and last nodes are used: for example, for nodes A, B, C, the route runs from
	 * A to C. The caller's list is copied, so removing the ends leaves nodeList unchanged for
	 * later mode changes.
	 */
	private void requestNaviRoutePlan(LinkedList<LatLng> nodeList,
			int naviMode, boolean hasShowProgress) {
		if (nodeList == null) {
			return;
		}
		currentNaviMode = naviMode;
		LinkedList<LatLng> tempList = new LinkedList<LatLng>();
		tempList.addAll(nodeList);
		if (!hasShowProgress) {
			ToolUtils.showProgress(this, "正在规划路线");
		}
		startLL = tempList.removeFirst();
		endLL = tempList.removeLast();
		// Raise the pending flag before trying; if navi has not finished init, the attempt below
		// returns and onInitNaviSuccess picks it up.
		hasFirstCalculate = true;
		firstCalculateEriveRoute(naviMode);
	}

	/**
	 * Needs navi init success and a pending request. It clears the flag first so a second trigger
	 * cannot plan twice, then calculates with no waypoints, using the mode mapped by
	 * SetParamManager.
	 */
	private void firstCalculateEriveRoute(int naviMode) {
		if (!isInitNaviSuccess || !hasFirstCalculate) {
			return;
		}
		hasFirstCalculate = false;
		List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
		List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
		mStartPoints.add(new NaviLatLng(startLL.latitude, startLL.longitude));
		mEndPoints.add(new NaviLatLng(endLL.latitude, endLL.longitude));
		mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null,
				SetParamManager.getAMapNaviMode(naviMode));
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("导航路线");

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void setUpviews() {
		foot_rl = (RelativeLayout) findViewById(R.id.foot_rl);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// With six pages, a limit of six keeps every page instantiated, so updateDistance usually
		// finds its holder at once.
		viewPager.setOffscreenPageLimit(6);
		viewPager.setPageMargin(this.getResources().getDimensionPixelSize(
				R.dimen.foot_view_margn));

		// The pages are [3, 0, 1, 2, 3, 0]: positions 1 to 4 are the real modes, and 0 and 5 are
		// copies of their far neighbours, so swiping past an end looks continuous.
		datas = new ArrayList<DrivingRouteItem>();
		DrivingRouteItem firstItem = new DrivingRouteItem(0,
				DrivingRouteItem.APP_MODE);
		DrivingRouteItem lastItem = new DrivingRouteItem(3,
				DrivingRouteItem.APP_MODE);
		datas.add(lastItem);
		datas.add(firstItem);
		datas.add(new DrivingRouteItem(1, DrivingRouteItem.APP_MODE));
		datas.add(new DrivingRouteItem(2, DrivingRouteItem.APP_MODE));
		datas.add(lastItem);
		datas.add(firstItem);

		adapter = new RoutePagerAdapter();
		viewPager.setAdapter(adapter);
		// curPage starts at 1, the first real page.
		viewPager.setCurrentItem(curPage);

		btn_set_roadline = (Button) findViewById(R.id.btn_set_roadline);
		btn_set_roadline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1 is the one onActivityResult checks for a picked start and end.
				startActivityForResult(new Intent(RoadLineActivity.this,
						RoutePlanActivity.class), 1);
			}

		});

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Worked example with six pages: landing on position 0 maps to 4, landing on 5
				// maps to 1, and any other position maps to itself.
				pageIndex = position;
				// first and last pages are copies; wrap around to the real ones
				if (position == 0) {
					pageIndex = datas.size() - 2;
				} else if (position == datas.size() - 1) {
					pageIndex = 1;
				}

				// Copy pages plan nothing; when the scroll goes idle, the jump to the real page
				// fires this callback again with matching positions, and that call selects the
				// mode.
				if (position == pageIndex) {
					selectItem(position, false);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (foot_rl != null) {
					// Redraws the footer so the side pages shown in the page margins follow the
					// scroll.
					foot_rl.invalidate();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// The jump waits for the idle state, so the swipe animation ends before it
				// silently moves to the real page.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					viewPager.setCurrentItem(pageIndex, false);
				}

			}
		});
		// Forwards touches on the whole footer to the pager, so swipes on the visible side pages
		// also turn pages.
		foot_rl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return viewPager.dispatchTouchEvent(event);
			}
		});

		/**
		 * 地图上面的按钮
		 */

		findViewById(R.id.location_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						updateLocation();
						animationToLocation();
					}

				});
		findViewById(R.id.zoomin_ib).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMap.animateCamera(CameraUpdateFactory.zoomIn());
			}

		});

		findViewById(R.id.zoomout_ib).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mMap.animateCamera(CameraUpdateFactory.zoomOut());
					}

				});

		CheckBox btn_lk = (CheckBox) findViewById(R.id.lk_btn);

		btn_lk.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turns the map's live traffic layer on or off with the checkbox.
				mMap.setTrafficEnabled(isChecked);
			}
		});
		final View btn_roadline = findViewById(R.id.btn_roadline);
		btn_roadline.setVisibility(View.VISIBLE);
		btn_roadline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks the server again for the device's route, which resets the footer to the
				// device layout on success.
				requestQueryNavi();
			}
		});
	}

	/**
	 * 显示本地当前位置
	 */
	private void updateLocation() {

		// Without a location fix in the application object, the camera stays where it is.
		App app = (App) this.getApplication();

		if (app.locResult != null) {
			LatLng ll = new LatLng(app.locResult.getLatitude(),
					app.locResult.getLongitude());

			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16f));
		}
	}

	/**
	 * 移动到本地位置
	 */
	protected void animationToLocation() {
		App app = (App) this.getApplication();
		if (app.locResult != null) {

			LatLng ll = new LatLng(app.locResult.getLatitude(),
					app.locResult.getLongitude());
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16f));
		}
	}

	/**
	 * Forwards onCreate to the map view, as the map view lifecycle needs. It sets a default camera
	 * before any fix, hides the built-in navi layout and traffic bar, and registers this activity
	 * as the navi listener.
	 */
	private void initMapview(Bundle savedInstanceState) {
		mapView = (AMapNaviView) findViewById(R.id.mapview);
		mapView.onCreate(savedInstanceState);

		mMap = mapView.getMap();
		mMap.getUiSettings().setZoomControlsEnabled(false);

		// Fixed starting camera at zoom 16, used until a location fix moves it.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				22.563106, 113.951073), 16f));

		AMapNaviViewOptions options = mapView.getViewOptions();
		options.setLayoutVisible(false);

		options.setTrafficBarEnabled(false);
		options.setPointToCenter(0.5, 0.5);
		options.setTilt(0);
		mapView.setViewOptions(options);
		// The navi instance is used from the application context; onDestroy destroys it.
		mAMapNavi = AMapNavi.getInstance(getApplicationContext());
		mAMapNavi.addAMapNaviListener(RoadLineActivity.this);
		mAMapNavi.setEmulatorNaviSpeed(150);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 1) {
				double s_lat = data.getDoubleExtra("s_lat", 0);
				double s_lng = data.getDoubleExtra("s_lng", 0);
				double e_lat = data.getDoubleExtra("e_lat", 0);
				double e_lng = data.getDoubleExtra("e_lng", 0);
				e_name = data.getStringExtra("e_name");
				nodeList = new LinkedList<LatLng>();
				nodeList.add(new LatLng(s_lat, s_lng));
				nodeList.add(new LatLng(e_lat, e_lng));
				isFromDevice = false;
				// A picked route always plans in mode 0 and is not from the device, so a new
				// progress dialog is shown.
				requestNaviRoutePlan(nodeList, 0, isFromDevice);

			}

		}
	}

	/**
	 * Switches the footer from the single button to the mode pager.
	 */
	private void changToRoute() {
		viewPager.setVisibility(View.VISIBLE);
		btn_set_roadline.setVisibility(View.GONE);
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

	/**
	 * Forwards destroy to the map view and the navi instance, then drops the stored endpoints.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		mapView.onDestroy();
		mAMapNavi.destroy();
		if (nodeList != null) {
			nodeList.clear();
		}
		nodeList = null;

	}

	/**
	 * Posts the planned start and end as a JSON array of lat and lng objects, along with the mode
	 * of the page at curPage. The server's retCode 0 counts as success, and any other code or no
	 * reply counts as failure.
	 */
	private void send() {
		if (getUserIfo() == null) {
			return;
		}
		if (startLL == null && endLL != null) {
			Toast.makeText(getApplicationContext(), "正在规划路线哦",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// JSON errors are only printed; the request is still sent with whatever points were added.
		JSONArray points = new JSONArray();
		try {
			JSONObject obj;
			obj = new JSONObject();
			obj.put("lat", startLL.latitude);
			obj.put("lng", startLL.longitude);
			points.put(obj);
			obj = new JSONObject();
			obj.put("lat", endLL.latitude);
			obj.put("lng", endLL.longitude);
			points.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ToolUtils.showProgress(this, "正在发送...");
		// Closing the dialog first in the callback means every outcome below ends the progress
		// shown here.
		HttpNetWorkCenter.getInstance().reNavi(
				getUserIfo().sn,
				String.valueOf(getUserIfo().userInfo.userid),
				String.valueOf(datas.get(curPage).naviMode),
				points.toString(), new HttpNetResult() {

					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						ToolUtils.closeProgress();
						if (data == null) {
							Toast.makeText(RoadLineActivity.this, "发送失败",
									Toast.LENGTH_SHORT).show();
						} else {
							BaseInfo info = HttpResultParser
									.paserResponse(new String(data));
							if (info.retCode == 0) {
								Toast.makeText(RoadLineActivity.this, "发送成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(RoadLineActivity.this, "发送失败",
										Toast.LENGTH_SHORT).show();
							}
						}

					}
				});
	}

	/**
	 * Builds each footer page from routedetail_list_item and keeps its text views by position, so
	 * a later route result can fill in time and distance.
	 */
	class RoutePagerAdapter extends PagerAdapter {

		class ViewHolder {
			TextView end_name;
			TextView time_distance;
		}

		/**
		 * Maps a page position to its text views; re-instantiating a position replaces the old
		 * entry.
		 */
		HashMap<Integer, ViewHolder> views = new HashMap<Integer, ViewHolder>();

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object instantiateItem(View parent, final int position) {

			if (parent == null) {
				GardavelLog.e("PageOneFragment", "ViewParger is null");
			}

			if (datas == null) {
				GardavelLog.e("PageOneFragment", "views is null");
			}

			View v = inflater.inflate(R.layout.routedetail_list_item, null);

			ViewHolder holder = new ViewHolder();
			holder.end_name = (TextView) v.findViewById(R.id.end_name);
			// Before a destination name is known, the layout's own text stays.
			if (!TextUtils.isEmpty(e_name)) {
				holder.end_name.setText("前往" + e_name);
			}
			holder.time_distance = (TextView) v
					.findViewById(R.id.time_distance);
			views.put(position, holder);
			TextView routeplan_mode = (TextView) v
					.findViewById(R.id.routeplan_mode);
			routeplan_mode.setText(datas.get(position).getNaviRoutePlanMode());
			v.findViewById(R.id.send).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					send();
				}
			});
			((ViewPager) parent).addView(v, 0);
			// The page view itself is the key object, which isViewFromObject compares by identity.
			return v;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the page view from the pager when it goes out of the offscreen limit.
			if (object instanceof View) {
				((ViewPager) container).removeView(((View) object));
			}
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, so pages are rebuilt from datas after recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		/**
		 * Fills in the destination and the time and distance text for one page. If that page has
		 * no holder yet, it checks again every 500 ms until one appears.
		 */
		public void updateDistance(final String endname,
				final String timedistance, final int position) {
			if (views.get(position) != null) {
				views.get(position).end_name.setText("前往" + endname);
				views.get(position).time_distance.setText(timedistance);
			} else {
				// page not instantiated yet; retry until it is
				uiHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (views.get(position) != null) {
							views.get(position).end_name.setText("前往" + endname);
							views.get(position).time_distance
									.setText(timedistance);
						} else {
							// Re-posts the same runnable, so retries go on with no limit while the
							// page is missing.
							uiHandler.postDelayed(this, 500);
						}
					}
				}, 500);
			}
		}
	}

	/**
	 * Index of the page whose mode was last selected or planned; send reads its naviMode.
	 */
	private int curPage = 1;

	/**
	 * Real page to jump to when scrolling goes idle, set in onPageSelected.
	 */
	private int pageIndex = 1;

	WifiServiceManager manager;

	/**
	 * Always records the page. It plans only when the index is within datas and no route was just
	 * calculated. onCalculateRouteSuccess passes true just to sync curPage.
	 */
	private void selectItem(int index, boolean hascalCulateRoute) {

		curPage = index;

		if (datas == null || index >= datas.size() || hascalCulateRoute) {
			return;
		}

		isFromDevice = false;
		requestNaviRoutePlan(nodeList, datas.get(index).naviMode, isFromDevice);
	}

	@Override
	public void onStartNavi(int type) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void showCross(AMapNaviCross cross) {

	}

	@Override
	public void hideCross() {

	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

	}

	@Override
	public void hideLaneInfo() {

	}

	/**
	 * Closes the dialog and hides the parent of any view with id 1001. A route the user picked
	 * gets its total length in kilometres or metres plus its time on the current page. A device
	 * route resets the footer to the button.
	 */
	@Override
	public void onCalculateRouteSuccess() {
		ToolUtils.closeProgress();
		TextView text = (TextView) findViewById(1001);
		if (text != null) {
			ViewGroup v = (ViewGroup) text.getParent();
			v.setVisibility(View.GONE);
		}
		// For example, a route of 12345 m and 5400 s gives "12.3" with the kilometre unit, three
		// spaces, and "1" hour "30" minutes.
		if (!isFromDevice) {
			AMapNaviPath route = mAMapNavi.getNaviPath();
			String timeDistance = getDistance(route.getAllLength(),1)
					+ "   "
					+ getTimeString(route.getAllTime());
			changToRoute();
			adapter.updateDistance(e_name, timeDistance, curPage);
		} else {
			// A device route always goes back to the first real page and shows the button with the
			// modify text.
			curPage = 1;
			btn_set_roadline.setText(R.string.mod_roadline);
			viewPager.setVisibility(View.GONE);
			btn_set_roadline.setVisibility(View.VISIBLE);
		}
		selectItem(curPage, true);
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		ToolUtils.closeProgress();
		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.routeplan_fail),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {

	}

	@Override
	public void onGetNavigationText(int type, String text) {

	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onArriveDestination() {

	}

	@Override
	@Deprecated
	public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo) {

	}

	@Override
	public void onReCalculateRouteForYaw() {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {

	}

	@Override
	public void onArrivedWayPoint(int wayID) {

	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {

	}

	@Override
	public void onCalculateMultipleRoutesSuccess(int[] routeIds) {

	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {

	}

	/**
	 * If a route request came in before init finished, this starts it with the stored mode.
	 */
	@Override
	public void onInitNaviSuccess() {
		isInitNaviSuccess = true;
		Log.i("amap_navi", "onInitNaviSuccess() ");
		firstCalculateEriveRoute(currentNaviMode);
	}

	/**
	 * Leaves any pending request waiting, since firstCalculateEriveRoute returns while this flag
	 * is false.
	 */
	@Override
	public void onInitNaviFailure() {
		isInitNaviSuccess = false;
		Log.i("amap_navi", "onInitNaviFailure() ");

	}

	@Override
	public void notifyParallelRoad(int parallelRoadType) {

	}

	/**
	 * Metres under 1000 print as a whole number. From 1000 up, the value prints in kilometres with
	 * one decimal, for example 1234 gives 1.2. Type 0 uses Latin units, and any other type uses
	 * Chinese units.
	 */
	private String getDistance(int dist, int type) {
		String s = null;
		if (dist >= 1000) {
			DecimalFormat df = new DecimalFormat("######0.0");
			if (type == 0) {
				s = df.format(dist / 1000.0) + "km";
			} else {
				s = df.format(dist / 1000.0) + "公里";
			}
		} else {
			if (type == 0) {
				s = dist + "m";
			} else {
				s = dist + "米";
			}
		}
		return s;
	}

	/**
	 * Takes seconds and drops leftover seconds by integer division.
	 */
	private String getTimeString(int times) {
		StringBuilder sb = new StringBuilder();
		int min = times / 60;
		// Only more than 60 minutes splits into hours: 3600 s prints as 60 minutes, while 3720 s
		// gives 62 minutes, printed as 1 hour 2 minutes.
		if (min > 60) {
			sb.append(min / 60).append("小时").append(min % 60).append("分");
		} else {
			sb.append(min).append("分");
		}
		return sb.toString();
	}
}
