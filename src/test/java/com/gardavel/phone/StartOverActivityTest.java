/*
 * Checks where StartOverActivity leads. A saved account logs in again on the home screen, and a
 * first run shows the three-page guide and then the logged-out home. A later launch skips the
 * guide and reaches home after a delay, and leaving the start screen early stops that delayed home
 * screen.
 */
package com.gardavel.phone;

import static com.gardavel.host.PhoneTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.app.App;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.TagDefine;

import org.junit.Test;

/** Starting with a saved account, and the first-run guide: the launcher and the splash. */
public class StartOverActivityTest extends PhoneTest
{
	@Test
	public void savedAccountLogsInAgainAndHomeShowsTheUser()
	{
		MainActivity home = home();
		assertEquals(1001, App.mApplication.getUserInfo().userInfo.userid);
		assertEquals("测试车主", ((TextView) home.findViewById(R.id.nickname)).getText().toString());
		// the seed user's HUD is bound: the home screen offers its settings
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_set).getVisibility());
	}

	@Test
	public void firstRunShowsTheGuideOverTheLoggedOutHomeOnce()
	{
		Host.launch(StartOverActivity.class);
		assertTrue(Host.await(() -> Host.top() instanceof GuidActivity, 10000));
		ViewPager pager = (ViewPager) Host.top().findViewById(R.id.pager);
		// The guide has three pages; its enter button is pressed on the last one, index 2.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		Host.pump(0);
		click(R.id.btn_in);
		assertTrue(Host.top() instanceof MainActivity);
		assertEquals(StartOverActivity.FLAG_UN_LOGIN, App.mApplication.getLoginStatus());
		assertNull(App.mApplication.getUserInfo());

		// The guide is now marked as shown, so this launch reaches home within 3.5 s without it.
		Host.launch(StartOverActivity.class);
		Host.pump(3500);
		assertTrue(Host.top() instanceof MainActivity);
	}

	@Test
	public void leavingTheStartScreenOpensNothingLater()
	{
		// Marks the guide as shown so the launch goes straight to the delayed home screen.
		ConfigurationData.saveSpDataBoolean(Host.app(), TagDefine.IFSHOWGUID, false);
		Host.launch(StartOverActivity.class);
		Host.pump(500); // the service has started: the home screen is due 3 s later
		Host.top().onBackPressed();
		Host.pump(3500);
		// Nothing is on top: the home screen due after the delay did not open once the start
		// screen was backed out of.
		assertNull(Host.top());
	}
}
