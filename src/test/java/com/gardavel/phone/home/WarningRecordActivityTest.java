/*
 * Pushes warnings through backend Operations and follows them into the app's warning provider, the
 * system notification and WarningRecordActivity's list. stored() reads the provider directly, so a
 * test can wait for storage apart from any screen. row() polls the shown ListView until one of its
 * children holds the text, since rows are bound after the data arrives. A second test shows which
 * pushes are dropped and which stored types post no notification.
 */
package com.gardavel.phone.home;

import static com.gardavel.host.PhoneTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.R;
import com.gardavel.phone.database.WarningProviderUtils;
import com.gardavel.phone.netcenter.entry.WarningInfo;
import com.gardavel.stub.backend.Operations;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/** Warnings pushed by the server, stored, listed, notified and given their photo. */
public class WarningRecordActivityTest extends PhoneTest
{
	/**
	 * Robolectric's shadow of the notification manager, used to count and fetch what the app has
	 * posted.
	 */
	private static ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Reads every stored warning through the app's provider helper.
	 */
	private static List<WarningInfo> stored()
	{
		return WarningProviderUtils.warningInfoQuery(Host.app());
	}

	/** The row of the shown list holding the text (waited for). */
	public static View row(int listId, String text)
	{
		// A one-element array lets the polling lambda hand the found row out.
		View[] found = new View[1];
		assertTrue("no row " + text, Host.await(() -> {
			ListView list = (ListView) view(listId);
			// Only children that are laid out are searched, so the text has to be on a visible
			// row.
			for (int i = 0; i < list.getChildCount() && found[0] == null; i++)
				if (Host.texts(list.getChildAt(i)).contains(text))
					found[0] = list.getChildAt(i);
			return found[0] != null;
		}, 10000));
		return found[0];
	}

	@Test
	public void vibrationWarningNotifiesOpensTheRecordsAndShowsItsPhoto() throws Exception
	{
		home();
		// A vibration warning of type 101005 for user 1001; the returned dataId is used later to
		// attach a photo to this same warning.
		String dataId = Operations.warn(backend, 1001, "101005", "您的爱车发生震动报警");
		assertTrue("no notification", Host.await(() -> notifications().size() == 1, 10000));
		Notification notification = notifications().getAllNotifications().get(0);
		// Sending the content intent stands for the user tapping the notification.
		notification.contentIntent.send();
		Host.pump(0);
		assertTrue(Host.top() instanceof WarningRecordActivity);
		// the category name of the pushed type, and the notification is gone once the screen shows
		View row = row(R.id.warning_record_listView, "震动报警");
		assertTrue(Host.texts(row).contains("您的爱车发生震动报警"));
		// The notification is cancelled once the records screen shows.
		assertEquals(0, notifications().size());

		Operations.warnPhoto(backend, 1001, dataId);
		// The photo push sets picUrl on the stored warning, and the test waits for that before
		// reopening the screen.
		assertTrue("photo not stored", Host.await(() -> stored().get(0).picUrl != null, 10000));
		Host.top().finish();
		Host.pump(0);
		// the closed screen no longer receives the warnings' broadcasts
		assertTrue(shadowOf(Host.app()).getReceiversForIntent(new Intent(WarningRecordActivity.UPDATE_MSG)).isEmpty());
		// The hudyy tile on the home screen opens the records without going through a
		// notification.
		click(R.id.hudyy);
		View reopened = row(R.id.warning_record_listView, "震动报警");
		View load = reopened.findViewById(R.id.loadimg_btn);
		// The load button appears for a warning that has a photo; clicking it must show the image
		// and hide its progress bar.
		assertTrue(Host.await(() -> load.isShown(), 5000));
		load.performClick();
		assertTrue("photo not shown", Host.await(() -> reopened.findViewById(R.id.warning_img).isShown()
				&& reopened.findViewById(R.id.warning_img_progressbar).getVisibility() == View.GONE, 10000));
	}

	@Test
	public void malformedPushIsDroppedAndOtherTypesDoNotNotify() throws Exception
	{
		home();
		// A push carrying only t and c, without time or position, is dropped: only the door
		// warning sent next is stored.
		backend.push(1001, 2, "{\"t\":\"101005\",\"c\":\"没有时间和位置\"}");
		Operations.warn(backend, 1001, "101001", "您的爱车车门被打开");
		assertTrue(Host.await(() -> stored().size() == 1, 10000));
		assertEquals("101001", stored().get(0).type);
		Host.pump(300);
		// The door warning is stored but, even after 300 ms, posts no notification.
		assertEquals(0, notifications().size());
		click(R.id.hudyy);
		View row = row(R.id.warning_record_listView, "车门打开");
		// Without a photo the row's load button stays hidden.
		assertEquals(View.GONE, row.findViewById(R.id.loadimg_btn).getVisibility());
	}
}
