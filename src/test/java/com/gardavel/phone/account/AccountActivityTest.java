/*
 * Opens the profile from the home menu and checks that it lists the seeded user's fields. It then
 * changes the nickname and the photo, and follows each change to the backend's user record and to
 * the home screen's header, which stays behind the profile throughout. A blank nickname is refused
 * before any request.
 */
package com.gardavel.phone.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.stub.backend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile from the side menu (its logout is MainActivityTest's). Nickname and
 * photo changes reach the server and, by their broadcasts, the menu's header behind the profile.
 */
public class AccountActivityTest extends PhoneTest
{
	@Test
	public void profileChangesReachTheServerAndTheMenuHeader()
	{
		MainActivity home = home();
		click(R.id.account);
		AccountActivity account = (AccountActivity) Host.top();
		for (String shown : new String[] { "测试车主", "男", "一路平安", "owner@example.com", "13800000001", "1001" })
			assertTrue(shown, Host.texts(account).contains("\n" + shown + "\n"));
		// Held so the later checks read the backend's record for user 1001.
		Store.User user = backend.store.findUser("1001");

		click(R.id.nick_rl);
		// A single space counts as empty content.
		type(R.id.input_edt, " ");
		click("确定");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(R.id.input_edt, "小明");
		click("确定");
		assertTrue(Host.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		Host.pump(0);
		assertEquals("小明", user.nickname);
		assertEquals("小明", ((TextView) home.findViewById(R.id.nickname)).getText().toString());

		click(R.id.head_icon_rl);
		click(R.id.rb_one); // the camera (stand-in) takes the picture, which is uploaded
		// The photo id starts empty and is filled once the upload answers; it must equal the id
		// the backend stored.
		assertTrue(Host.await(() -> !App.mApplication.getUserInfo().userInfo.photoid.isEmpty(), 10000));
		assertEquals(user.photoid, App.mApplication.getUserInfo().userInfo.photoid);
		ImageView head = (ImageView) home.findViewById(R.id.head);
		assertTrue("header photo not loaded", Host.await(() -> head.getDrawable() instanceof BitmapDrawable, 10000));
		// The profile is still on top, so the header changed without returning to the home screen.
		assertTrue(Host.top() == account);
	}
}
