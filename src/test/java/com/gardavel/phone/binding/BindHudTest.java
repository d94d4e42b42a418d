/*
 * Tests binding a HUD by its serial number from the home screen, logged in and logged out, and a
 * WeChat user joining the app account that already owns a HUD. Every test runs with wechat.code
 * set by the @Before method and cleared by @After; tests that need another WeChat answer overwrite
 * and clear it themselves. Helpers walk the shared first steps of the bind screen, read the SMS
 * code from backend.store.smsCodes, look a device up by serial, and wait for the home screen that
 * shows the settings button once a HUD is linked. Results are checked both in the app's user info
 * and in backend.store.
 */
package com.gardavel.phone.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.R;
import com.gardavel.phone.StartOverActivity;
import com.gardavel.phone.app.App;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.TagDefine;
import com.gardavel.stub.backend.Store;
import com.google.zxing.client.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Binding a HUD, and joining a WeChat user to the app account that has one. */
public class BindHudTest extends PhoneTest
{
	/**
	 * A serial the tests expect to have no userId when each test starts; several tests bind it.
	 */
	static final String FREE_SN = "GDVH201500000002";

	@Before
	public void wechatOfNobody()
	{
		System.setProperty("wechat.code", "wxcode-stub-0002"); // WeChat answers for an account linked to nobody
	}

	@After
	public void wechatDefault()
	{
		System.clearProperty("wechat.code");
	}

