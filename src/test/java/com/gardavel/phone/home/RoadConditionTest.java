/*
 * Drives the road-condition reminder screen through Robolectric and checks both what it shows and
 * what the server keeps. Each test seeds reminders straight into backend.store, opens the list
 * from the home tile with open(), then works the screen through clicks and the time dialog. It
 * then compares the rendered rows with the records left in the store. A row is tied to its server
 * record by the tag of its delete button, which holds the record id as a string. Every read or
 * write of backend.store happens inside synchronized (backend.store), because the app's requests
 * reach the same store while the test waits in Host.await.
 */
package com.gardavel.phone.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.R;
import com.gardavel.phone.listviewpinned.ListViewPinnedActivity;
import com.gardavel.phone.listviewpinned.SetRoadcondition;
import com.gardavel.phone.listviewpinned.ZCCityCodeDBOper;
import com.gardavel.phone.widget.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Road-condition reminders (home tile 定制路况: CategoryActivity page 1, RoadConditionFragment):
 * the list and the push switch, adding, editing and deleting a reminder, against the backend stand-in.
 */
public class RoadConditionTest extends PhoneTest
{
	/**
	 * Serial that route() files reminders under and that setting() looks up the settings record
	 * by, so settings.get(SN) must find a record for it.
	 */
	private static final String SN = "GDVH201500000001";

	@Test
	public void listShowsTheServersRemindersAndTheSwitchIsSentAndReadBack() throws Exception
	{
		// The ids come from the store's nextId and are kept so they can be matched against the
		// delete tags; the rows keep the order the routes were added, a first and b second.
		int a = route("深南大道", "1,2,3,4,5", "07:30", "09:00", "由东向西");
		int b = route("北环大道", "0,6", "17:00", "19:00", "由北向南");
		LinearLayout rows = open();
		// The list fills asynchronously, so the test waits for exactly two rows before it reads
		// any of them.
		assertTrue(Host.await(() -> rows.getChildCount() == 2, 10000));
		assertEquals("深南大道", road(rows, 0));
		assertEquals(String.valueOf(a), rows.getChildAt(0).findViewById(R.id.del).getTag());
		assertEquals(String.valueOf(b), rows.getChildAt(1).findViewById(R.id.del).getTag());
		// A row joins direction and window with two spaces, so b's detail reads "由北向南
		// 17:00-19:00"; the check searches all texts on the screen.
		assertTrue(Host.texts(Host.top()).contains("由北向南  17:00-19:00"));

		// The switch is first awaited checked, so the single click below flips it from that state,
		// and the value that must reach the server is 1.
		SwitchButton push = (SwitchButton) view(R.id.sw_road_condi);
		assertTrue(Host.await(push::isChecked, 10000));
		// The Wi-Fi name is read before the click so the check afterwards proves the app rewrote
		// the settings JSON without losing its other keys.
		String wifi = setting().getString("wifi_name");
		push.performClick();
		// setting(key) answers -1 while the key is missing, so this wait also covers the time
		// before the app has written the switch at all.
		assertTrue(Host.await(() -> setting("sw_roadcond") == 1, 10000));
		assertEquals("the HUD's Wi-Fi name stays", wifi, setting().getString("wifi_name"));

		// Leaving the screen and draining the looper means the next open() builds the page anew
		// and has to query the server again.
		Host.top().onBackPressed();
		Host.pump(0);
		synchronized (backend.store)
		{ // changed on the server meanwhile (e.g. from another phone)
			// The record stores its settings as JSON text under "value", so the test parses it,
			// sets sw_roadcond to 2 and writes it back as a string.
			backend.store.settings.get(SN).put("value", setting().put("sw_roadcond", 2).toString());
		}
		open();
		SwitchButton again = (SwitchButton) view(R.id.sw_road_condi);
		// The reopened switch must show checked for the value 2, so its state comes from the
		// server rather than from the previous visit.
		assertTrue(Host.await(again::isChecked, 10000));
	}

