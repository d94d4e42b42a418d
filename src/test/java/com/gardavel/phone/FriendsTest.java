/*
 * Exercises the friends circle against the test backend. Requests and gifts are made through the
 * UI or injected into the backend, then the test polls both the backend's store and the app's
 * local friends provider until each reflects the change. circle() opens the circle page and waits
 * for named friends to show, and popup() reaches the add popup's buttons. server() waits under the
 * store's lock for a record list to reach a given size. The store is written by backend threads,
 * so every read of its lists goes through that lock.
 */
package com.gardavel.phone;

import static com.gardavel.host.PhoneTest.click;
import static com.gardavel.phone.home.WarningRecordActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gardavel.host.Contacts;
import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.app.App;
import com.gardavel.phone.database.FriendsProviderUtils;
import com.gardavel.phone.home.CategoryActivity;
import com.gardavel.phone.netcenter.entry.AroundFriendsInfo;
import com.gardavel.phone.netcenter.entry.ContactsFriendsInfo;
import com.gardavel.phone.netcenter.entry.NewFriendInfo;
import com.gardavel.stub.backend.Operations;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The friends circle, friend requests, adding friends and gifts. */
public class FriendsTest extends PhoneTest
{
	/** The friends circle (page 4 of CategoryActivity) of the logged-in seed user, its list loaded. */
	private static CategoryActivity circle(String... friends)
	{
		CategoryActivity circle = Host.launch(CategoryActivity.class,
				new Intent(Host.app(), CategoryActivity.class).addFlags(4));
		// Each name is awaited on its own so a failure says which friend never showed; with no
		// names the method returns as soon as the activity is launched, without waiting for the
		// list.
		for (String friend : friends)
			assertTrue("no friend " + friend, Host.await(() -> Host.texts(circle).contains(friend), 10000));
		return circle;
	}

	/** Clicks the button of the circle's add popup. */
	private static void popup(int button)
	{
		click(R.id.btn_right);
		// The popup is not an activity, so it is found through the application shadow;
		// getLatestPopupWindow gives whatever opened last, which relies on btn_right having just
		// opened it.
		PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		Host.pump(0);
	}

	/**
	 * Waits up to 10 s for the list to hold exactly n records, reading its size under the store's
	 * lock, and returns the same list so callers can index records; a list that grows past n fails
	 * the await instead of passing.
	 */
	private static List<JSONObject> server(List<JSONObject> records, int n)
	{
		assertTrue(Host.await(() -> {
			synchronized (backend.store)
			{
				return records.size() == n;
			}
		}, 10000));
		return records;
	}

	@Test
	public void acceptedRequestIsRecordedAndOnlyItStaysAccepted() throws Exception
	{
		home();
		circle("李四", "赵六");
		// Two identical requests from 1003 to 1001; only the first one's id is kept, so the test
		// can show that accepting it leaves the duplicate untouched.
		String accepted = Operations.friendRequest(backend, "1003", "1001");
		Operations.friendRequest(backend, "1003", "1001");
		// Both requests must reach the local provider before the new-friends screen opens, so the
		// list shows two rows.
		assertTrue(Host.await(() -> FriendsProviderUtils.newFriendsQuery(Host.app()).size() == 2, 10000));
		click(R.id.add_new_friends_layout);
		assertTrue(Host.top() instanceof NewFriendsActivity);
		// the first row is the first request
		assertTrue(Host.texts(row(R.id.myListView, "王五")).contains("同意"));
		row(R.id.myListView, "王五").findViewById(R.id.friend_agree).performClick();
		// The server's first request record must be the accepted one: its rid equals the first
		// request's id.
		JSONObject request = server(backend.store.friendRequests, 2).get(0);
		assertEquals(accepted, request.getString("rid"));
		// Polled because the backend sets status 1 only after the agree call arrives.
		assertTrue(Host.await(() -> request.optInt("status") == 1, 10000));
		assertTrue(backend.store.friendsOf(1001).contains(1003));
		// the app marks its row once the server's answer is back
		assertTrue(Host.await(() -> "1".equals(FriendsProviderUtils.newFriendsQuery(Host.app()).get(0).agree), 10000));

		Host.top().finish();
		click(R.id.add_new_friends_layout);
		List<NewFriendInfo> rows = FriendsProviderUtils.newFriendsQuery(Host.app());
		assertEquals(accepted, rows.get(0).rid);
		assertEquals("1", rows.get(0).agree);
		// The second, unanswered request keeps -1 while the first holds 1.
		assertEquals("-1", rows.get(1).agree);
		assertTrue(Host.texts(row(R.id.myListView, "王五")).contains("已同意"));
		Host.top().finish();
		// After the acceptance, the requester appears in the circle.
		circle("王五");
	}

