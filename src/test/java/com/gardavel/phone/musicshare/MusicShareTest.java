/*
 * Covers the music screen: the phone's songs listed from the media provider, a chosen subset
 * copied into the HUD's music folder over its Wi-Fi, and the HUD's own song list kept in
 * backend.store. songs() seeds four audio files and opens the screen; only the three above 1 MB
 * are listed, since "铃声.mp3" at 200000 bytes falls short. The HUD tab's list is read through
 * hudMusicFragment, and its deletions and pull-to-refresh are checked against the store's songs
 * for the seeded serial.
 */
package com.gardavel.phone.musicshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gardavel.host.Host;
import com.gardavel.host.MediaProvider;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.R;
import com.gardavel.stub.device.HudDevice;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Music to the HUD: the phone's songs sent over the HUD's Wi-Fi, and the HUD's song list on the server. */
public class MusicShareTest extends PhoneTest
{
	/**
	 * Folder where the HUD keeps the music files it receives.
	 */
	private static final File MUSIC = new File("target/hud-device/" + HudDevice.MUSIC);

	/** The phone's songs over 1 MB, opened from the home tile. */
	private static ListView songs()
	{
		// The three songs of 1.2 to 1.5 MB pass the size cut; the ringtone of 200000 bytes does
		// not.
		MediaProvider.addAudio("平凡之路.mp3", 1300000);
		MediaProvider.addAudio("稻香.mp3", 1200000);
		MediaProvider.addAudio("后来.mp3", 1500000);
		MediaProvider.addAudio("铃声.mp3", 200000);
		home();
		click(R.id.music);
		ListView list = (ListView) view(R.id.listview);
		// The list is filled asynchronously, hence the wait for a first item.
		assertTrue(Host.await(() -> list.getCount() > 0, 5000));
		return list;
	}

	@Test
	public void sendsTheChosenSongsToTheHud() throws Exception
	{
		HudDevice hud = device();
		// The HUD's music folder is emptied first, so existing files prove this send.
		for (File f : MUSIC.listFiles())
			f.delete();
		assertEquals(3, songs().getCount());
		Host.top().recreate(); // the phone turned: the screen is made again, with one song list
		assertEquals(1, ((ViewGroup) view(R.id.fragment_layout)).getChildCount());
		// After recreation the new list is awaited with the same three songs.
		assertTrue(Host.await(() -> ((ListView) view(R.id.listview)).getCount() == 3, 5000));
		// Tapping a row toggles whether that song is chosen.
		click("平凡之路.mp3");
		click("后来.mp3");
		click(R.id.send_btn);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Each chosen song arrives complete, at its seeded byte size.
		assertTrue(Host.await(() -> new File(MUSIC, "平凡之路.mp3").length() == 1300000
				&& new File(MUSIC, "后来.mp3").length() == 1500000, 10000));
		// A song that was not chosen is never copied.
		assertFalse(new File(MUSIC, "稻香.mp3").exists());
		// The announcement names two files with filesType 0, whereas the update packages in
		// UpdatePackagesTest use filesType 1.
		assertTrue(hud.received().contains("7 {\"fileInfos\":\"\",\"size\":2,\"filesType\":0}"));
	}

	/** Off the HUD's Wi-Fi the screen says so and sends nothing; on it, a send needs a chosen song. */
	@Test
	public void sendsOnlyOnTheHudsWifiAndOnlyChosenSongs() throws Exception
	{
		HudDevice hud = device();
		// On a network that is not the HUD's, the screen shows its Wi-Fi prompt.
		Host.wifi("HomeWiFi");
		songs();
		assertTrue(view(R.id.wifi_setting).isShown());
		click("稻香.mp3");
		click(R.id.send_btn);
		assertEquals("请先连接HUD设备的WiFi热点", ShadowToast.getTextOfLatestToast());
		// After Host.wifi() with no name the prompt hides, so sending is allowed again.
		Host.wifi();
		Host.pump(500);
		assertFalse(view(R.id.wifi_setting).isShown());
		// 稻香 was chosen above, so this second tap unchecks it and leaves nothing to send.
		click("稻香.mp3");
		click(R.id.send_btn);
		assertEquals("没有选择传送的文件", ShadowToast.getTextOfLatestToast());
		// Neither attempt sent a music announcement.
		assertFalse(hud.received().toString(), hud.received().toString().contains("\"filesType\":0"));
	}

	/** A HUD that does not answer the announcement: the send fails, and says so. */
	@Test
	public void aHudThatDoesNotAnswerFailsTheSend()
	{
		// device() is not called here, so nothing answers the announcement.
		songs();
		click("稻香.mp3");
		click(R.id.send_btn);
		// The failure is reported only after the wait for an answer runs out, hence the 8 s limit.
		assertTrue(Host.await(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()), 8000));
	}

	@Test
	public void listsRefreshesAndDeletesTheHudsSongs() throws Exception
	{
		MusicFragmentActivity screen = (MusicFragmentActivity) songs().getContext();
		click(R.id.hud_music_btn);
		// The HUD tab's list lives in its own fragment, so it is looked up from that fragment's
		// view.
		ListView list = (ListView) screen.hudMusicFragment.getView().findViewById(R.id.listview);
		assertTrue(Host.await(() -> list.getCount() == 6, 5000)); // the pull-down header and 5 songs
		// Delete with nothing chosen only shows the resource's prompt.
		click(R.id.btn_hm_del);
		assertEquals(Host.app().getString(R.string.please_choice_nidedel_music), ShadowToast.getTextOfLatestToast());

		// HUD rows read "number.name-singer"; rows 2 and 4 are ticked through their check boxes.
		row(list, "2.红豆-王菲").findViewById(R.id.hud_music_item_cb).performClick();
		row(list, "4.稻香-周杰伦").findViewById(R.id.hud_music_item_cb).performClick();
		click(R.id.btn_hm_del);
		assertTrue(Host.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The store keeps the three songs that were not deleted, in its own order.
		assertEquals("[匆匆那年, 后来, 平凡之路]", songsOnServer().toString());

		synchronized (backend.store)
		{ // the HUD reports a song it got
			// A new record with the next id stands for a song the HUD has just received.
			backend.store.songs.add(new JSONObject().put("id", backend.store.nextId()).put("sn", "GDVH201500000001")
					.put("name", "稻香").put("singer", "周杰伦").put("favorite", 0));
		}
		// Pulling the list refreshes it from the server: the header plus four songs gives 5.
		pull(list);
		assertTrue(Host.await(() -> list.getCount() == 5, 5000));
		// The added song comes back numbered 4.
		assertTrue(row(list, "4.稻香-周杰伦").isShown());
	}

	private static List<String> songsOnServer() throws Exception
	{
		// Collects, in store order, the names of the songs held under the seeded serial.
		List<String> names = new java.util.ArrayList<>();
		synchronized (backend.store)
		{
			for (JSONObject song : backend.store.songs)
				if (song.getString("sn").equals("GDVH201500000001"))
					names.add(song.getString("name"));
		}
		return names;
	}

	private static View row(ListView list, String text)
	{
		// Searches only laid-out children, so the row must be visible.
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text + " in " + Host.texts(list));
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView list)
	{
		// Down at y 10, moves to 200 and then 500, and lifts at 500, all at x 100, which drags the
		// list 490 px down before letting go.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_UP, 500 } })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		// Drains the looper so the refresh starts before the caller waits.
		Host.pump(0);
	}
}
