/*
 * Tests the home screen's account side: logging out, the forced-offline dialog, a download event
 * after the data-center service restarts, and where each tile and menu entry leads for a bound, an
 * unbound and a logged-out user. opens clicks a view and reads the next started intent from the
 * shadow application, so the target screen is checked by its short class name without opening it.
 * PhoneTest's home logs a user in first; the logged-out test launches MainActivity directly
 * instead.
 */
package com.gardavel.phone.home;

import static com.gardavel.host.PhoneTest.click;
import static com.gardavel.host.PhoneTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;
import com.gardavel.multidownload.event.EventBus;
import com.gardavel.phone.LoginActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.account.AccountActivity;
import com.gardavel.phone.app.App;
import com.gardavel.phone.service.DataCenterService;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.TagDefine;
import com.gardavel.stub.backend.Operations;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Logging out, being forced offline, and the tiles and side menu of the home screen. */
public class MainActivityTest extends PhoneTest
{
	@Test
	public void logoutIsAnsweredAndForgetsThePassword()
	{
		home();
		click(R.id.account);
		assertTrue(Host.top() instanceof AccountActivity);
		// System.out is swapped for a buffer so the "loginOut successful" line can be waited for;
		// the original stream is restored in finally even when the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try
		{
			click(R.id.logout);
			assertTrue("logout not answered", Host.await(() -> log.toString().contains("loginOut successful"), 10000));
		} finally
		{
			System.setOut(out);
		}
		assertTrue(Host.top() instanceof LoginActivity);
		// After logout the saved password must be an empty string and auto-login off; the
		// defaults, null and true, make a missing key fail both checks.
		assertEquals("", ConfigurationData.readSpDataString(Host.app(), TagDefine.CONFIG_PASSWORD, null));
		assertFalse(ConfigurationData.readSpDataBoolean(Host.app(), TagDefine.IFAUTOLOGIN, true));
		assertNull(App.mApplication.getUserInfo());
	}

	@Test
	public void forcedOfflineDialogLeadsToLoginAgain() throws Exception
	{
		home();
		// The backend forces user 1001 offline; the app must show a dialog whose negative button
		// leads to the login screen.
		Operations.forceOffline(backend, 1001);
		assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.negativeButton).performClick();
		Host.pump(0);
		assertTrue(Host.top() instanceof LoginActivity);
		// Only the password is typed; the account field is expected to be filled already.
		type(R.id.password, PASSWORD);
		click(R.id.btn_login);
		assertTrue(Host.await(() -> Host.top() instanceof MainActivity && App.mApplication.getUserInfo() != null, 10000));
	}

	@Test
	public void downloadEventReachesItsCallbackOnceAfterLoggingOutAndIn()
	{
		App app = (App) Host.app();
		app.startDataCenterService();
		Host.pump(0);
		// Start, stop and start again, each followed by pump(0), as logging out and in does; a
		// callback registered afterwards must still get a posted event exactly once.
		app.stopDataCenterService(); // as logging out does, then logging in again
		Host.pump(0);
		app.startDataCenterService();
		Host.pump(0);
		List<FileResultEntity> events = new ArrayList<>();
		DataCenterService.registerDownloadCallback(new IDownloadCallback.Stub()
		{
			@Override
			public void downloadCallBck(FileResultEntity e)
			{
				events.add(e);
			}
		});
		// One loading event at 50 is posted on the default EventBus; after 100 ms the callback
		// must have seen exactly one.
		EventBus.getDefault().post(new FileResultEntity("http://127.0.0.1/a.zip", FileResultEntity.STATUS_LOADING, 50, "a.zip"));
		Host.pump(100);
		assertEquals(1, events.size());
	}

	/** Clicks the view in the home screen and returns the screen it starts (not opened). */
	private static String opens(MainActivity home, int id)
	{
		home.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call sees only what this
		// click started; if the click started nothing it returns null and the next line throws.
		Intent started = shadowOf(Host.app()).getNextStartedActivity();
		return started.getComponent().getShortClassName();
	}

	@Test
	public void tilesAndMenuOpenTheirScreensWhenBound()
	{
		MainActivity home = home();
		assertEquals(".navi.NaviActivity", opens(home, R.id.naviorder));
		assertEquals(".home.CategoryActivity", opens(home, R.id.roadcondition));
		assertEquals(".musicshare.MusicFragmentActivity", opens(home, R.id.music));
		assertEquals(".home.WarningRecordActivity", opens(home, R.id.hudyy));
		// the phone is on the HUD's Wi-Fi (PhoneTest): the recorder screen itself
		assertEquals(".dvr.DVRMainActivity", opens(home, R.id.bbs));
		assertEquals(".home.CarFragment", opens(home, R.id.mycar));
		assertEquals(".set.SettingsActivity", opens(home, R.id.btn_set));
		assertEquals(".account.AccountActivity", opens(home, R.id.account));
		assertEquals(".navi.UsedAddress", opens(home, R.id.used_address));
		assertEquals(".BlogActivity", opens(home, R.id.my_blog));
		assertEquals(".AboutActivity", opens(home, R.id.about_ours));
	}

	@Test
	public void unboundUserIsAskedToBindAHud()
	{
		MainActivity home = home("13800000003");
		// A user without a HUD has btn_set hidden, and the trip entries lead to
		// BindHudTripActivity instead of their screens.
		assertEquals(View.GONE, home.findViewById(R.id.btn_set).getVisibility());
		assertEquals(".binding.BindHudTripActivity", opens(home, R.id.naviorder));
		assertEquals(".binding.BindHudTripActivity", opens(home, R.id.used_address));
		assertEquals(".binding.BindHudStepActivity", opens(home, R.id.btn_home_link));
	}

	@Test
	public void loggedOutTilesAndMenuAskForLogin()
	{
		// Launched with nobody logged in, the guarded entries lead to LoginActivity.
		MainActivity home = Host.launch(MainActivity.class);
		assertEquals(".LoginActivity", opens(home, R.id.naviorder));
		assertEquals(".LoginActivity", opens(home, R.id.mycar));
		assertEquals(".LoginActivity", opens(home, R.id.account));
		assertEquals(".LoginActivity", opens(home, R.id.my_blog));
		assertEquals(".LoginActivity", opens(home, R.id.btn_home_link));
		// music needs no login
		assertEquals(".musicshare.MusicFragmentActivity", opens(home, R.id.music));
	}
}
