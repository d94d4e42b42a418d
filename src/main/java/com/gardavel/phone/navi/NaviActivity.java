/*
 * Shows an AMap map with the device position, lets the user search for places or long-press a
 * point, and can send a chosen place to a remote service. Search opens PoiSearchActivity with
 * request code 1; onActivityResult then reads the results from App, draws numbered markers through
 * MyPoiOverlay and fills a wrapping ViewPager with one card per result. Page changes move the
 * camera through selectItem, and marker taps move the pager. Both rely on the shared datasLength
 * field and the padding pages added by PoiResultPagerAdapter. change2Navi and changHome switch
 * between the search bar and the card pager and reassign what the back button does.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapLongClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.gardavel.ftp4j.service.WifiServiceManager;
import com.gardavel.phone.OffLineMapActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.netcenter.entry.PoiInfo;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.tools.GardavelLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NaviActivity extends BaseActivity implements OnMapLongClickListener {
	MapView mapView = null;
	AMap mMap = null;
	private Marker mLocalMarker;
	MyPoiOverlay overlay;
	public ViewPager viewPager;
	/**
	 * Number of real results in the current pager, written by the PoiResultPagerAdapter
	 * constructor and read by the page listener to map the two padding pages onto real ones.
	 */
	private int datasLength;
	GeocodeSearch geocoderSearch;

	Button btn_back;
	TextView titleView;

	RelativeLayout search_rl;

	WifiServiceManager manager;
	Handler uiHandler = new Handler();

	/**
	 * Marker for a long-pressed point; at most one exists, and it is removed before a new long
	 * press or a new search result is drawn.
	 */
	Marker lonclickMarker;
	BitmapDescriptor lonclickIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_end_lonclick);
	/**
	 * The most recently selected result or long-pressed point.
	 */
	PoiInfo poiInfo;

	/**
	 * setData picks an icon by result index, so a result list can hold at most ten entries.
	 */
	int[] poiIcons = { R.drawable.ic_end_a, R.drawable.ic_end_b,
			R.drawable.ic_end_c, R.drawable.ic_end_d, R.drawable.ic_end_e,
			R.drawable.ic_end_f, R.drawable.ic_end_g, R.drawable.ic_end_h,
			R.drawable.ic_end_i, R.drawable.ic_end_j };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navi);
		manager = WifiServiceManager.getInstance();
		// The map must be set up before updateLocation and animationToLocation, because both call
		// mMap.
		initMapview(savedInstanceState);
		initTitleBar();
		setUpviews();
		updateLocation();
		animationToLocation();
	}

	private void initTitleBar() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View rightBtn = findViewById(R.id.btn_right);
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		TextView tv = (TextView) findViewById(R.id.title_tv);
		tv.setText("互动导航");
	}

	private void setUpviews() {
		View usedaddress_btn = findViewById(R.id.used_address_tv);
		usedaddress_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NaviActivity.this,
						UsedAddress.class));
			}
		});
		View offlinemap_btn = findViewById(R.id.offline_map_tv);
		offlinemap_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NaviActivity.this,
						OffLineMapActivity.class));
			}
		});
		search_rl = (RelativeLayout) findViewById(R.id.search_rl);
		search_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NaviActivity.this,
						PoiSearchActivity.class);
				// Request code 1 is the only code onActivityResult handles, so text search and
				// voice search end up on the same path.
				intent.putExtra("flag", PoiSearchActivity.FLAG_REQUEST_POINT);
				if (App.mApplication.locResult != null) {
					intent.putExtra("city", App.mApplication.locResult.getCity());
				}
				startActivityForResult(intent, 1);
			}
		});

		View yuying_navi_btn = findViewById(R.id.voice_btn);
		yuying_navi_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(NaviActivity.this,
						PoiSearchActivity.class);
				// Voice search uses the same request code, so its results are shown exactly like
				// typed ones.
				searchIntent.putExtra("flag", PoiSearchActivity.FLAG_VOICESEARCH);
				if (App.mApplication.locResult != null) {
					searchIntent.putExtra("city",
							App.mApplication.locResult.getCity());
				}
				startActivityForResult(searchIntent, 1);
			}
		});

		final RelativeLayout foot_rl = (RelativeLayout) findViewById(R.id.foot_rl);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Twelve pages on each side is enough to keep every page of a ten-result list plus its two
		// padding pages alive, so cards are not rebuilt and do not repeat their address lookups.
		viewPager.setOffscreenPageLimit(12);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.foot_view_margn));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			// Target page to settle on once scrolling stops. It differs from the selected page
			// only when a padding page is selected.
			int pageIndex;

			@Override
			public void onPageSelected(int position) {
				pageIndex = position;
				// Example with three results (five pages): selecting page 0 sets the target to 3
				// and selecting page 4 sets it to 1, and neither calls selectItem. Selecting a
				// page from 1 to 3 selects result position-1. With a single result and no padding,
				// page 0 maps to 1 here, so selectItem is not called.
				if (position == 0) {
					pageIndex = datasLength;
				} else if (position == datasLength + 1) {
					pageIndex = 1;
				}
				if (position == pageIndex) {
					selectItem(position - 1);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (foot_rl != null) {
					foot_rl.invalidate();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Jumping without animation once the scroll stops makes a padding page swap into
				// its matching real page. That fires onPageSelected again with a real position,
				// which then moves the camera.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					viewPager.setCurrentItem(pageIndex, false);
				}
			}
		});

		foot_rl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwards touches on the footer to the pager, so a swipe anywhere in the footer
				// turns pages.
				return viewPager.dispatchTouchEvent(event);
			}
		});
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
		final CheckBox lk_btn = (CheckBox) findViewById(R.id.lk_btn);
		lk_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mMap.setTrafficEnabled(isChecked);
			}
		});

		View btn = findViewById(R.id.btn_roadline);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NaviActivity.this,
						RoadLineActivity.class));
			}
		});
	}

	private void updateLocation() {
		App app = (App) getApplication();
		// With no location fix yet, the map keeps its current view and marker.
		if (app.locResult != null) {
			// Only one location marker is kept; the old one is removed before the new one is
			// added.
			if (mLocalMarker != null)
				mLocalMarker.remove();
			LatLng ll = new LatLng(app.locResult.getLatitude(),
					app.locResult.getLongitude());
			mLocalMarker = mMap.addMarker(new MarkerOptions().icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_local))
					.position(ll));
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
		}
	}

	protected void animationToLocation() {
		App app = (App) getApplication();
		if (app.locResult != null) {
			LatLng ll = new LatLng(app.locResult.getLatitude(),
					app.locResult.getLongitude());
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
		}
	}

	private void initMapview(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.mapview);
		// MapView needs the saved state before getMap is called. onResume, onPause and onDestroy
		// below forward the matching lifecycle calls.
		mapView.onCreate(savedInstanceState);

		mMap = mapView.getMap();
		mMap.getUiSettings().setZoomControlsEnabled(false);

		// Starts on a fixed default point at zoom 14 until a location fix is available.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				22.563106, 113.9510726928711), 14));
		mMap.setOnMapLongClickListener(this);
		geocoderSearch = new GeocodeSearch(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The results are read from App rather than from the Intent, so data only has to be
		// non-null.
		if (resultCode == RESULT_OK && data != null
				&& requestCode == 1) {
			App app = (App) getApplication();
			List<PoiInfo> info = app.getPoiResult();
			if (info != null) {
				// Clears markers from any earlier search or long press before new markers are
				// drawn, because setData does not remove old markers.
				if (overlay != null)
					overlay.removeFromMap();
				if (lonclickMarker != null) {
					lonclickMarker.remove();
				}
				overlay = new MyPoiOverlay(mMap);
				// The new overlay takes over marker taps, so tapping a result marker turns the
				// pager to its card.
				mMap.setOnMarkerClickListener(overlay);
				overlay.setData(info);

				viewPager.setAdapter(new PoiResultPagerAdapter(info));
				// With more than one result, page 0 is a padding copy, so page 1 shows the first
				// real result.
				if (info.size() > 1)
					viewPager.setCurrentItem(1);
				change2Navi();
			}
		}
	}

	private void change2Navi() {
		if (titleView != null) {
			titleView.setText("互动导航");
		}
		search_rl.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		// While result cards are shown, back returns to the search view instead of closing the
		// activity.
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changHome();
			}

		});
	}

	private void changHome() {
		if (titleView != null) {
			titleView.setText("互动导航");
		}
		search_rl.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.GONE);
		if (overlay != null) {
			overlay.removeFromMap();
		}
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		((App) getApplication()).stopLocation();
	}

	class PoiResultPagerAdapter extends PagerAdapter {
		private LinkedList<PoiInfo> datas = new LinkedList<PoiInfo>();

		/**
		 * Copies the list and pads it with the last item at the front and the first at the end.
		 * For example, [A, B, C] becomes [C, A, B, C, A], while a single [A] is left unpadded. The
		 * padding pages hold the same PoiInfo objects as the real ones, so an address found for
		 * one is reused by the other.
		 */
		public PoiResultPagerAdapter(List<PoiInfo> datas) {
			this.datas.addAll(datas);

			datasLength = datas.size();

			// Pad both ends with copies so the pager can wrap around
			if (this.datas.size() > 1) {
				this.datas.addFirst(datas.get(datas.size() - 1));
				this.datas.addLast(datas.get(0));
			}

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (object instanceof View) {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object instantiateItem(View parent, int position) {
			if (parent == null) {
				GardavelLog.e("PageOneFragment", "ViewParger is null");
			}
			if (datas == null) {
				GardavelLog.e("PageOneFragment", "views is null");
			}
			final PoiInfo info = datas.get(position);
			View v = getLayoutInflater().inflate(R.layout.window_list_item,
					null);
			final TextView name = ((TextView) v.findViewById(R.id.name));
			// An empty title marks a long-pressed point, which gets a generic name instead of a
			// number.
			if (TextUtils.isEmpty(info.title)) {
				name.setText("地图上的点");
			} else {
				// Numbers match the real result. With five pages, page 0 shows 3 (getCount() - 2),
				// the last page shows 1, and pages 1 to 3 show their own position. An unpadded
				// single page shows 1.
				if (getCount() > 1) {
					if (position == 0) {
						name.setText(new StringBuilder(String.valueOf(getCount() - 2)).append(".").append(info.title).toString());
					} else if (position == getCount() - 1) {
						name.setText("1." + info.title);
					} else {
						name.setText(new StringBuilder(String.valueOf(position)).append(".").append(
								info.title).toString());
					}
				} else {
					name.setText(new StringBuilder(String.valueOf(position + 1)).append(".").append(
							info.title).toString());
				}
			}

			final TextView address = ((TextView) v.findViewById(R.id.address));
			if (TextUtils.isEmpty(info.address)) {
				address.setText("正在获取数据...");
				// Reverse geocodes within a 200 radius of the point. The card shows a loading text
				// until the callback replaces it.
				RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(info.ll.latitude, info.ll.longitude), 200,
						"autonavi");
				// One search per page: a shared one hands every answer to the last page's listener.
				GeocodeSearch geocoderSearch = new GeocodeSearch(NaviActivity.this);
				geocoderSearch
						.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {

							@Override
							public void onRegeocodeSearched(
									RegeocodeResult result, int rCode) {
								String addr = null;
								// Only code 1000 with a formatted address counts as found. Storing
								// the address and city on the PoiInfo lets send proceed and lets
								// later cards built from it skip the lookup.
								if (rCode == 1000) {
									if (result != null
											&& result.getRegeocodeAddress() != null
											&& result.getRegeocodeAddress()
													.getFormatAddress() != null) {
										addr = new StringBuilder(String.valueOf(result.getRegeocodeAddress().getFormatAddress())).append("附近").toString();
										info.address = addr;
										info.city = result.getRegeocodeAddress().getCity();
									} else {
										addr = "没有检索到结果";
									}
								} else {
									addr = "没有检索到结果";
								}
								address.setText(addr);
							}

							@Override
							public void onGeocodeSearched(
									GeocodeResult geocodeResult, int rCode) {
							}
						});
				geocoderSearch.getFromLocationAsyn(query);
			} else {
				address.setText(info.address);
			}
			v.findViewById(R.id.send).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					send(info);
				}
			});
			((ViewPager) parent).addView(v, 0);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	private void send(final PoiInfo poiInfo) {
		// Does nothing when getUserIfo() returns null.
		if (getUserIfo() != null && poiInfo != null) {
			// Sending waits until the reverse geocode has filled the address; until then it only
			// shows the loading toast.
			if (TextUtils.isEmpty(poiInfo.address)) {
				Toast.makeText(this, "正在获取数据...", Toast.LENGTH_SHORT).show();
				return;
			}
			String title = null;
			// Long-pressed points have no title, so their address is sent as the title.
			if (TextUtils.isEmpty(poiInfo.title)) {
				title = poiInfo.address;
			} else {
				title = poiInfo.title;
			}
			ToolUtils.showProgress(this, "正在发送...");
			HttpNetWorkCenter.getInstance().downTrack(getUserIfo().sn,
					String.valueOf(poiInfo.ll.latitude),
					String.valueOf(poiInfo.ll.longitude), title,
					poiInfo.address, poiInfo.city, new HttpNetResult() {

						@Override
						public void onResult(int callingId, int reNet,
								byte[] data) {
							ToolUtils.closeProgress();
							// A null response or any nonzero retCode shows the failure toast. The
							// progress dialog is closed first in both cases.
							if (data == null) {
								Toast.makeText(NaviActivity.this, "发送失败",
										Toast.LENGTH_SHORT).show();
								return;
							}
							String result = new String(data);
							BaseInfo info = HttpResultParser
									.paserResponse(result);
							if (info.retCode == 0) {
								Toast.makeText(NaviActivity.this, "发送成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(NaviActivity.this, "发送失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	class MyPoiOverlay implements AMap.OnMarkerClickListener {

		private AMap map;
		/**
		 * Markers are in the same order as the result list, so a marker's index is its result
		 * index.
		 */
		ArrayList<Marker> poiMarkers = new ArrayList<Marker>();

		public MyPoiOverlay(AMap map) {
			this.map = map;
		}

		public void setData(List<PoiInfo> pois) {
			if (pois != null) {
				// Only the list is cleared here, not the markers on the map; callers call
				// removeFromMap first.
				poiMarkers.clear();
				int size = pois.size();
				for (int i = 0; i < size; i++) {
					final PoiInfo poi = pois.get(i);
					Log.v("demo", "title:" + poi.title + " location:" + poi.ll);
					Marker marker = map.addMarker(new MarkerOptions()
							.position(poi.ll).title(poi.title).icon(BitmapDescriptorFactory
									.fromResource(poiIcons[i]))
							.snippet(poi.address));
					poiMarkers.add(marker);
				}

				if (poiMarkers.size() > 0) {
					// Centres the camera on the first result at zoom 15.
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(
							poiMarkers.get(0).getPosition(),
							15));
				}
			}
		}

		public void removeFromMap() {
			for (Marker marker : poiMarkers) {
				marker.remove();
			}
		}

		public boolean onPoiClick(Marker marker) {
			int size = poiMarkers.size();
			// Markers are matched by identity. For example, with three results, tapping the third
			// marker turns the pager to page 3.
			int index = -1;
			for (int i = 0; i < size; i++) {
				if (poiMarkers.get(i) == marker) {
					index = i;
					break;
				}
			}

			if (index == -1) {
				// Returns false for markers that are not results, such as the location marker, so
				// the map's default tap handling runs.
				return false;
			}
			// The pager puts a padding page before the results when there are more than one.
			viewPager.setCurrentItem(size > 1 ? index + 1 : index);
			return true;
		}

		@Override
		public boolean onMarkerClick(Marker marker) {
			return onPoiClick(marker);
		}
	}

	private void selectItem(int position) {
		App app = (App) getApplication();
		if (app.getPoiResult() != null) {
			// The position is checked against the results currently stored in App, so out-of-range
			// values are ignored.
			if (position >= 0 && position < app.getPoiResult().size()) {
				poiInfo = app.getPoiResult().get(position);
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(poiInfo.ll, 16));
			}
		}
	}

	@Override
	public void onMapLongClick(LatLng ll) {
		if (ll != null) {
			// A long press replaces any search results and any earlier long-press marker with one
			// draggable marker.
			if (overlay != null) {
				overlay.removeFromMap();
			}
			if (lonclickMarker != null) {
				lonclickMarker.remove();
			}
			MarkerOptions lonclickOptions = new MarkerOptions().position(ll)
					.icon(lonclickIcon).draggable(true);
			lonclickMarker = mMap.addMarker(lonclickOptions);

			ArrayList<PoiInfo> list = new ArrayList<PoiInfo>();
			// Empty title and address make the card show a generic name and start its own reverse
			// geocode. The point is not stored in App, and with a single page the page listener
			// never calls selectItem for it.
			poiInfo = new PoiInfo();
			poiInfo.ll = new LatLng(ll.latitude, ll.longitude);
			poiInfo.title = "";
			list.add(poiInfo);

			viewPager.setAdapter(new PoiResultPagerAdapter(list));
			change2Navi();
		}
	}
}