	@Test
	public void addedReminderIsSavedAndItsRowCarriesTheServersId() throws Exception
	{
		// The store starts with no routes here, so the single row awaited later can only be the
		// new reminder.
		LinearLayout rows = open();
		click(R.id.btn_add);
		// The road picker fills its list from the server, so the test waits for the road to be
		// listed before it taps it.
		click(R.id.road_name_rl);
		assertTrue(Host.top() instanceof ListViewPinnedActivity);
		assertTrue(Host.await(() -> Host.texts(Host.top()).contains("滨海大道"), 10000));
		click("滨海大道");
		// Worked through the saved detail below: the north button yields the direction text
		// "由南向北", the start stays at its 07:00 default, and the end set here gives 10:30.
		click(R.id.direction_btn_north);
		time(R.id.dir_time_north_e, 10, 30);
		// The saved weeks are "1,2,3,4,5,6" after only Saturday is tapped, so the dialog opens
		// with Monday to Friday already ticked and the tap adds 6.
		click(R.id.week_of_day_checkboxs);
		click("周六");
		click("确定");
		click(R.id.btn_next);
		// The row appears only after the save round trip, hence the wait.
		assertTrue(Host.await(() -> rows.getChildCount() == 1, 10000));

		JSONObject saved;
		synchronized (backend.store)
		{
			assertEquals(1, backend.store.routes.size());
			saved = backend.store.routes.get(0);
		}
		// The row's delete tag must equal the id the store assigned on save, so the row can later
		// be deleted or edited on the server.
		assertEquals(String.valueOf(saved.getInt("id")), rows.getChildAt(0).findViewById(R.id.del).getTag());
		assertEquals("滨海大道", saved.getString("address"));
		// Road and city ids come from the picked road and the city the app resolved, and they are
		// stored next to the city name.
		assertEquals("44030003", saved.getString("roadId"));
		assertEquals("440300", saved.getString("cityId"));
		assertEquals("深圳市", saved.getString("cityName"));
		assertEquals("1,2,3,4,5,6", saved.getString("weeks"));
		JSONObject window = saved.getJSONArray("customRouteDetailList").getJSONObject(0);
		// directionText, startTime and endTime are joined here with single spaces, as opposed to
		// the row's two spaces checked next.
		assertEquals("由南向北 07:00-10:30", window.getString("directionText") + " " + window.getString("startTime")
				+ "-" + window.getString("endTime"));
		assertTrue(Host.texts(Host.top()).contains("由南向北  07:00-10:30"));
	}

	@Test
	public void eachEditRewritesTheRowItCameFromUnderTheSameId() throws Exception
	{
		// Here a runs on weeks "0,6" and b on weekdays, so the form's prefilled days can be told
		// apart.
		int a = route("深南大道", "0,6", "07:30", "09:00", "由东向西");
		int b = route("北环大道", "1,2,3,4,5", "17:00", "19:00", "由北向南");
		LinearLayout rows = open();
		assertTrue(Host.await(() -> rows.getChildCount() == 2, 10000));

		// Clicking a row opens the form filled from that reminder.
		edit(rows, 0);
		// Days are read from weeks as numbers, with 0 for Sunday and 6 for Saturday: "0,6" ticks
		// sunday and saturday and leaves monday clear.
		CheckBox[] days = { (CheckBox) view(R.id.sunday), (CheckBox) view(R.id.monday),
				(CheckBox) view(R.id.saturday) };
		assertTrue("the reminder's own days", days[0].isChecked() && !days[1].isChecked() && days[2].isChecked());
		// The stored direction "由东向西" selects the west button, and its start field shows the
		// stored 07:30.
		assertTrue(((CheckBox) view(R.id.direction_btn_west)).isChecked());
		assertEquals("07:30", ((TextView) view(R.id.dir_time_west_s)).getText().toString());
		// Setting the west end to 10:00 should give the row "由东向西  07:30-10:00", checked below.
		time(R.id.dir_time_west_e, 10, 0);
		save(rows);
		// b's direction "由北向南" belongs to the field named dir_time_sourth_e; an end of 20:00 gives
		// "由北向南  17:00-20:00".
		edit(rows, 1);
		time(R.id.dir_time_sourth_e, 20, 0);
		save(rows);
		edit(rows, 0); // through the listener the first edit attached
		// The third edit changes only the road, so weeks must still read "0,6" afterwards.
		click(R.id.road_name_rl);
		assertTrue(Host.await(() -> Host.texts(Host.top()).contains("皇岗路"), 10000));
		click("皇岗路");
		save(rows);

		// Both rows keep their places, and their tags keep ids a and b, so every save updated its
		// own record instead of adding a new one.
		assertEquals("皇岗路", road(rows, 0));
		assertEquals("北环大道", road(rows, 1));
		assertEquals(String.valueOf(a), rows.getChildAt(0).findViewById(R.id.del).getTag());
		assertEquals(String.valueOf(b), rows.getChildAt(1).findViewById(R.id.del).getTag());
		assertTrue(Host.texts(Host.top()).contains("由东向西  07:30-10:00"));
		assertTrue(Host.texts(Host.top()).contains("由北向南  17:00-20:00"));
		synchronized (backend.store)
		{
			assertEquals(2, backend.store.routes.size());
			assertEquals("皇岗路", backend.store.routes.get(0).getString("address"));
			// The road change leaves the reminder's days as they were.
			assertEquals("0,6", backend.store.routes.get(0).getString("weeks"));
			assertEquals("北环大道", backend.store.routes.get(1).getString("address"));
		}
	}

