/*
 * Drives the about screen from a logged-in home screen. It waits for the update info that the home
 * screen's check stores on the App. It then confirms that the about screen flags that update, that
 * clearing the info makes the check button report no update, and that restoring it lets the update
 * dialog start a download. The App's update info is shared state that the test takes away and puts
 * back, so the two check clicks must come in this order.
 */
package com.gardavel.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.app.App;
import com.gardavel.phone.netcenter.entry.PackUpdateInfo;
import com.gardavel.phone.tools.PathUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** About from the side menu, and the app update MainActivity's check found. */
public class AboutActivityTest extends PhoneTest
{
	@Test
	public void updateKnownToAppIsDownloadedAndReportedByTheHomeScreen()
	{
		home();
		App app = (App) Host.app();
		// Everything below needs this info: the NEW marker and the later restore both use what the
		// home screen fetched.
		assertTrue(Host.await(() -> app.getAppPackUpdateInfo() != null, 10000)); // the home screen's check
		click(R.id.about_ours);
		assertTrue(Host.top() instanceof AboutActivity);
		assertTrue(Host.texts(Host.top()).contains("当前版本：V1.0.0\n检查更新\nNEW\n"));

		PackUpdateInfo update = app.getAppPackUpdateInfo();
		// With no info held, the check button answers with a toast instead of the update dialog.
		app.setAppPackUpdateInfo(null);
		click(R.id.check_upd);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		app.setAppPackUpdateInfo(update);
		click(R.id.check_upd);
		click("立即更新");
		// MainActivity's download callback: the progress notification, then the package unpacked
		// and the notification taken away as the installer opens
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(Host.await(() -> notifications.size() == 1, 10000));
		File apk = new File(PathUtil.getExternCachePath("updatezip"), "phone_1.0.1.apk");
		// The file and the empty notification list are polled together, since the notification is
		// removed around the time the package appears.
		assertTrue(Host.await(() -> apk.exists() && notifications.size() == 0, 10000));
	}
}
