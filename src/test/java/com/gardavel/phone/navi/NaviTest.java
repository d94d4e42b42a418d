/*
 * Drives the map screen from the home tile: position and zoom, text, voice and shortcut searches,
 * the reverse lookup of a long-pressed point, sending a destination to the car, saved addresses,
 * route planning and offline maps. MapProbe and NaviProbe read the map's camera, markers and
 * planned route, while backend.store holds what the phone sent: navi by serial and addresses. The
 * static helpers at the bottom are package-visible and mostly wait, with awaitTop or a fixed pump,
 * because screens and search results arrive asynchronously. System properties such as amap.places
 * and sdk.settings change the search data and the fix and are cleared in finally.
 */
package com.gardavel.phone.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapProbe;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.NaviProbe;
import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.stub.backend.Operations;
import com.gardavel.phone.OffLineMapActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.database.PrivinceCapitalDBOper;
import com.gardavel.phone.netcenter.entry.PoiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The map screen's jobs, from the home tile, against the stand-ins: the phone's position,
 * search by text and voice, a long-pressed point, sending a destination, saved addresses, the car's
 * route and its re-planning.
 */
public class NaviTest extends PhoneTest
{
	/**
	 * Serial under which backend.store.navi keeps what the phone sent for the car.
	 */
	static final String SN = "GDVH201500000001";

	/** The home tile opens the map on the phone's fix; zoom; back to the fix after a drag. */
	@Test
	public void mapShowsThePhonesPosition()
	{
		navi();
		MapView map = (MapView) view(R.id.mapview);
		// The fix is read from App.locResult, which navi() waits to be set.
		LatLng fix = new LatLng(((App) Host.app()).locResult.getLatitude(), ((App) Host.app()).locResult.getLongitude());
		// near() allows 1e-4 degrees, so the camera has to be centred on the fix.
		assertTrue(near(fix, MapProbe.target(map)));
		assertTrue(MapProbe.markers(map).stream().anyMatch(m -> near(fix, m.getPosition())));
		float zoom = MapProbe.zoom(map);
		click(R.id.zoomin_ib);
		// One press of zoom-in raises the zoom by exactly one level.
		assertEquals(zoom + 1, MapProbe.zoom(map), 0.01);
		// A drag of 150 by 80 px held for 100 ms moves the camera off the fix.
		touch(map, 0, 0, 150, 80, 100);
		assertFalse(near(fix, MapProbe.target(map)));
		// The location button centres the map on the fix again.
		click(R.id.location_btn);
		assertTrue(near(fix, MapProbe.target(map)));
	}

