/*
 * Tests the car screen reached from the home tile: the marker at the last point of the car's
 * latest trip, the drive records of a day chosen in a date dialog with a record's track drawn as
 * one line, and the drive-record list that loads more rows as it is scrolled. Helpers read and add
 * trips in backend.store.drives for serial SN and build the expected lists, so assertions compare
 * the screen with what the store holds. MapProbe reads the markers and lines off the MapView.
 */
package com.gardavel.phone.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapProbe;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.R;
import com.gardavel.phone.navi.DriveRecordActivity;
import com.gardavel.phone.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The car screen's jobs, from the home tile, against the stand-in backend: the car's last
 * position, the drive records of a chosen day with a record's track, and the paged drive-record list.
 */
public class CarTest extends PhoneTest
{
	static final String SN = "GDVH201500000001";

	/** The car's last position; the records of the day chosen in the date dialog; one's track drawn. */
	@Test
	public void carPositionAndTheTrackOfAChosenDay() throws Exception
	{
		car();
		MapView map = (MapView) view(R.id.mapview);
		// The last point of the track of the trip with the latest endTime; lastTrip is called
		// twice and returns the same trip both times.
		JSONArray last = lastTrip().getJSONArray("track").getJSONArray(lastTrip().getJSONArray("track").length() - 1);
		assertTrue(Host.await(() -> MapProbe.markers(map).stream().anyMatch(m -> at(m, last)), 5000));
		click(R.id.track_btn);
		ListView records = (ListView) view(R.id.record_list);
		// Today's list must have as many rows as trips(today()) has entries.
		assertTrue(Host.await(() -> records.getAdapter().getCount() == trips(today()).size(), 5000));
		click(R.id.date_ll);
		Dialog dates = ShadowDialog.getLatestDialog();
		// One press on the day decrement moves the day picker; the three pickers are then read
		// back to build the day as yyyy-MM-dd.
		press(dates.findViewById(R.id.day_decrement));
		String day = String.format("%d-%02d-%02d", value(dates, R.id.year_picker), value(dates, R.id.month_picker),
				value(dates, R.id.day_picker));
		// A trip is added only when that day has none, so the list has a row to click.
		if (trips(day).isEmpty())
			addTrip(day, "07:00:00");
		dates.findViewById(R.id.true_but).performClick();
		assertTrue(Host.await(() -> records.getAdapter().getCount() == trips(day).size(), 5000));
		assertEquals(day, ((TextView) view(R.id.date_tv)).getText().toString());
		// Lets the list lay out its rows before the first one is clicked.
		Host.pump(300);
		records.performItemClick(records.getChildAt(0), 0, 0);
		assertTrue(Host.await(() -> MapProbe.lines(map).size() == 1, 5000));
		// The drawn line has one point per track point of the day's newest trip, which trips puts
		// first.
		assertEquals(trips(day).get(0).getJSONArray("track").length(), MapProbe.lines(map).get(0).getPoints().size());
	}

	/** The car screen's drive records: ten a page under the day's header, more at the end; the one picked is drawn. */
	@Test
	public void driveRecordsComeAPageAtATime() throws Exception
	{
		// Eleven extra trips today, one at minute 40 of hours 0 to 10; the test expects 10 rows at
		// first and 13 after the next page.
		for (int hour = 0; hour < 11; hour++)
			addTrip(today(), String.format("%02d:40:00", hour));
		car();
		click(R.id.btn_right);
		assertTrue(Host.await(() -> Host.top() instanceof DriveRecordActivity, 5000));
		ListView list = (ListView) view(R.id.record_list);
		assertTrue(Host.await(() -> list.getAdapter().getCount() == 10, 5000));
		// The first row's section header shows today as yyyy.MM.dd, two spaces, then the weekday
		// name.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd  EEEE").format(new Date()),
				((TextView) list.getChildAt(0).findViewById(R.id.section_text)).getText().toString());
		scrollToEnd(list);
		assertTrue(Host.await(() -> list.getAdapter().getCount() == 13, 5000));
		// A second scroll to the end must not load more rows: the count stays 13.
		scrollToEnd(list);
		assertEquals(13, list.getAdapter().getCount());
		// Position 12 is clicked and the drawn line is compared with the 13th entry of
		// trips(today()).
		list.performItemClick(null, 12, 0);
		assertTrue(Host.await(() -> Host.top() instanceof CarFragment, 5000));
		MapView map = (MapView) view(R.id.mapview);
		assertTrue(Host.await(() -> MapProbe.lines(map).size() == 1, 5000));
		assertEquals(trips(today()).get(12).getJSONArray("track").length(), MapProbe.lines(map).get(0).getPoints().size());
	}

	/** The home screen's car tile. */
	static void car()
	{
		home();
		click(R.id.mycar);
		assertTrue(Host.await(() -> Host.top() instanceof CarFragment, 5000));
		// An extra 500 ms pump after the car screen is on top.
		Host.pump(500);
	}

	static String today()
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The car's trips that started on the day, newest first. */
	static List<JSONObject> trips(String day)
	{
		List<JSONObject> trips = new ArrayList<JSONObject>();
		for (JSONObject drive : backend.store.drives)
			if (drive.optString("sn").equals(SN) && drive.optString("startTime").startsWith(day))
				trips.add(drive);
		// Sorted by startTime descending; same-day times compare correctly as strings because they
		// are fixed width, e.g. "07:40:00" comes before "06:40:00".
		trips.sort((a, b) -> b.optString("startTime").compareTo(a.optString("startTime")));
		return trips;
	}

	static JSONObject lastTrip() throws Exception
	{
		// Stays null when no drive has SN; otherwise keeps the drive whose endTime string is
		// greatest.
		JSONObject last = null;
		for (JSONObject drive : backend.store.drives)
			if (drive.getString("sn").equals(SN)
					&& (last == null || drive.getString("endTime").compareTo(last.getString("endTime")) > 0))
				last = drive;
		return last;
	}

	/** A 15-minute trip of the car on the day. */
	static void addTrip(String day, String start) throws Exception
	{
		// endTime keeps the hour and sets the minutes to 55, so a start of "07:40:00" ends at
		// "07:55:00"; each added trip has the same three-point track.
		backend.store.drives.add(new JSONObject().put("id", backend.store.nextId()).put("sn", SN)
				.put("startTime", day + " " + start).put("endTime", day + " " + start.substring(0, 3) + "55:00")
				.put("track", new JSONArray("[[22.5080, 113.9520], [22.5200, 113.9500], [22.5350, 113.9450]]")));
	}

	static boolean at(Marker m, JSONArray point)
	{
		// A marker matches when both its latitude and longitude are within 1e-6 of the point.
		return Math.abs(m.getPosition().latitude - point.optDouble(0)) < 1e-6
				&& Math.abs(m.getPosition().longitude - point.optDouble(1)) < 1e-6;
	}

	static int value(Dialog dialog, int id)
	{
		return ((NumberPicker) dialog.findViewById(id)).getValue();
	}

	/** A finger pressing and lifting on the view. */
	static void press(View v)
	{
		long t = SystemClock.uptimeMillis();
		// Down and up at (1, 1) in the view, 100 ms apart: a single tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The list moved to its last row, then a slow drag that stops there. */
	static void scrollToEnd(ListView list)
	{
		// setSelection jumps to the last row, then a 40 px upward drag released 600 ms after it
		// starts makes a slow drag at the end of the list rather than a fling.
		list.setSelection(list.getAdapter().getCount() - 1);
		Host.pump(300);
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 40, 0));
		Host.pump(300);
	}
}