	@Test
	public void deletedReminderLeavesTheListAndTheServer() throws Exception
	{
		// The first reminder's id is not kept; only the one that must survive is checked.
		route("深南大道", "1,2,3,4,5", "07:30", "09:00", "由东向西");
		int b = route("北环大道", "1,2,3,4,5", "17:00", "19:00", "由北向南");
		LinearLayout rows = open();
		assertTrue(Host.await(() -> rows.getChildCount() == 2, 10000));
		// The delete button acts at once on the id in its tag, with no confirmation step.
		rows.getChildAt(0).findViewById(R.id.del).performClick();
		assertTrue(Host.await(() -> rows.getChildCount() == 1, 10000));
		assertEquals("北环大道", road(rows, 0));
		synchronized (backend.store)
		{
			assertEquals(1, backend.store.routes.size());
			assertEquals(b, backend.store.routes.get(0).getInt("id"));
			backend.store.routes.clear(); // gone meanwhile: the server refuses, the row stays
		}
		rows.getChildAt(0).findViewById(R.id.del).performClick();
		// The server's refusal reaches the user as a toast, and the row count then proves the list
		// dropped nothing locally.
		assertTrue(Host.await(() -> "路线不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(1, rows.getChildCount());
	}

	@Test
	public void formRefusesAMissingRoadDirectionOrDayAndAWindowNotEndingAfterItStarts() throws Exception
	{
		open();
		click(R.id.btn_add);
		// With the form empty, the road is the first thing checked.
		click(R.id.btn_next);
		assertEquals("请选择路名", ShadowToast.getTextOfLatestToast());
		click(R.id.road_name_rl);
		assertTrue(Host.await(() -> Host.texts(Host.top()).contains("滨海大道"), 10000));
		click("滨海大道");
		click(R.id.road_name_rl);
		Host.top().onBackPressed(); // back from the picker keeps the road
		Host.pump(0);
		assertEquals("滨海大道", ((TextView) view(R.id.road_name_tv)).getText().toString());
		click(R.id.btn_next);
		// With a road set, the direction is checked next.
		assertEquals("请选择提醒方向", ShadowToast.getTextOfLatestToast());
		click(R.id.direction_btn_east);
		// The weekday dialog opens with Monday to Friday ticked, so these five taps clear them all
		// and leave no day, which trips the day check.
		click(R.id.week_of_day_checkboxs);
		for (String day : new String[] { "周一", "周二", "周三", "周四", "周五" })
			click(day);
		click("确定");
		click(R.id.btn_next);
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		click(R.id.week_of_day_checkboxs);
		// Sunday alone is enough to pass the day check.
		click("周日");
		click("确定");
		// An end of 07:00 is not after the start, so the save stops at the window check with the
		// toast below.
		time(R.id.dir_time_east_e, 7, 0);
		click(R.id.btn_next);
		assertEquals("开始时间不能大于等于结束时间", ShadowToast.getTextOfLatestToast());
		// Even a second later the form is still on top, so a refused save never returns to the
		// list.
		Host.pump(1000);
		assertTrue(Host.top() instanceof SetRoadcondition);
		synchronized (backend.store)
		{
			// None of the refused attempts reached the server.
			assertTrue(backend.store.routes.isEmpty());
		}
	}

	@Test
	public void roadPickerListsTheRoadsOfTheFixesCityOrSaysItIsNotSupported() throws Exception
	{
		// This property sets the city the location fix reports, so the picker should offer that
		// city's roads.
		System.setProperty("amap.location.city", "广州市");
		ReflectionHelpers.setStaticField(ZCCityCodeDBOper.class, "dbOper", null); // the app starts anew
		synchronized (backend.store)
		{ // the server's city list has an entry without its name
			// Inserting at index 0 puts the entry without a name first, ahead of every city the
			// app can resolve.
			backend.store.trafficCities.add(0, new JSONObject().put("cityCode", "540100").put("res_belong", "zhangcheng"));
		}
		try
		{
			open();
			click(R.id.btn_add);
			click(R.id.road_name_rl);
			// The picker shows the fix city's roads and none of the default city's.
			assertTrue(Host.await(() -> Host.texts(Host.top()).contains("天河路"), 10000));
			assertFalse(Host.texts(Host.top()).contains("深南大道"));
			Host.pump(500);
			Host.top().onBackPressed(); // the city list refused: the cities the app had stay
			Host.pump(0);
			click(R.id.road_name_rl);
			assertTrue(Host.await(() -> Host.texts(Host.top()).contains("天河路"), 10000));
			click("天河路");
			assertEquals("天河路", ((TextView) view(R.id.road_name_tv)).getText().toString());
			// Restarting location with true makes the app take the new city right away.
			System.setProperty("amap.location.city", "拉萨市");
			((com.gardavel.phone.app.App) Host.app()).startLocation(true);
			Host.pump(500);
			click(R.id.road_name_rl);
			// For a city it cannot resolve, the picker shows this message instead of a list.
			assertEquals("当前城市暂不支持路况定制", ((TextView) view(R.id.no_msg)).getText().toString());
		} finally
		{
			// Runs even when an assertion fails, so later tests start from the default city and a
			// fresh city database helper.
			System.clearProperty("amap.location.city");
			ReflectionHelpers.setStaticField(ZCCityCodeDBOper.class, "dbOper", null);
		}
	}

	/** The logged-in seed user's home screen, then the 定制路况 tile; returns the list of rows. */
	private static LinearLayout open()
	{
		// If the home screen is already on top, home() is skipped, which lets a test leave the
		// list and reopen it without starting over.
		if (!(Host.top() instanceof MainActivity))
			home();
		click(R.id.roadcondition);
		assertTrue(Host.top() instanceof CategoryActivity);
		// The returned layout holds one child per reminder, in the server's order.
		return (LinearLayout) view(R.id.root_layout);
	}

	/** A reminder of the seed user on their HUD in 深圳 with one direction; returns its id. */
	private static int route(String road, String weeks, String start, String end, String direction) throws Exception
	{
		synchronized (backend.store)
		{
			// Ids come from the same counter the store uses for the app's saves, so seeded and
			// saved routes never share an id.
			int id = backend.store.nextId();
			JSONObject detail = new JSONObject().put("startTime", start).put("endTime", end).put("directionText", direction);
			// Every seeded route belongs to user 1001 and this SN and has exactly one direction
			// window.
			backend.store.routes.add(new JSONObject().put("id", id).put("userId", 1001).put("sn", SN)
					.put("roadId", "4403").put("address", road).put("weeks", weeks).put("cityName", "深圳市")
					.put("cityId", "440300").put("customRouteDetailList", new JSONArray().put(detail)));
			return id;
		}
	}

	private static JSONObject setting() throws Exception
	{
		synchronized (backend.store)
		{
			// Returns a fresh parse of the stored text, so changes to it reach the store only when
			// they are written back, as the first test does.
			return new JSONObject(backend.store.settings.get(SN).getString("value"));
		}
	}

	/**
	 * Returns -1 when the record or the key is missing or unreadable, which Host.await treats as
	 * not yet done.
	 */
	private static int setting(String key)
	{
		try
		{
			return setting().getInt(key);
		} catch (Exception e)
		{ // not queried yet
			return -1;
		}
	}

	private static String road(LinearLayout rows, int row)
	{
		// Reads the road name the row shows.
		return ((TextView) rows.getChildAt(row).findViewById(R.id.road_tv)).getText().toString();
	}

	/** Opens the reminder of that row in the form. */
	private static void edit(LinearLayout rows, int row)
	{
		// The click opens the form on the next looper pass, which the pump drains.
		rows.getChildAt(row).performClick();
		Host.pump(0);
		assertTrue(Host.top() instanceof SetRoadcondition);
	}

	/** Saves the form and waits for the list. */
	private static void save(LinearLayout rows)
	{
		click(R.id.btn_next);
		// Saving goes to the server first, so the test waits until the list screen is back on top.
		assertTrue(Host.await(() -> Host.top() instanceof CategoryActivity, 10000));
	}

	/** Sets the time of that field through its dialog. */
	private static void time(int field, int hour, int minute)
	{
		// Tapping a time field opens a dialog with hour and minute pickers, and true_but confirms
		// the chosen values.
		click(field);
		((NumberPicker) view(R.id.hour_picker_p)).setValue(hour);
		((NumberPicker) view(R.id.minute_picker_p)).setValue(minute);
		click(R.id.true_but);
	}
}