	static boolean toast(String text)
	{
		// True once the latest toast equals text within 10000 ms; an earlier toast with the same
		// text also passes.
		return Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** The bind flow up to the code: agreement, SN, phone, its SMS code (sent and returned). */
	static String toCode(String sn, String phone)
	{
		// Accepts the agreement and types the serial instead of scanning; the phone is typed only
		// after the second-step layout shows, because that field lives in it.
		click(R.id.btn_accept);
		type(R.id.ed_qr_scan, sn);
		click(R.id.btn_bind_hud_next);
		assertTrue(Host.await(() -> view(R.id.bind_hud_step2_layout).isShown(), 10000));
		type(R.id.txt_bind_hud_input_phone, phone);
		click(R.id.txt_bind_hud_phone_verify);
		assertTrue(toast("请求手机验证码成功"));
		// Read only after the success toast, when the store already has the code for that phone.
		return backend.store.smsCodes.get(phone);
	}

	static void typeCode(String code)
	{
		// Always fills four boxes, so code must have at least four characters or substring throws.
		int[] boxes = { R.id.bind_hud_verify_input1, R.id.bind_hud_verify_input2, R.id.bind_hud_verify_input3,
				R.id.bind_hud_verify_input4 };
		for (int i = 0; i < 4; i++)
			type(boxes[i], code.substring(i, i + 1));
	}

	static JSONObject device(String sn)
	{
		// Linear search on gsmsn; a serial missing from the store fails the test with the serial
		// as its message rather than returning null.
		for (JSONObject device : backend.store.devices)
			if (sn.equals(device.optString("gsmsn")))
				return device;
		throw new AssertionError(sn);
	}

	static boolean linkedHome()
	{
		// Linked means MainActivity on top with btn_set visible, which an unbound user's home
		// hides; 15000 ms allows for the bind and login round trips.
		return Host.await(() -> Host.top() instanceof MainActivity
				&& Host.top().findViewById(R.id.btn_set).getVisibility() == View.VISIBLE, 15000);
	}

	@Test
	public void loggedInUserBindsTheScannedHud()
	{
		home("13800000003"); // no HUD
		click(R.id.btn_home_link);
		assertTrue(Host.top() instanceof BindHudStepActivity);
		click(R.id.btn_accept);
		click(R.id.img_qr_scan); // the camera reads the HUD's code
		assertTrue(Host.top() instanceof CaptureActivity);
		// Reaches the EditText as child 0 of the first child of the capture screen's content view,
		// so this depends on that layout order.
		ViewGroup scanner = (ViewGroup) ((ViewGroup) Host.top().findViewById(android.R.id.content)).getChildAt(0);
		((EditText) scanner.getChildAt(0)).setText(FREE_SN);
		click("确定");
		// The confirmed serial must come back into ed_qr_scan on the bind screen.
		assertEquals(FREE_SN, ((EditText) view(R.id.ed_qr_scan)).getText().toString());
		click(R.id.btn_bind_hud_next);
		assertTrue(Host.await(() -> view(R.id.bind_hud_step2_layout).isShown(), 10000));
		type(R.id.txt_bind_hud_input_phone, "13800000003");
		click(R.id.txt_bind_hud_phone_verify);
		assertTrue(toast("请求手机验证码成功"));
		typeCode(backend.store.smsCodes.get("13800000003"));
		click(R.id.btn_bind_hud_next);
		// a password user first signs in with WeChat, then confirms
		assertTrue(Host.await(() -> Host.top() instanceof BindDeviceActivity && ConfigurationData
				.readSpDataInt(Host.app(), TagDefine.LOGIN_TYPE, 0) == TagDefine.LOGIN_TYPE_WX, 10000));
		click(R.id.btn_bind_device_ok);

		assertTrue(linkedHome());
		// Backend and app must agree: the device record's userId and the logged-in user's sn and
		// userid.
		assertEquals(1003, device(FREE_SN).optInt("userId"));
		assertEquals(FREE_SN, App.mApplication.getUserInfo().sn);
		assertEquals(1003, App.mApplication.getUserInfo().userInfo.userid);
	}

	@Test
	public void unknownSnWrongCodeAndBoundPhoneAreRefused()
	{
		home("13800000003");
		click(R.id.btn_home_link);
		click(R.id.btn_accept);
		// Eight characters is too short and is refused on the phone with the length-error string,
		// compared with the latest toast at once without waiting.
		type(R.id.ed_qr_scan, "GDVH2015");
		click(R.id.btn_bind_hud_next);
		assertEquals(Host.app().getString(R.string.bind_hud_scan_sn_length_error), ShadowToast.getTextOfLatestToast());
		// The right length but a serial the backend lacks gives the not-found toast, and the
		// second step stays hidden.
		type(R.id.ed_qr_scan, "GDVH201500000099");
		click(R.id.btn_bind_hud_next);
		assertTrue(toast("SN不存在"));
		assertFalse(view(R.id.bind_hud_step2_layout).isShown());

		type(R.id.ed_qr_scan, FREE_SN);
		click(R.id.btn_bind_hud_next);
		assertTrue(Host.await(() -> view(R.id.bind_hud_step2_layout).isShown(), 10000));
		type(R.id.txt_bind_hud_input_phone, "13800000001"); // this number's account has a HUD
		click(R.id.txt_bind_hud_phone_verify);
		assertTrue(toast("请求手机验证码成功"));
		String code = backend.store.smsCodes.get("13800000001");
		// A code that always differs from the real one: "4321" if the real code is "1234",
		// otherwise "1234".
		typeCode(code.equals("1234") ? "4321" : "1234");
		click(R.id.btn_bind_hud_next);
		assertTrue(toast("验证码错误"));
		typeCode(code);
		click(R.id.btn_bind_hud_next);
		// The correct code for a phone whose account already has a device is refused; the user
		// stays on the step screen and FREE_SN stays without userId.
		assertTrue(toast("该手机号已绑定设备"));
		assertTrue(Host.top() instanceof BindHudStepActivity);
		assertFalse(device(FREE_SN).has("userId"));
	}

	/** Logged out (the step screen outlives a logout): the phone's account is opened, bound, logged in. */
	@Test
	public void loggedOutPhoneGetsAnAccountBoundAndLoggedIn()
	{
		// With IFSHOWGUID saved false, launching StartOverActivity is expected to reach
		// MainActivity with nobody logged in.
		ConfigurationData.saveSpDataBoolean(Host.app(), TagDefine.IFSHOWGUID, false);
		Host.launch(StartOverActivity.class);
		assertTrue(Host.await(() -> Host.top() instanceof MainActivity, 10000));
		// The bind step screen is launched directly while logged out.
		Host.launch(BindHudStepActivity.class);
		typeCode(toCode(FREE_SN, "13800000009"));
		click(R.id.btn_bind_hud_next);
		// Logged out, a correct code leads to AccountManagerActivity to pick how to sign in.
		assertTrue(Host.await(() -> Host.top() instanceof AccountManagerActivity, 10000));
		System.setProperty("wechat.code", "wxcode-unknown"); // the server refuses this WeChat sign-in
		click(R.id.bind_manager_wechat_layout);
		assertTrue(Host.await(() -> Host.top() instanceof AccountManagerActivity, 5000));
		// After the refused WeChat sign-in the user is still on the same screen; the extra pump
		// gives any late answer time to arrive before the device is checked as still unbound.
		Host.pump(1000);
		assertFalse(device(FREE_SN).has("userId"));
		System.clearProperty("wechat.code");
		System.setProperty("sdk.settings", "/dev/null"); // WeChat gives no code: the user cancels its sign-in
		click(R.id.bind_manager_wechat_layout);
		System.clearProperty("sdk.settings");
		assertTrue(Host.await(() -> Host.top() instanceof AccountManagerActivity, 5000));
		click(R.id.bind_manager_phone_layout);
		// Waits until the first window holds the band_user_password view, the dialog confirmed
		// below.
		assertTrue(Host.await(() -> windows().get(0).findViewById(R.id.band_user_password) != null, 10000));
		click(R.id.positiveButton); // the password came by SMS; the app has it from the answer

		assertTrue(linkedHome());
		// The account for 13800000009 only exists after this flow, so its id is read from the
		// store rather than fixed.
		Store.User user = backend.store.findUser("13800000009");
		assertEquals(user.id, device(FREE_SN).optInt("userId"));
		assertEquals(user.id, App.mApplication.getUserInfo().userInfo.userid);
		assertEquals(FREE_SN, App.mApplication.getUserInfo().sn);
	}

	@Test
	public void loggedOutPhoneBindsThroughWechat()
	{
		ConfigurationData.saveSpDataBoolean(Host.app(), TagDefine.IFSHOWGUID, false);
		Host.launch(StartOverActivity.class);
		assertTrue(Host.await(() -> Host.top() instanceof MainActivity, 10000));
		Host.launch(BindHudStepActivity.class);
		typeCode(toCode(FREE_SN, "13800000003"));
		click(R.id.btn_bind_hud_next);
		assertTrue(Host.await(() -> Host.top() instanceof AccountManagerActivity, 10000));
		click(R.id.bind_manager_wechat_layout); // WeChat signs in, then the HUD is bound to that user

		// (the home screen takes a second login answer within 250 ms as the same one, as here)
		assertTrue(Host.await(() -> Host.top() instanceof MainActivity && App.mApplication.getUserInfo() != null
				&& FREE_SN.equals(App.mApplication.getUserInfo().sn), 15000));
		// The WeChat sign-in must end as user 1003, who then owns FREE_SN in the store.
		assertEquals(1003, App.mApplication.getUserInfo().userInfo.userid);
		assertEquals(1003, device(FREE_SN).optInt("userId"));
	}

	/** A WeChat user without a HUD joins the app account that has one. */
	@Test
	public void wechatUserJoinsTheAccountThatHasTheHud()
	{
		ConfigurationData.saveSpDataBoolean(Host.app(), TagDefine.IFSHOWGUID, false);
		Host.launch(StartOverActivity.class);
		assertTrue(Host.await(() -> Host.top() instanceof MainActivity, 10000));
		click(R.id.mycar); // not logged in: the login screen
		click(R.id.wx_layout);
		// Signing in through wx_layout returns to MainActivity with user info set.
		assertTrue(Host.await(() -> Host.top() instanceof MainActivity && App.mApplication.getUserInfo() != null, 10000));
		click(R.id.mycar); // a WeChat user without a HUD
		assertTrue(Host.top() instanceof BindAccountActivity);
		click(R.id.img_bind_hud_ready);
		assertTrue(Host.top() instanceof BindAppActivity);
		type(R.id.txt_app_phone, ACCOUNT);
		type(R.id.txt_app_password, "654321");
		click(R.id.btn_bind_app_ok);
		// The wrong password "654321" must be refused before PASSWORD succeeds.
		assertTrue(toast("帐号或密码错误"));
		type(R.id.txt_app_password, PASSWORD);
		click(R.id.btn_bind_app_ok);

		assertTrue(linkedHome());
		assertEquals(1001, App.mApplication.getUserInfo().userInfo.userid);
		// The WeChat user now sees account 1001's HUD, and the WeChat record at index 1 points to
		// 1001.
		assertEquals("GDVH201500000001", App.mApplication.getUserInfo().sn);
		assertEquals(1001, backend.store.wechat.get(1).optInt("userId"));
	}
}