	/** Tips while typing; the results as markers and cards; tapping marker 3 opens card 3. */
	@Test
	public void textSearchShowsResultsAndAMarkerOpensItsCard()
	{
		NaviActivity navi = navi();
		click(R.id.search_rl);
		awaitTop(PoiSearchActivity.class);
		// Tips arrive after a short delay, hence the pump before the five are counted.
		type(R.id.search_ev, "科技园");
		Host.pump(300);
		assertEquals(5, ((ListView) view(R.id.suggestion_list)).getAdapter().getCount());
		click(R.id.search_btn);
		awaitTop(NaviActivity.class);
		MapView map = (MapView) view(R.id.mapview);
		List<Marker> pois = pois(map);
		assertEquals(5, pois.size());
		// Card names are numbered from 1 in the order of the results.
		assertEquals("1.南山科技园", cardText(navi.viewPager, R.id.name));
		// With the third marker moved to the centre at zoom 16, a short tap 4 px above the centre
		// lands on it.
		map.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(pois.get(2).getPosition(), 16));
		touch(map, 0, -4, 0, -4, 50);
		assertEquals("3.科技园快餐店", cardText(navi.viewPager, R.id.name));
		// The activity's poiInfo follows the card that is opened.
		assertEquals("科技园快餐店", navi.poiInfo.title);
	}

	/** Results without addresses: each card looks up and shows its own point's address. */
	@Test
	public void cardsWithoutAddressesEachGetTheirOwn() throws Exception
	{
		// Two places with empty addresses but distinct districts, so each card's text shows which
		// point it looked up.
		File places = new File("target/places-no-address.json");
		Files.write(places.toPath(), ("[{\"name\":\"南山停车场\",\"address\":\"\",\"district\":\"广东省深圳市南山区\",\"city\":\"深圳市\","
				+ "\"adcode\":\"440305\",\"lat\":22.5406,\"lng\":113.9347},{\"name\":\"福田停车场\",\"address\":\"\","
				+ "\"district\":\"广东省深圳市福田区\",\"city\":\"深圳市\",\"adcode\":\"440304\",\"lat\":22.5431,\"lng\":114.0579}]")
				.getBytes(StandardCharsets.UTF_8));
		// Points the search at that file for this test only.
		System.setProperty("amap.places", places.getPath());
		try
		{
			NaviActivity navi = navi();
			search("停车场");
			// An empty address is replaced by the looked-up area of the card's own point, followed
			// by "附近".
			assertEquals("广东省深圳市南山区附近", cardText(navi.viewPager, R.id.address));
			// Pager item 1 is the first card (see the assertion in plannedRouteGoesToTheCar), so
			// item 2 is the second result.
			navi.viewPager.setCurrentItem(2);
			assertEquals("广东省深圳市福田区附近", cardText(navi.viewPager, R.id.address));
		} finally
		{
			System.clearProperty("amap.places");
		}
	}

	/** A category shortcut searches its name; the home shortcut gives the saved home as the card. */
	@Test
	public void shortcutsSearchTheCategoryOrGiveTheSavedHome()
	{
		NaviActivity navi = navi();
		click(R.id.search_rl);
		awaitTop(PoiSearchActivity.class);
		click(R.id.parking);
		awaitTop(NaviActivity.class);
		// The parking shortcut searches its category and gives three results.
		assertEquals(3, pois((MapView) view(R.id.mapview)).size());
		click(R.id.btn_back);
		click(R.id.search_rl);
		awaitTop(PoiSearchActivity.class);
		// The home shortcut shows its label and the saved home's name only after the saved
		// addresses load.
		assertTrue(Host.await(() -> ((TextView) view(R.id.home)).getText().toString().equals("家\n家"), 5000));
		click(R.id.home);
		awaitTop(NaviActivity.class);
		// The saved home becomes the single card, named 家 and with its stored address.
		assertEquals("1.家", cardText(navi.viewPager, R.id.name));
		assertEquals("广东省深圳市南山区望海路1128号", cardText(navi.viewPager, R.id.address));
	}

	/** The speech dialog's phrase, cleaned, fills the box and brings its tips. */
	@Test
	public void voiceSearchFillsTheBox()
	{
		navi();
		click(R.id.voice_btn);
		awaitTop(PoiSearchActivity.class);
		Dialog speech = ShadowDialog.getLatestDialog();
		assertTrue(speech.isShowing());
		((TextView) find(speech.getWindow().getDecorView(), null)).setText("海岸城。");
		// find(root, null) picked the dialog's first EditText, set to the recognized phrase; "确定"
		// confirms it.
		find(speech.getWindow().getDecorView(), "确定").performClick();
		Host.pump(300);
		// The trailing "。" is stripped before the phrase fills the box.
		assertEquals("海岸城", ((TextView) view(R.id.search_ev)).getText().toString());
		assertEquals(3, ((ListView) view(R.id.suggestion_list)).getAdapter().getCount());
	}

	/** Searched before the phone has a fix: the app asks to wait, and typing still brings tips. */
	@Test
	public void searchBeforeTheFixLeavesTheTipsOn()
	{
		System.setProperty("sdk.settings", "target/no-fix.properties"); // no such file: no position
		try
		{
			home();
			click(R.id.naviorder);
			awaitTop(NaviActivity.class);
			click(R.id.search_rl);
			awaitTop(PoiSearchActivity.class);
			type(R.id.search_ev, "海岸城");
			click(R.id.search_btn);
			// Searching without a fix only shows a toast and stays on the search screen.
			assertEquals("正在定位", ShadowToast.getTextOfLatestToast());
			type(R.id.search_ev, "科技园");
			Host.pump(300);
			// Tips keep working while there is no fix.
			assertEquals(5, ((ListView) view(R.id.suggestion_list)).getAdapter().getCount());
		} finally
		{
			System.clearProperty("sdk.settings");
		}
	}

	/** The history that the database's first version kept is upgraded with it, and searched when tapped. */
	@Test
	public void historyOfTheFirstDatabaseVersionStays()
	{
		ReflectionHelpers.setStaticField(PrivinceCapitalDBOper.class, "dbOper", null); // the app starts anew
		// Builds the first version of the database by hand, with the old table layout, so the
		// app's open has to upgrade it.
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(Host.app().getDatabasePath(PrivinceCapitalDBOper.DB_NAME), null);
		v1.execSQL("CREATE TABLE _capital_table (_id INTEGER PRIMARY KEY, _capital TEXT, _car_no TEXT)");
		v1.execSQL("CREATE TABLE _poi_history_table (_id INTEGER PRIMARY KEY, _poi_history_title TEXT,"
				+ " _poi_history_address TEXT, _poi_history_city TEXT)");
		// The history row holds title, address and a district code, and no coordinates.
		v1.execSQL("INSERT INTO _poi_history_table VALUES (1, '海岸城购物中心', '文心五路33号', '440305')");
		// Version 1 makes the app's helper run its upgrade and keep this row.
		v1.setVersion(1);
		v1.close();
		try
		{
			NaviActivity navi = navi();
			click(R.id.search_rl);
			awaitTop(PoiSearchActivity.class);
			// A history row has no coordinates, so tapping it searches its title, and the result
			// becomes the first card.
			tap((ListView) view(R.id.history_list), "海岸城购物中心");
			awaitTop(NaviActivity.class);
			assertEquals("1.海岸城购物中心", cardText(navi.viewPager, R.id.name));
		} finally
		{ // later tests open their own database, with its plate prefixes
			ReflectionHelpers.setStaticField(PrivinceCapitalDBOper.class, "dbOper", null);
		}
	}

	/** A long press makes a card with the point's address; far from every place there is none to send. */
	@Test
	public void longPressedPointGetsItsAddress()
	{
		NaviActivity navi = navi();
		MapView map = (MapView) view(R.id.mapview);
		// longPress centres the map on the point and holds it, which makes a card named "地图上的点".
		longPress(map, new LatLng(22.5285, 113.9703));
		assertEquals("地图上的点", cardText(navi.viewPager, R.id.name));
		assertEquals("广东省深圳市南山区沙河东路2号附近", cardText(navi.viewPager, R.id.address));
		// Far from any place the lookup finds nothing, and the card says so.
		longPress(map, new LatLng(22.7, 113.7));
		assertEquals("没有检索到结果", cardText(navi.viewPager, R.id.address));
		// With no address there is nothing to send: the button only shows a toast, and the store
		// gets no route.
		click(R.id.send);
		assertEquals("正在获取数据...", ShadowToast.getTextOfLatestToast());
		assertNull(backend.store.navi.get(SN));
	}

	/** A card's send gives the car that destination; the route screen then plans the car's route to it. */
	@Test
	public void sentDestinationIsTheRouteOfTheCar() throws Exception
	{
		NaviActivity navi = navi();
		search("科技园");
		// Item 2 is the second result, and the pump lets that card settle before its send is
		// clicked.
		navi.viewPager.setCurrentItem(2);
		Host.pump(500);
		card(navi.viewPager).findViewById(R.id.send).performClick();
		Host.pump(1000);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// points is JSON text; index 1 is the destination, at latitude 22.5452 for this result.
		JSONArray points = new JSONArray(backend.store.navi.get(SN).getString("points"));
		assertEquals(22.5452, points.getJSONObject(1).getDouble("lat"), 1e-6);
		click(R.id.btn_roadline);
		awaitTop(RoadLineActivity.class);
		assertTrue(Host.await(() -> NaviProbe.route() != null, 5000));
		// NaviProbe.route()[1] is compared with the start's longitude and [3] with the
		// destination's longitude, 113.9451.
		assertEquals(points.getJSONObject(0).getDouble("lng"), NaviProbe.route()[1], 1e-6);
		assertEquals(113.9451, NaviProbe.route()[3], 1e-6);
		// With a route present, the button offers to change it.
		assertEquals("修改路线", ((TextView) view(R.id.btn_set_roadline)).getText().toString());
	}

	/** Saved home and company: listed; home deleted, then added through the search; company replaced. */
	@Test
	public void savedAddressesAreListedAddedReplacedAndDeleted() throws Exception
	{
		navi();
		click(R.id.used_address_tv);
		awaitTop(UsedAddress.class);
		// The company row loads from the server, hence the wait.
		assertTrue(Host.await(() -> ((ViewGroup) view(R.id.company_root_ll)).getChildCount() == 1, 5000));
		ViewGroup home = (ViewGroup) view(R.id.home_root_ll);
		// Deleting home empties its row once the server confirms.
		home.findViewById(R.id.btn_del).performClick();
		assertTrue(Host.await(() -> home.getChildCount() == 0, 5000));
		// pick() returns to this screen after the chosen place is saved as home.
		pick(R.id.home_rl, "深圳湾", "深圳湾酒店");
		assertTrue(Host.await(() -> home.getChildCount() == 1, 5000));
		// Picking a company replaces the existing one rather than adding another.
		pick(R.id.company_rl, "福田", "福田星级酒店");
		Host.pump(1000);
		assertEquals("深圳湾酒店", ((TextView) home.findViewById(R.id.addr_tv)).getText().toString());
		assertEquals("福田星级酒店", ((TextView) view(R.id.company_root_ll).findViewById(R.id.addr_tv)).getText().toString());
		List<String> saved = new ArrayList<String>();
		// Stored as type followed by name, where 1 is home and 2 is the company; the list follows
		// the store's order.
		for (JSONObject a : backend.store.addresses)
			saved.add(a.getInt("type") + a.getString("name"));
		// The store ends with one record of each type, holding the new names.
		assertEquals("[2福田星级酒店, 1深圳湾酒店]", saved.toString());
	}

	/** When picking a place, a history row (no coordinates) is searched first, then its result returned. */
	@Test
	public void pickedHistoryRowIsSearchedFirst()
	{
		navi();
		click(R.id.used_address_tv);
		awaitTop(UsedAddress.class);
		click(R.id.home_rl);
		awaitTop(PoiSearchActivity.class);
		type(R.id.search_ev, "海岸城");
		Host.pump(300);
		// Picking a result from the tips also writes it to the history.
		tap((ListView) view(R.id.suggestion_list), "海岸城购物中心");
		// Clearing the box brings the history list back.
		type(R.id.search_ev, "");
		// A history row has no coordinates, so tapping it searches first and stays on the search
		// screen.
		tap((ListView) view(R.id.history_list), "海岸城购物中心");
		assertTrue(Host.top() instanceof PoiSearchActivity);
		// Tapping the search's result with that title returns it to the address screen.
		tap((ListView) view(R.id.suggestion_list), "海岸城购物中心");
		awaitTop(UsedAddress.class);
		// The saved home row shows the picked place once the server has stored it.
		assertTrue(Host.await(() -> "海岸城购物中心".equals(text(view(R.id.home_root_ll), R.id.addr_tv)), 5000));
	}

	/** No route yet; a planned one (start, end, swap), a strategy card shows its strategy; reNavi. */
	@Test
	public void plannedRouteGoesToTheCar() throws Exception
	{
		navi();
		click(R.id.btn_roadline);
		awaitTop(RoadLineActivity.class);
		// With no route sent yet, the route screen says so.
		Host.pump(500);
		assertEquals("您没有在导航哦", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_set_roadline);
		awaitTop(RoutePlanActivity.class);
		// The start defaults to the car's position, filled asynchronously.
		assertTrue(Host.await(() -> "车的位置".equals(text(R.id.put_start_point_tv)), 5000));
		click(R.id.search_btn);
		// Searching without an end is refused.
		assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
		pick(R.id.put_end_point_rl, "海岸城", "海岸城购物中心");
		// The swap exchanges start and end; the second swap restores them before planning.
		click(R.id.exchange_iv);
		assertEquals("海岸城购物中心", text(R.id.put_start_point_tv));
		assertEquals("车的位置", text(R.id.put_end_point_tv));
		click(R.id.exchange_iv);
		click(R.id.search_btn);
		RoadLineActivity road = awaitTop(RoadLineActivity.class);
		// A card is ready once its time and distance text ends in "分".
		assertTrue(Host.await(() -> cardText(road.viewPager, R.id.time_distance).endsWith("分"), 5000));
		assertEquals("前往海岸城购物中心", cardText(road.viewPager, R.id.end_name));
		touch(road.viewPager, 0, 0, 40, 0, 200); // dragged a little and let go: the card stays
		// Item 1 is the first strategy card, and the short drag left it in place.
		assertEquals(1, road.viewPager.getCurrentItem());
		road.viewPager.setCurrentItem(2);
		Host.pump(1000);
		// Item 2 is the shortest-distance strategy.
		assertEquals("最短距离", cardText(road.viewPager, R.id.routeplan_mode));
		card(road.viewPager).findViewById(R.id.send).performClick();
		Host.pump(1000);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JSONObject sent = backend.store.navi.get(SN);
		// The planned route reaches the car with type 1 and the destination at latitude 22.5173.
		assertEquals(1, sent.getInt("type"));
		assertEquals(22.5173, new JSONArray(sent.getString("points")).getJSONObject(1).getDouble("lat"), 1e-6);
	}

	/** The city maps from the server; not on the HUD's Wi-Fi; a download paused and resumed; the local map deleted. */
	@Test
	public void offlineMapDownloadsPausesResumesAndIsDeleted()
	{
		navi();
		click(R.id.offline_map_tv);
		awaitTop(OffLineMapActivity.class);
		ListView maps = (ListView) view(R.id.dl_listview);
		// Three city maps come from the server; the third is marked as having an update.
		assertTrue(Host.await(() -> maps.getChildCount() == 3, 5000));
		assertEquals("有更新", ((TextView) maps.getChildAt(2).findViewById(R.id.offlinemap_dl_finish)).getText().toString());
		// Off Wi-Fi the download is refused with a toast.
		maps.getChildAt(0).findViewById(R.id.offlinemap_dl_iv).performClick();
		assertEquals("请在Wifi情况下下载", ShadowToast.getTextOfLatestToast());
		// On an ordinary Wi-Fi, with the file server paced at 150, the download is slow enough to
		// catch partway.
		Host.wifi("Home");
		Operations.files().setPace(150);
		maps.getChildAt(0).findViewById(R.id.offlinemap_dl_iv).performClick();
		assertTrue(Host.await(() -> progress(maps) > 0, 5000));
		// A second click pauses the download.
		maps.getChildAt(0).findViewById(R.id.offlinemap_dl_iv).performClick();
		Host.pump(500);
		// While paused the percentage stays strictly between 0 and 100 and does not move for
		// another 500 ms.
		int paused = progress(maps);
		assertTrue(paused > 0 && paused < 100);
		Host.pump(500);
		assertEquals(paused, progress(maps));
		// Pace 0 lets the resumed download finish quickly.
		Operations.files().setPace(0);
		maps.getChildAt(0).findViewById(R.id.offlinemap_dl_iv).performClick();
		TextView finished = (TextView) maps.getChildAt(0).findViewById(R.id.offlinemap_dl_finish);
		assertTrue(Host.await(() -> finished.isShown() && "已下载".equals(finished.getText().toString()), 5000));
		// The second tab lists the downloaded maps.
		click(R.id.rb_two);
		ListView local = (ListView) view(R.id.listview);
		Host.pump(300);
		assertEquals(1, local.getAdapter().getCount());
		assertTrue(text(local.getChildAt(0), R.id.offlinemap_tv).startsWith("北京"));
		// Delete with nothing selected only shows a toast.
		click(R.id.btn_offlinemap_del);
		assertEquals("请选择要删除的地图", ShadowToast.getTextOfLatestToast());
		// Selecting the row first lets delete remove the downloaded map.
		local.performItemClick(local.getChildAt(0), 0, 0);
		click(R.id.btn_offlinemap_del);
		assertEquals(0, local.getAdapter().getCount());
	}

	// ------------------------------------------------------------------ the user's steps

	static int progress(ListView maps)
	{
		// The first row's progress text ends in "%": "42%" loses its last character and parses to
		// 42.
		String percent = text(maps.getChildAt(0), R.id.offlinemap_dl_progress);
		return Integer.parseInt(percent.substring(0, percent.length() - 1));
	}

	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The home screen's map tile, once the phone has its fix. */
	static NaviActivity navi()
	{
		home();
		// The map tile is clicked only once App.locResult is set, so the map opens on a known fix.
		assertTrue(Host.await(() -> ((App) Host.app()).locResult != null, 5000));
		click(R.id.naviorder);
		return awaitTop(NaviActivity.class);
	}

	static <T extends Activity> T awaitTop(Class<T> screen)
	{
		// Waits up to 5 s for the screen, then pumps 300 ms so its layout and first data are in
		// place.
		assertTrue("no " + screen.getSimpleName(), Host.await(() -> screen.isInstance(Host.top()), 5000));
		Host.pump(300);
		return screen.cast(Host.top());
	}

	/** Types into the map's search and searches. */
	static void search(String text)
	{
		click(R.id.search_rl);
		awaitTop(PoiSearchActivity.class);
		type(R.id.search_ev, text);
		click(R.id.search_btn);
		awaitTop(NaviActivity.class);
	}

	/** Opens the place picker from that row, types, taps the tip, then the result named so. */
	static void pick(int row, String text, String name)
	{
		Activity from = Host.top();
		click(row);
		awaitTop(PoiSearchActivity.class);
		type(R.id.search_ev, text);
		Host.pump(300);
		// The same list shows tips and then results, so the second tap finds the result that has
		// the same title.
		tap((ListView) view(R.id.suggestion_list), name);
		tap((ListView) view(R.id.suggestion_list), name);
		awaitTop(from.getClass());
	}

	/** Taps the list's row of that place. */
	static void tap(ListView list, String name)
	{
		// Only PoiInfo items are matched, by title, and performItemClick passes a null view for
		// position p.
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			if (list.getAdapter().getItem(p) instanceof PoiInfo && name.equals(((PoiInfo) list.getAdapter().getItem(p)).title))
			{
				list.performItemClick(null, p, 0);
				Host.pump(500);
				return;
			}
		// Fails the test when no row has that title.
		throw new AssertionError("no row " + name);
	}

	static List<Marker> pois(MapView map)
	{
		List<Marker> pois = new ArrayList<Marker>();
		// Untitled markers are left out, so the count covers only the search results.
		for (Marker m : MapProbe.markers(map))
			if (m.getTitle() != null)
				pois.add(m);
		return pois;
	}

	/** The pager's current card (its page stands at current item * (width + margin)). */
	static View card(ViewPager pager)
	{
		// Worked example: with width 720, margin 20 and current item 2, the card whose left edge
		// is at 2 * 740 = 1480 is chosen.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin()))
				return pager.getChildAt(i);
		throw new AssertionError("no card in view");
	}

	static String cardText(ViewPager pager, int id)
	{
		// The pump lets the pager settle on its current item before the card is looked up.
		Host.pump(300);
		return ((TextView) card(pager).findViewById(id)).getText().toString();
	}

	static String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	/** The first view under root showing that text (null: the first text field). */
	static View find(View root, String text)
	{
		// With text null, the first EditText found depth-first is the match; otherwise a TextView
		// whose text is equal.
		if (root instanceof TextView && (text == null ? root instanceof android.widget.EditText
				: text.equals(((TextView) root).getText().toString())))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A finger on the view, dx/dy from its centre, moved by mx/my, lifted after millis. */
	static void touch(View v, int dx, int dy, int mx, int my, long millis)
	{
		// x and y are the view's centre shifted by dx and dy, in pixels.
		float x = v.getWidth() / 2f + dx, y = v.getHeight() / 2f + dy;
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A move is sent only for a drag; a tap or press stays at one spot.
		if (mx != 0 || my != 0)
			v.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + mx, y + my, 0));
		// The hold time decides the gesture: 50 ms taps, and longPress holds 800 ms.
		Host.pump(millis);
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + mx, y + my, 0));
		Host.pump(300);
	}

	/** The user moves the map to the point and presses on it. */
	static void longPress(MapView map, LatLng point)
	{
		// Centring the camera on the point makes the press at the view's centre land on it.
		map.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
		touch(map, 0, 0, 0, 0, 800);
	}

	static boolean near(LatLng a, LatLng b)
	{
		// A 1e-4 degree tolerance is about 11 m of latitude.
		return Math.abs(a.latitude - b.latitude) < 1e-4 && Math.abs(a.longitude - b.longitude) < 1e-4;
	}
}
