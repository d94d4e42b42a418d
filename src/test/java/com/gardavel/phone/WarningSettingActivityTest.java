/*
 * Tests the HUD's anti-theft arming periods against the backend's startWarns list: adding,
 * switching off and on, retiming, deleting and refusing periods. The helpers read that list under
 * the store's lock, because the backend changes it from its own threads. rows() is the layout the
 * settings screen fills with one child per period. The main test's steps depend on each other:
 * later checks index periods 0 and 1 made earlier, so reordering steps breaks those indexes.
 */
package com.gardavel.phone;

import static com.gardavel.host.PhoneTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.widget.ChooseTimeForHourAndMinDialog;
import com.gardavel.phone.widget.SwitchButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The anti-theft arming periods of the HUD. */
public class WarningSettingActivityTest extends PhoneTest
{
	/** Picks the time in the dialog the field opens. */
	private static void time(int field, int hour, int minute)
	{
		click(field);
		// The field's click opens this dialog; ShadowDialog returns the latest dialog, and the
		// cast fails if it is of another type. The hour and minute count only once its confirm
		// button is clicked.
		ChooseTimeForHourAndMinDialog dialog = (ChooseTimeForHourAndMinDialog) ShadowDialog.getLatestDialog();
		dialog.setCurrentHourP(hour);
		dialog.setCurrentMinuteP(minute);
		dialog.findViewById(R.id.true_but).performClick();
		Host.pump(0);
	}

	/**
	 * Reads the i-th period under the store's lock; an index past the end throws.
	 */
	private static JSONObject period(int i)
	{
		synchronized (backend.store)
		{
			return backend.store.startWarns.get(i);
		}
	}

	/**
	 * Returns at once, so callers wrap it in Host.await while the count is changing.
	 */
	private static boolean periods(int n)
	{
		synchronized (backend.store)
		{
			return backend.store.startWarns.size() == n;
		}
	}

	private static LinearLayout rows()
	{
		return (LinearLayout) view(R.id.warning_root_time_record_layout);
	}

	@Test
	public void periodsAreAddedSwitchedRetimedAndDeleted() throws Exception
	{
		home();
		click(R.id.hudyy);
		click(R.id.btn_right);
		assertTrue(Host.top() instanceof WarningSettingActivity);
		click(R.id.warning_btn_add);
		click(R.id.sunday);
		time(R.id.warning_time_set_from, 22, 30);
		click(R.id.warning_time_set_ok);
		assertTrue(Host.await(() -> Host.top() instanceof WarningSettingActivity && rows().getChildCount() == 1, 10000));
		click(R.id.warning_btn_add);
		click(R.id.warning_time_set_ok);
		assertTrue(Host.await(() -> Host.top() instanceof WarningSettingActivity && rows().getChildCount() == 2, 10000));
		// A new period starts as Monday to Friday, 07:00 to 09:00, with one digit per day starting
		// at Sunday. The first period, with Sunday clicked and a 22:30 start, becomes 1111110; the
		// untouched second stays 0111110 from 07:00.
		assertEquals("1111110", period(0).getString("weekParam"));
		assertEquals("22:30", period(0).getString("beginTime"));
		assertEquals("09:00", period(0).getString("endTime"));
		assertEquals("0111110", period(1).getString("weekParam"));
		assertEquals("07:00", period(1).getString("beginTime"));

		SwitchButton armed = (SwitchButton) view(R.id.startwarn_switch);
		assertTrue(armed.isChecked());
		armed.performClick();
		// Switching off sets status 1 on every period and hides the rows; switching on sets status
		// 0 and shows them again.
		assertTrue(Host.await(() -> period(0).optInt("status") == 1 && period(1).optInt("status") == 1
				&& rows().getVisibility() == View.GONE, 10000));
		armed.performClick();
		assertTrue(Host.await(() -> period(0).optInt("status") == 0 && rows().isShown(), 10000));

		// a period's times are set again in StartWarnSetTimesActivity
		rows().getChildAt(0).findViewById(R.id.warning_time_set_layout).performClick();
		Host.pump(0);
		assertTrue(Host.top() instanceof StartWarnSetTimesActivity);
		time(R.id.start_time, 6, 0);
		click(R.id.btn_back);
		assertTrue(Host.await(() -> "06:00".equals(period(0).optString("beginTime"))
				&& Host.texts(rows().getChildAt(0)).contains("06:00"), 10000));
		Host.pump(500); // the list of onResume and the one after the update have both come
		// Retiming changes only the time: the days stay Sunday plus the weekdays.
		assertEquals("1111110", period(0).getString("weekParam"));

		String deleted = period(1).getString("id");
		rows().getChildAt(1).findViewById(R.id.warning_time_del).performClick();
		assertTrue(Host.await(() -> periods(1) && rows().getChildCount() == 1, 10000));
		// The remaining period's id differs from the deleted one, so it was the second period that
		// went.
		assertFalse(deleted.equals(period(0).getString("id")));

		// a list the app cannot read unchecks the switch but leaves the arming on the server
		synchronized (backend.store)
		{
			// Removed under the lock, so the next list the app fetches lacks this field.
			period(0).remove("beginDateStr");
		}
		click(R.id.warning_btn_add);
		// Opening and closing the add screen sends the settings screen back through onResume,
		// which fetches the list again.
		Host.top().finish();
		assertTrue(Host.await(() -> !armed.isChecked(), 10000));
		Host.pump(500);
		// Even after the switch is unchecked, the server's period keeps status 0, armed.
		assertEquals(0, period(0).getInt("status"));
	}

	@Test
	public void periodOpenedToChangeShowsItsDaysAndIsUpdated()
	{
		home();
		Host.launch(WarningTimeSetActivity.class);
		click(R.id.sunday);
		click(R.id.warning_time_set_ok);
		assertTrue(Host.await(() -> periods(1), 10000));
		// a weekend-only period opened to change
		Host.launch(WarningTimeSetActivity.class, new Intent(Host.app(), WarningTimeSetActivity.class).addFlags(1)
				.putExtra("_id", period(0).optString("id")).putExtra("_days", "0,6"));
		click(R.id.warning_time_set_ok);
		assertTrue(Host.await(() -> "1000001".equals(period(0).optString("weekParam")), 10000));
		// The count stays at one, so the period was updated, not added.
		assertTrue(periods(1));
	}

	@Test
	public void periodWithoutWeekdayOrWithoutTimeSpanIsRefused()
	{
		home();
		Host.launch(WarningTimeSetActivity.class);
		// The five clicks turn off the default weekdays, leaving no day, so confirming is refused.
		for (int day : new int[] { R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday })
			click(day);
		click(R.id.warning_time_set_ok);
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		click(R.id.monday);
		// With Monday back on, a 09:00 start equals the default 09:00 end, the second refusal.
		time(R.id.warning_time_set_from, 9, 0);
		click(R.id.warning_time_set_ok);
		assertEquals("开始时间和结束时间不能一样", ShadowToast.getTextOfLatestToast());
		Host.pump(500);
		// Neither refusal reached the server.
		assertTrue(periods(0));

		Host.launch(StartWarnSetTimesActivity.class, new Intent(Host.app(), StartWarnSetTimesActivity.class)
				.putExtra("beginTime", "22:00").putExtra("endTime", "06:00"));
		click(R.id.btn_back);
		assertEquals("开始时间不能大于等于结束时间哦", ShadowToast.getTextOfLatestToast());
		assertFalse(Host.top().isFinishing());
	}
}