	@Test
	public void acceptedRowStaysAcceptedWhenScrolledBackTo() throws Exception
	{
		home();
		circle("李四");
		// Twelve requests make the list longer than the screen, so rows leave the screen and are
		// bound again when scrolled back.
		for (int i = 0; i < 12; i++)
			Operations.friendRequest(backend, "1003", "1001");
		assertTrue(Host.await(() -> FriendsProviderUtils.newFriendsQuery(Host.app()).size() == 12, 10000));
		click(R.id.add_new_friends_layout);
		ListView list = (ListView) view(R.id.myListView);
		list.getChildAt(0).findViewById(R.id.friend_agree).performClick();
		assertTrue(Host.await(() -> "1".equals(FriendsProviderUtils.newFriendsQuery(Host.app()).get(0).agree), 10000));
		// scrolled away and back, the first row is bound again
		list.setSelection(11);
		Host.pump(0);
		assertTrue(list.getFirstVisiblePosition() > 0);
		list.setSelection(0);
		Host.pump(0);
		assertTrue(Host.texts(list.getChildAt(0)).contains("已同意"));
		// The row below the accepted one must not take on its accepted text when views are reused.
		assertFalse(Host.texts(list.getChildAt(1)).contains("已同意"));
	}

	@Test
	public void friendEntryWithoutItsUserIsSkipped()
	{
		String user = "{\"userId\":\"1002\",\"nickName\":\"李四\",\"sex\":\"1\",\"signature\":\"\",\"carName\":\"\","
				+ "\"carImage\":\"\",\"brandPy\":\"L\",\"selfIntro\":\"\",\"cityName\":\"深圳\",\"province\":\"广东\","
				+ "\"cityId\":\"1\",\"headLogoUrl\":\"\",\"status\":\"1\"}";
		String entry = "{\"lng\":\"113.9\",\"lat\":\"22.5\",\"distance\":\"1\",\"userInfo\":";
		// One entry with userInfo null and one with a full user, as the server reply both parsers
		// read.
		String reply = "{\"retCode\":0,\"message\":\"\",\"page\":\"\",\"data\":[" + entry + "null}," + entry + user + "}]}";
		// The contacts parser's first item is user 1002, so the null entry is not at index 0, and
		// the nearby parser keeps only one of the two entries.
		assertEquals("1002", ContactsFriendsInfo.parseContactsFriendsData(reply).contactsFriendsList.get(0).userId);
		assertEquals(1, AroundFriendsInfo.parseContactsFriendsData(reply).contactsFriendsList.size());
	}

	@Test
	public void usersFoundFromContactsNearbyCarTypeAndCityCanBeAsked() throws Exception
	{
		Contacts.install();
		home();
		circle("李四");
		popup(R.id.btn_add_friend);
		assertTrue(Host.top() instanceof AddFriendsActivity);
		click(R.id.add_mobile_contacts_friends_txt);
		// Awaited because the contacts list screen is not on top straight after the click.
		assertTrue(Host.await(() -> Host.top() instanceof ContactsFriendsListActivity, 10000));
		assertTrue(Host.texts(Host.top()).contains("通讯录好友"));
		row(R.id.myListView, "李四");
		row(R.id.myListView, "王五").findViewById(R.id.btn_add_friend).performClick();
		// Adding from the list sends one request, from the logged-in 1001 to 1003.
		JSONObject request = server(backend.store.friendRequests, 1).get(0);
		assertEquals(1001, request.getInt("from"));
		assertEquals(1003, request.getInt("to"));
		assertFalse(Host.texts(Host.top()).contains("张三"));

		int[] searches = { R.id.add_nearby_friends_txt, R.id.add_same_car_type_friends_txt, R.id.add_same_city_friends_txt };
		String[] titles = { "附近的车友", "同车型车友", "同城车友" };
		// Searches and titles are paired by index. Each pass finishes the screen on top to get
		// back to AddFriendsActivity, then waits until a different screen with the expected title
		// is on top; the first pass finishes the contacts list.
		for (int i = 0; i < searches.length; i++)
		{
			Host.top().finish();
			click(searches[i]);
			String title = titles[i];
			assertTrue(title, Host.await(() -> !(Host.top() instanceof AddFriendsActivity)
					&& Host.texts(Host.top()).contains(title), 10000));
			row(R.id.myListView, "李四");
		}
		Host.top().finish();
		((App) Host.app()).locResult = null;
		click(R.id.add_nearby_friends_txt);
		assertEquals("无法获取当前位置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coinsAndMusicGoToTheShownFriend() throws Exception
	{
		home();
		circle("赵六");
		popup(R.id.btn_send_goldcoin);
		// The coin screen shows the friend's id 20001, and the gift record names that user as
		// receiver with proType 1.
		assertTrue(Host.texts(Host.top()).contains("20001"));
		click(R.id.btn_send);
		JSONObject coins = server(backend.store.gifts, 1).get(0);
		assertEquals(20001, coins.getInt("reviceUser"));
		assertEquals("1", coins.getString("proType"));
		Host.top().finish();
		popup(R.id.btn_send_music);
		click(R.id.btn_send);
		// Music is the second gift record, proType 2, carrying its song name.
		JSONObject music = server(backend.store.gifts, 2).get(1);
		assertEquals(20001, music.getInt("reviceUser"));
		assertEquals("2", music.getString("proType"));
		assertEquals("匆匆那年", music.getString("musicName"));
	}
}
