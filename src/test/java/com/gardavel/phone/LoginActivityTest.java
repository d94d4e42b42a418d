/*
 * Covers the ways to log in from the logged-out home screen against the test backend: account and
 * password, WeChat, their refusals, and a password reset by SMS code. Each successful path ends by
 * polling homeLoggedIn, then checks the user id and the login type the app saved to its
 * preferences. The WeChat refusal test points the sdk.settings system property at a path, and the
 * @After hook clears it again.
 */
package com.gardavel.phone;

import static com.gardavel.host.PhoneTest.click;
import static com.gardavel.host.PhoneTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.app.App;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.TagDefine;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in with account and password, logging in with WeChat, and a forgotten password, from
 * the logged-out home screen.
 */
public class LoginActivityTest extends PhoneTest
{
	@After
	public void defaultSettings()
	{
		// System properties are process-wide, so a value left here would change the settings used
		// by the next test.
		System.clearProperty("sdk.settings");
	}

	/** The logged-out home screen, then its login prompt. */
	private static void loginScreen()
	{
		Host.launch(MainActivity.class);
		click(R.id.btn_home_link);
		assertTrue(Host.top() instanceof LoginActivity);
	}

	private static boolean homeLoggedIn()
	{
		// Checking the activity alone would also pass for the logged-out home screen that
		// loginScreen started from, so the login status must be 1 as well.
		return Host.top() instanceof MainActivity && App.mApplication.getLoginStatus() == 1;
	}

	@Test
	public void accountAndPasswordLogIn()
	{
		loginScreen();
		type(R.id.account, ACCOUNT);
		type(R.id.password, PASSWORD);
		click(R.id.btn_login);
		assertTrue(Host.await(LoginActivityTest::homeLoggedIn, 10000));
		assertEquals(1001, App.mApplication.getUserInfo().userInfo.userid);
		assertEquals(TagDefine.LOGIN_TYPE_ACCOUNT, ConfigurationData.readSpDataInt(Host.app(), TagDefine.LOGIN_TYPE, 0));
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused()
	{
		loginScreen();
		type(R.id.account, "");
		type(R.id.password, PASSWORD);
		click(R.id.btn_login);
		// An empty account is refused locally with a toast built from the account label, before
		// any request.
		assertEquals(Host.app().getString(R.string.account) + "不能为空", ShadowToast.getTextOfLatestToast());

		type(R.id.account, ACCOUNT);
		type(R.id.password, "654321");
		click(R.id.btn_login);
		String error = Host.app().getString(R.string.login_user_password_error_toast);
		// The wrong password is refused by the server, so the toast is awaited; the screen stays
		// and no user is stored.
		assertTrue(Host.await(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(Host.top() instanceof LoginActivity);
		assertNull(App.mApplication.getUserInfo());
	}

	@Test
	public void weChatLogsInTheLinkedUser()
	{
		loginScreen();
		click(R.id.wx_layout);
		assertTrue(Host.await(LoginActivityTest::homeLoggedIn, 10000));
		// the stand-in WeChat answers wxcode-stub-0001, which the server links to user 1001
		assertEquals(1001, App.mApplication.getUserInfo().userInfo.userid);
		assertEquals(TagDefine.LOGIN_TYPE_WX, ConfigurationData.readSpDataInt(Host.app(), TagDefine.LOGIN_TYPE, 0));
	}

	@Test
	public void weChatRefusalIsShown()
	{
		// With this settings path the WeChat login ends in the failure toast.
		System.setProperty("sdk.settings", "target/no-such-settings");
		loginScreen();
		click(R.id.wx_layout);
		// A refusal leaves no state to await, so the test runs 500 ms and then reads the toast.
		Host.pump(500);
		assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.top() instanceof LoginActivity);
		assertNull(App.mApplication.getUserInfo());
	}

	/**
	 * Types one character into each of the four code boxes; a code shorter than four characters
	 * makes substring throw.
	 */
	private static void typeCode(String code)
	{
		type(R.id.bind_hud_verify_input1, code.substring(0, 1));
		type(R.id.bind_hud_verify_input2, code.substring(1, 2));
		type(R.id.bind_hud_verify_input3, code.substring(2, 3));
		type(R.id.bind_hud_verify_input4, code.substring(3, 4));
	}

	@Test
	public void forgottenPasswordIsSetAgainWithTheSmsCode()
	{
		loginScreen();
		click(R.id.forgot);
		assertTrue(Host.top() instanceof ForgetPasswordActivity);
		type(R.id.txt_bind_hud_input_phone, ACCOUNT);
		click(R.id.txt_bind_hud_phone_verify);
		assertTrue(Host.await(() -> backend.store.smsCodes.containsKey(ACCOUNT), 10000));
		String code = backend.store.smsCodes.get(ACCOUNT);

		// Any four digits other than the real code are wrong: 0000, or 1111 when the real code
		// happens to be 0000.
		typeCode(code.equals("0000") ? "1111" : "0000");
		click(R.id.next_btn);
		assertTrue(Host.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(Host.top() instanceof ForgetPasswordActivity);

		typeCode(code);
		click(R.id.next_btn);
		assertTrue(Host.await(() -> Host.top() instanceof SetPasswordActivity, 10000));
		type(R.id.password_edt, "654321");
		type(R.id.submit_pwd_edt, "654321");
		click(R.id.next_btn);
		assertTrue(Host.await(() -> Host.top() instanceof LoginActivity, 10000));
		// The success toast and the login screen come back after the reset; logging in with 654321
		// below proves the server stored it.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		type(R.id.account, ACCOUNT);
		type(R.id.password, "654321");
		click(R.id.btn_login);
		assertTrue(Host.await(LoginActivityTest::homeLoggedIn, 10000));
	}
}
