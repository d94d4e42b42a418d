/*
 * Drives the profile's account security screen end to end with the UI helpers inherited from
 * PhoneTest. Each test reaches the screen through secure, then clicks and types into views by id
 * and checks toasts, the top activity and the records held by backend.store. SMS codes are read
 * from backend.store.smsCodes once the request toast shows, so no test has to guess a code. The
 * WeChat test sets the system property wechat.code before its flow and clears it in finally.
 */
package com.gardavel.phone.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.LoginActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.TagDefine;
import com.gardavel.stub.backend.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Account security (phone number, password, WeChat binding), from the profile. */
public class AccountSecureActivityTest extends PhoneTest
{
	/** The profile's account security screen of the user logged in by the launcher. */
	private static void secure(String account)
	{
		// home logs the given account in first; the two clicks then go to the profile and then to
		// its security row, so the assertion fails if either step lands elsewhere.
		home(account);
		click(R.id.account);
		click(R.id.account_secure_rl);
		assertTrue(Host.top() instanceof AccountSecureActivity);
	}

	/** The code the backend has sent to the number by SMS, once the screen has the answer. */
	private static String sms(String mobile)
	{
		// Waiting for the request-success toast first means the store already holds the code;
		// reading it earlier could give null.
		assertTrue(toast("请求手机验证码成功"));
		return backend.store.smsCodes.get(mobile);
	}

	/**
	 * Types one character of code into each box id in order, so code must be at least as long as
	 * boxes: "1234" with four boxes puts "1" in the first and "4" in the last, and a shorter code
	 * makes substring throw.
	 */
	private static void typeCode(String code, int... boxes)
	{
		for (int i = 0; i < boxes.length; i++)
			type(boxes[i], code.substring(i, i + 1));
	}

	private static boolean toast(String text)
	{
		// True once the latest toast equals text within 10000 ms; an earlier toast with the same
		// text also passes, so each check relies on the previous toast having a different text.
		return Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void newPhoneNumberTakesItsSmsCodeThenLogsOut()
	{
		secure(ACCOUNT);
		// Fetched before the change so the same Store.User object can be checked after the failed
		// attempt and again after the successful one.
		Store.User user = backend.store.findUser("1001");
		click(R.id.modify_phone_layout);
		click(R.id.account_modify_phone_btn);
		type(R.id.account_manage_your_phone, "13900000009");
		click(R.id.txt_modify_phone_verify);
		String code = sms("13900000009");
		int[] boxes = { R.id.modify_phone_verify_input1, R.id.modify_phone_verify_input2,
				R.id.modify_phone_verify_input3, R.id.modify_phone_verify_input4 };
		// Picks a four-digit code that always differs from the real one: "1111" if the real code
		// is "0000", otherwise "0000".
		typeCode(code.equals("0000") ? "1111" : "0000", boxes);
		click(R.id.account_secure_modify_phone_no_sure);
		assertTrue(toast("验证码错误"));
		// A wrong code must leave the stored mobile unchanged and keep the user on the modify
		// screen.
		assertEquals("13800000001", user.mobile);
		assertTrue(Host.top() instanceof AccountPhoneModifyActivity);

		typeCode(code, boxes);
		click(R.id.account_secure_modify_phone_no_sure);
		// A successful change logs the user out, so the login screen is awaited and getUserInfo
		// must then be null.
		assertTrue(Host.await(() -> Host.top() instanceof LoginActivity, 10000));
		assertEquals("13900000009", user.mobile);
		assertNull(App.mApplication.getUserInfo());
	}

	@Test
	public void passwordBySmsLogsOutAndOnlyTheNewPasswordLogsIn()
	{
		secure(ACCOUNT);
		click(R.id.modify_pwd_layout);
		click(R.id.txt_modify_pwd_phone_verify);
		String code = sms(ACCOUNT);
		// Submitting before any code is typed must be refused with the empty-code toast.
		click(R.id.account_secure_no_sure);
		assertTrue(toast("验证码不能为空"));
		typeCode(code, R.id.modify_pwd_verify_input1, R.id.modify_pwd_verify_input2, R.id.modify_pwd_verify_input3,
				R.id.modify_pwd_verify_input4);
		type(R.id.account_manage_password_new, "abc888");
		// The two new passwords differ on purpose to trigger the mismatch toast before the
		// matching retry.
		type(R.id.account_manage_password_new_again, "abc889");
		click(R.id.account_secure_no_sure);
		assertTrue(toast("两次输入密码不一致"));
		type(R.id.account_manage_password_new_again, "abc888");
		click(R.id.account_secure_no_sure);
		assertTrue(Host.await(() -> Host.top() instanceof LoginActivity, 10000));

		type(R.id.account, ACCOUNT);
		type(R.id.password, PASSWORD);
		click(R.id.btn_login);
		// The old PASSWORD must now be refused before the new one is tried.
		assertTrue(toast("账号或密码错误"));
		Host.pump(1000); // the user types again (an answer within 250 ms counts as the same one)
		type(R.id.password, "abc888");
		click(R.id.btn_login);
		assertTrue(Host.await(() -> Host.top() instanceof MainActivity && App.mApplication.getUserInfo() != null, 10000));
	}

	@Test
	public void wechatSignInThenBindLinksItToTheAccount() throws Exception
	{
		System.setProperty("wechat.code", "wxcode-stub-0002"); // WeChat's answer: an account linked to nobody
		try
		{
			secure("13800000002");
			click(R.id.band_wechat_layout); // not bound yet: the WeChat sign-in starts over the hint and bind button
			// LOGIN_TYPE in shared preferences turning into LOGIN_TYPE_WX shows the WeChat sign-in
			// ran; 0 is the default when the key is unset.
			assertTrue(Host.await(() -> ConfigurationData.readSpDataInt(Host.app(), TagDefine.LOGIN_TYPE, 0)
					== TagDefine.LOGIN_TYPE_WX, 10000));
			assertTrue(Host.await(() -> Host.top() instanceof AccountBandWechatActivity, 10000));
			assertEquals(View.VISIBLE, view(R.id.account_bind_wechat_trip).getVisibility());
			click(R.id.account_bind_wechat_btn); // then binds this account to that WeChat account
			assertTrue(Host.await(() -> Host.top() instanceof AccountSecureActivity, 10000));
			// Index 1 of backend.store.wechat holds the record the bind is expected to create; its
			// code must match the property set above and its userId must be 1002, the id checked
			// for the account logged in here.
			JSONObject wechat = backend.store.wechat.get(1);
			assertEquals("wxcode-stub-0002", wechat.getString("code"));
			assertEquals(1002, wechat.getInt("userId"));

			click(R.id.band_wechat_layout); // bound: the bound account instead of the hint
			assertTrue(Host.await(() -> Host.top() instanceof AccountBandWechatActivity, 10000));
			assertEquals(View.VISIBLE, view(R.id.account_bind_wechat_layout).getVisibility());
			assertEquals(View.GONE, view(R.id.account_bind_wechat_trip).getVisibility());
		} finally
		{
			// Cleared in finally so a failed assertion does not leave the property set for later
			// tests.
			System.clearProperty("wechat.code");
		}
	}
}
