/*
 * Walks the registration form, which takes a HUD serial, a phone number, an SMS code, a car type
 * and a plate together. It checks that submitting the form creates the account, links the device
 * to it on the backend and logs the app in. The car type is chosen through two list screens and a
 * model choice that return to the form; the plate's province comes from a picker. A second test
 * shows that a missing car type is named in a toast and no user is created.
 */
package com.gardavel.phone;

import static com.gardavel.host.PhoneTest.click;
import static com.gardavel.host.PhoneTest.type;
import static com.gardavel.host.PhoneTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.app.App;
import com.gardavel.phone.home.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registering and linking a HUD in one form, then the automatic login. */
public class RegisterActivityTest extends PhoneTest
{
	private static final String SN = "GDVH201500000002";
	private static final String MOBILE = "13800000009";

	private static String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void registerLinksTheHudAndLogsInAfterTheCountdown() throws Exception
	{
		Host.launch(LoginActivity.class);
		click(R.id.btn_register);
		assertTrue(Host.top() instanceof RegisterActivity);
		click(R.id.get_verify_code); // no number yet: named, and nothing sent
		Host.pump(1000);
		assertEquals(Host.app().getString(R.string.terminal_bind_mobile), ShadowToast.getTextOfLatestToast());
		type(R.id.device_sn, SN);
		type(R.id.phone_number, MOBILE);
		click(R.id.get_verify_code);
		// The backend keeps each code it sends by phone number, so typing the stored code always
		// matches.
		assertTrue(Host.await(() -> backend.store.smsCodes.containsKey(MOBILE), 10000));
		type(R.id.phone_check_code, backend.store.smsCodes.get(MOBILE));

		click(R.id.car_type_layout);
		assertTrue(Host.await(() -> Host.top() instanceof CarInfoListActivity, 5000));
		Host.pump(1000);
		click("大众");
		assertTrue(Host.await(() -> Host.top() instanceof CarTypeListActivity, 5000));
		Host.pump(1000);
		click("朗逸");
		Host.pump(1000);
		click("1.6L 自动舒适版");
		assertTrue(Host.await(() -> Host.top() instanceof RegisterActivity, 5000));
		// Brand, series and model are joined without separators: 大众 + 朗逸 + 1.6L 自动舒适版.
		assertEquals("大众朗逸1.6L 自动舒适版", text(R.id.car_type_txt));

		click(R.id.provincial_tv);
		click("粤");
		click("B");
		// The province and letter picked fill the field as 粤B, and the number typed next completes
		// the plate 粤B12345 seen on the server.
		assertEquals("粤B", text(R.id.provincial_tv));
		type(R.id.car_number, "12345");

		click(R.id.btn_register);
		// Success is only the logged-in home screen; the user id it holds is then matched with the
		// device record.
		assertTrue(Host.await(() -> Host.top() instanceof MainActivity && App.mApplication.getLoginStatus() == 1, 20000));
		int id = App.mApplication.getUserInfo().userInfo.userid;
		assertEquals(SN, App.mApplication.getUserInfo().sn);
		JSONObject hud = null;
		// The devices list is scanned under the store's lock. The last record with this serial
		// wins, and if none matches hud stays null and the next check throws.
		synchronized (backend.store)
		{
			for (JSONObject device : backend.store.devices)
				if (SN.equals(device.getString("gsmsn")))
					hud = device;
		}
		assertEquals(id, hud.getInt("userId"));
		assertEquals("粤B12345", hud.getString("carNo"));
		// The chosen model reaches the server as car type id 102.
		assertEquals("102", hud.getString("carTypeId"));
		assertNotEquals("888888", backend.store.findUser(MOBILE).password); // each account its own password
	}

	@Test
	public void missingFieldIsNamedAndNothingIsSent()
	{
		Host.launch(RegisterActivity.class);
		type(R.id.device_sn, SN);
		type(R.id.phone_number, MOBILE);
		type(R.id.phone_check_code, "1234");
		click(R.id.btn_register);
		assertEquals(Host.app().getString(R.string.terminal_bind_car_type), ShadowToast.getTextOfLatestToast());
		// Gives any request the click might have queued time to reach the backend before checking
		// that no user exists.
		Host.pump(500);
		assertNull(backend.store.findUser(MOBILE));
	}
}
