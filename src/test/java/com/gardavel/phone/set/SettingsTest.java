/*
 * Drives the app's settings screens against the in-process backend, clicking views on the top
 * screen and then polling the backend's store until the expected request has landed. Most tests
 * start from home() and the set button, and check both what the screen shows and what the store
 * holds for the device with serial SN. The pattern is always the same: act, then Host.await a
 * condition for up to ten seconds, because the app's requests finish asynchronously. The tests
 * rely on the store already holding that device, user 1001, default settings and the SMS codes it
 * issues.
 */
package com.gardavel.phone.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.CarInfoListActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.StartOverActivity;
import com.gardavel.phone.account.ModifyPhone;
import com.gardavel.phone.app.App;
import com.gardavel.phone.binding.UnBindDeviceActivity;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.TagDefine;
import com.gardavel.stub.backend.Store;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The device page, unbinding, and the HUD settings, from the home screen's 设置. */
public class SettingsTest extends PhoneTest
{
	/**
	 * Key for record() and sent(); devicePage() also waits for it to appear as the device name.
	 */
	static final String SN = "GDVH201500000001";

	/**
	 * Passes once the latest toast has exactly this text; an earlier toast with the same text
	 * would also pass, so it proves nothing new when the previous toast matched.
	 */
	static boolean toast(String text)
	{
		return Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	static String text(int id)
	{
		// The cast means the id must name a TextView, and the text is copied to a String so that
		// equals works.
		return ((TextView) view(id)).getText().toString();
	}

	/** Waits for the text to show in the front screen, then clicks it. */
	static void pick(String text)
	{
		// The text itself is the failure message, so a timeout names the entry that never
		// appeared, such as a list still loading from the server.
		assertTrue(text, Host.await(() -> Host.texts(Host.top()).contains(text), 10000));
		click(text);
	}

	static JSONObject record()
	{
		// Linear scan of the store's devices by the gsmsn field; a device without that field is
		// skipped rather than failing.
		for (JSONObject device : backend.store.devices)
			if (SN.equals(device.optString("gsmsn")))
				return device;
		// No match fails the test, with the serial as the message.
		throw new AssertionError(SN);
	}

	/** The HUD's settings as the server keeps them. */
	static JSONObject sent()
	{
		try
		{
			// The stored entry holds the settings as a JSON string under value, so it is parsed
			// here; a missing SN entry gives a NullPointerException, not an AssertionError.
			return new JSONObject(backend.store.settings.get(SN).getString("value"));
		} catch (JSONException e)
		{
			// Wrapping the checked exception lets the lambdas passed to Host.await call this
			// without declaring it.
			throw new AssertionError(e);
		}
	}

	static void devicePage()
	{
		// Returns only once the page shows SN as its name, so the server's device record has been
		// loaded.
		home();
		click(R.id.btn_set);
		click(R.id.device_info_btn);
		assertTrue(Host.await(() -> SN.equals(text(R.id.device_name)), 10000));
	}

	@Test
	public void devicePageShowsTheServersRecordAndSavesCarPlateAndPhone() throws Exception
	{
		devicePage();
		// These four fields mirror the store's record for SN; ACCOUNT comes from PhoneTest.
		assertEquals("2024-01-01", text(R.id.device_active_time));
		assertEquals("大众朗逸1.6L 自动舒适版", text(R.id.device_car_type));
		assertEquals("粤B12345", text(R.id.device_car_no));
		assertEquals(ACCOUNT, text(R.id.device_mobile));

		// Choosing a car type walks three lists in turn, and each pick waits because each list
		// comes from the server.
		click(R.id.device_car_type_layout);
		assertTrue(Host.top() instanceof CarInfoListActivity);
		pick("丰田");
		pick("卡罗拉");
		pick("1.6L 手动GL");
		// The store's carTypeId is polled first because the save is asynchronous; after it
		// changes, carType and the page label must already agree.
		assertTrue(Host.await(() -> "201".equals(record().optString("carTypeId")), 10000));
		assertEquals("丰田卡罗拉1.6L 手动GL", record().getString("carType"));
		assertEquals("丰田卡罗拉1.6L 手动GL", text(R.id.device_car_type));

		click(R.id.device_car_no); // the plate: province, then city letter, then the rest
		click("粤");
		click("A");
		// Six characters, province and letter included, are refused and the dialog stays open;
		// seven are accepted.
		type(R.id.dialog_et, "粤A1234");
		click(R.id.positiveButton);
		// Read at once with no wait, because the check runs on the click itself, before any
		// request.
		assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
		type(R.id.dialog_et, "粤A12345");
		click(R.id.positiveButton);
		assertTrue(Host.await(() -> "粤A12345".equals(record().optString("carNo")), 10000));
		assertTrue(toast("保存设备信息成功")); // the app has the answer before the next request

		click(R.id.modify_mobile);
		assertTrue(Host.top() instanceof ModifyPhone);
		type(R.id.txt_bind_hud_input_phone, "13800000002");
		click(R.id.txt_bind_hud_phone_verify);
		// This number already belongs to another user in the store, so the request for a code is
		// refused.
		assertTrue(toast("该手机号已被使用"));
		type(R.id.txt_bind_hud_input_phone, "13900000009");
		click(R.id.txt_bind_hud_phone_verify);
		// The verify button becoming unclickable is the sign that the code request succeeded;
		// after that the store holds the code for the number.
		assertTrue(Host.await(() -> !view(R.id.txt_bind_hud_phone_verify).isClickable(), 10000)); // code sent
		String code = backend.store.smsCodes.get("13900000009");
		// Choosing between two fixed values always gives a code that differs from the stored one,
		// whatever the store generated.
		typeCode(code.equals("1234") ? "4321" : "1234");
		click(R.id.next_btn);
		assertTrue(toast("验证码错误"));
		typeCode(code);
		click(R.id.next_btn);
		// The user is fetched once and its mobile field is polled in place, so this relies on the
		// store updating that same object.
		Store.User user = backend.store.findUser("1001");
		assertTrue(Host.await(() -> "13900000009".equals(user.mobile), 10000));
		assertEquals("13900000009", record().getString("mobile"));
		assertEquals("13900000009", text(R.id.device_mobile));
	}

	@Test
	public void modifyPhoneWithoutAUserReturnsTheNewNumber()
	{
		// The flag is saved as false before launch; the test then expects the start screen to lead
		// straight to MainActivity.
		ConfigurationData.saveSpDataBoolean(Host.app(), TagDefine.IFSHOWGUID, false);
		Host.launch(StartOverActivity.class); // the app started with no user logged in
		assertTrue(Host.await(() -> Host.top() instanceof MainActivity, 10000));
		// With no user logged in, the screen finishes and returns the number as its result, code
		// 1000 with extra value.
		ModifyPhone screen = Host.launch(ModifyPhone.class);
		type(R.id.txt_bind_hud_input_phone, "13900000009");
		click(R.id.txt_bind_hud_phone_verify);
		assertTrue(Host.await(() -> !view(R.id.txt_bind_hud_phone_verify).isClickable(), 10000));
		typeCode(backend.store.smsCodes.get("13900000009"));
		click(R.id.next_btn);
		assertTrue(Host.await(screen::isFinishing, 10000));
		assertEquals(1000, shadowOf(screen).getResultCode());
		assertEquals("13900000009", shadowOf(screen).getResultIntent().getStringExtra("value"));
	}

	static void typeCode(String code)
	{
		// One character goes into each box, so the code must have at least four characters or
		// substring throws.
		int[] boxes = { R.id.bind_hud_verify_input1, R.id.bind_hud_verify_input2, R.id.bind_hud_verify_input3,
				R.id.bind_hud_verify_input4 };
		for (int i = 0; i < 4; i++)
			type(boxes[i], code.substring(i, i + 1));
	}

	@Test
	public void unbindForgetsTheHudAndClosesTheSettings() throws Exception
	{
		devicePage();
		click(R.id.unbind_device);
		assertTrue(Host.top() instanceof UnBindDeviceActivity);
		click(R.id.unbind_hud_device_sure);

		// After unbinding, the home screen hides the settings button, the store record loses
		// userId and the cached user info drops its serial.
		assertTrue(Host.await(() -> Host.top() instanceof MainActivity
				&& view(R.id.btn_set).getVisibility() == View.GONE, 10000));
		assertFalse(record().has("userId"));
		assertNull(App.mApplication.getUserInfo().sn);
	}

	/** Changes one setting by its input dialog. */
	static void enter(int row, String value)
	{
		// A refused value leaves the dialog open, so a caller can retype or cancel.
		click(row);
		type(R.id.dialog_et, value);
		click(R.id.positiveButton);
	}

	@Test
	public void hudSettingsShowTheServersValuesAndSendEachChange() throws Exception
	{
		// The defaults are copied through toString so that changing the shown keys leaves the
		// store's default object untouched.
		JSONObject value = new JSONObject(backend.store.defaultSettings.toString()).put("wifi_conn_count", 4)
				.put("wifi_pwd", "abcd12345").put("fm_senfreq", 90.5).put("sw_power", 1).put("weekVoice", 1)
				.put("sw_roadcond", 1).put("sw_speed", 1).put("hudDisplayBrightness", 2);
		// The entry has the server's layout: metadata plus the settings as a JSON string under
		// value, which is what sent() parses.
		backend.store.settings.put(SN, new JSONObject().put("sn", SN).put("createTime", "").put("updateTime", "")
				.put("source", "1").put("value", value.toString()));
		home();
		click(R.id.btn_set);
		// Awaited because the values come from the server; 90.5 is shown with its MHz suffix.
		assertTrue(Host.await(() -> "90.5MHz".equals(text(R.id.tv_fmsend)), 10000));
		assertEquals("4", text(R.id.tv_wifiap_count));
		assertEquals("abcd12345", text(R.id.tv_wifiap_pwd));
		assertEquals("常开模式", text(R.id.tv_type_power));
		assertEquals("开启语音唤醒", text(R.id.tv_wakevoice));
		// sw_roadcond 1 shows the switch off; toggling it is expected to send 2.
		assertFalse(((CompoundButton) view(R.id.sw_road_condi)).isChecked());

		// Each dialog or choice sends its own request, so each change is polled separately in the
		// store's copy.
		enter(R.id.rl_wifiap_count, "2");
		assertTrue(Host.await(() -> sent().optInt("wifi_conn_count") == 2, 10000));
		// A quote and a backslash check that the value survives JSON escaping both ways, and it is
		// shown back unchanged after the reload.
		enter(R.id.rl_wifiap_pwd, "hud\"pass\\99");
		assertTrue(Host.await(() -> "hud\"pass\\99".equals(sent().optString("wifi_pwd")), 10000));
		enter(R.id.rl_fmsend, "88");
		assertTrue(Host.await(() -> sent().optDouble("fm_senfreq") == 88, 10000));
		click(R.id.tv_type_power);
		click("省电模式");
		assertTrue(Host.await(() -> sent().optInt("sw_power") == 2, 10000));
		click(R.id.tv_wakevoice);
		click("关闭语音唤醒");
		assertTrue(Host.await(() -> sent().optInt("weekVoice") == 0, 10000));
		click(R.id.sw_road_condi);
		assertTrue(Host.await(() -> sent().optInt("sw_roadcond") == 2, 10000));

		// The display and sound pages report their values only when they are left, so both changes
		// are checked together after back; brightness 100 is expected to arrive as 5.
		click(R.id.rl_display);
		click(R.id.sw_speed);
		((SeekBar) view(R.id.brightnessbar)).setProgress(100);
		click(R.id.btn_back);
		assertTrue(Host.await(() -> sent().optInt("sw_speed") == 2 && sent().optInt("hudDisplayBrightness") == 5, 10000));
		// The test expects sound progress 80 to arrive as 8 and 140 as 14.
		click(R.id.rl_sound);
		((SeekBar) view(R.id.sound_music_bar)).setProgress(80);
		((SeekBar) view(R.id.sound_bluetooth_bar)).setProgress(140);
		click(R.id.btn_back);
		assertTrue(Host.await(() -> sent().optInt("musicVioce") == 8 && sent().optInt("bluetoothVoice") == 14, 10000));
		click(R.id.rl_sound); // the system Back key reports the change as well
		((SeekBar) view(R.id.sound_else_bar)).setProgress(0);
		Host.top().onBackPressed();
		assertTrue(Host.await(() -> sent().optInt("hudVoice") == 1, 10000));

		// what the phone had kept is gone: the screen shows what the server sends back
		Host.app().getSharedPreferences("Configuration", 0).edit().clear().commit();
		// Leaving and reopening makes the screen load again; the switch is now checked because
		// sw_roadcond is 2, and 88 shows as 88.0MHz.
		click(R.id.btn_back);
		click(R.id.btn_set);
		assertTrue(Host.await(() -> "88.0MHz".equals(text(R.id.tv_fmsend)), 10000));
		assertEquals("2", text(R.id.tv_wifiap_count));
		assertEquals("hud\"pass\\99", text(R.id.tv_wifiap_pwd));
		assertEquals("省电模式", text(R.id.tv_type_power));
		assertEquals("关闭语音唤醒", text(R.id.tv_wakevoice));
		assertTrue(((CompoundButton) view(R.id.sw_road_condi)).isChecked());
	}

	@Test
	public void settingsOutsideTheirRulesAreRefusedAndNotSent() throws Exception
	{
		home();
		click(R.id.btn_set);
		// Waiting for the store entry ensures that before is a real snapshot; otherwise sent()
		// would throw.
		assertTrue(Host.await(() -> backend.store.settings.containsKey(SN), 10000));
		String before = sent().toString();
		// Each pair is an input and the toast it must raise: above 5, below 1, not a whole number,
		// empty; the dialog stays open between tries.
		String[][] refused = { { "6", "不能大于5" }, { "0", "不能小于1" }, { "2.5", "格式错误" }, { "", "内容不能为空" } };
		click(R.id.rl_wifiap_count);
		for (String[] input : refused)
		{
			type(R.id.dialog_et, input[0]);
			click(R.id.positiveButton);
			assertEquals(input[1], ShadowToast.getTextOfLatestToast());
		}
		type(R.id.dialog_et, "5"); // unchanged: the dialog closes, nothing is sent
		click(R.id.positiveButton);
		// 79.9 is just below the allowed range, so the dialog stays open and Cancel then closes it
		// with nothing sent.
		enter(R.id.rl_fmsend, "79.9");
		assertEquals("FM频率范围为80到110MHz", ShadowToast.getTextOfLatestToast());
		click(R.id.negativeButton);
		click(R.id.rl_wifiap_pwd);
		// Seven characters, sixteen characters, and Chinese characters are each refused.
		String[][] passwords = { { "1234567", "WIFI密码不能少于8位" }, { "1234567890123456", "WIFI密码不能多于15位" },
				{ "密码12345678", "WIFI密码不能包含中文" } };
		for (String[] input : passwords)
		{
			type(R.id.dialog_et, input[0]);
			click(R.id.positiveButton);
			assertEquals(input[1], ShadowToast.getTextOfLatestToast());
		}
		click(R.id.negativeButton);
		click(R.id.rl_display); // opened and left untouched: no change to report
		// The page is kept so that its result can be read after it finishes; the pump lets it
		// settle before back.
		Activity display = Host.top();
		Host.pump(500);
		click(R.id.btn_back);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(display).getResultCode());
		// The wait gives any stray request time to land before the snapshot is compared.
		Host.pump(1000);
		assertEquals(before, sent().toString());
		// The count still shows 5, the value the earlier unchanged entry kept.
		assertEquals("5", text(R.id.tv_wifiap_count));
	}
}
