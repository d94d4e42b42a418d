/*
 * Exercises the dash-camera screens against a HudDevice whose clips are files under
 * target/hud-device, checking what the phone downloads, plays and deletes and which commands the
 * device received. Before each test the shadowed external storage reports free room, and after
 * each the activities are finished one by one. clip creates files of a given length named from a
 * timestamp, recorder opens the clip list from home, and downloadAndPlay clicks a listed clip and
 * checks the played path and file size. Command checks look for strings such as "9 " or "12 1" in
 * hud.received().
 */
package com.gardavel.phone.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.R;
import com.gardavel.phone.tools.PathUtil;
import com.gardavel.phone.widget.MyProgressDialog;
import com.gardavel.stub.device.HudDevice;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The dash camera in the HUD: its clips by group, download, playing, the downloaded ones, its settings. */
public class DvrTest extends PhoneTest
{
	/**
	 * One day in milliseconds, 86,400,000, used to date clips in the past.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Before
	public void roomOnThePhone()
	{
		// Registers external storage with ShadowStatFs as 1,048,576 blocks, 524,288 of them free
		// and available, so the phone sees room for downloads.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	/** The user closes the screens (the recorder's heartbeat timer stops with its list). */
	@After
	public void closeTheScreens()
	{
		// Finishes the top activity and pumps until none is left; pump(0) lets each finish take
		// effect so Host.top() moves on to the next one.
		for (Activity a; (a = Host.top()) != null;)
		{
			a.finish();
			Host.pump(0);
		}
	}

	/** A clip the camera recorded at that time, of that size. */
	private static String clip(String dir, long time, int n, int bytes) throws Exception
	{
		// The name is the time formatted as yyyy_MMdd_HHmmss, then "_" and n, then ".MOV"; dir ""
		// writes into the movie folder itself and "/RO" into its RO subfolder.
		String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date(time)) + "_" + n + ".MOV";
		try (RandomAccessFile out = new RandomAccessFile(new File("target/hud-device/" + HudDevice.MOVIE + dir, name), "rw"))
		{
			// setLength makes a file of exactly bytes length without writing content, so the
			// downloaded copy's length can be compared with it.
			out.setLength(bytes);
		}
		return name;
	}

	/** The recorder's screen from the home tile, once its clips are listed. */
	private static DVRMainActivity recorder()
	{
		home();
		click(R.id.bbs);
		// The list counts as loaded once the top activity shows the locked-group label.
		assertTrue(Host.await(() -> Host.texts(Host.top()).contains("紧急锁定"), 8000));
		return (DVRMainActivity) Host.top();
	}

	/** Downloads the clip shown in the open group and waits until it plays. */
	private static File downloadAndPlay(String name, int bytes)
	{
		click(name);
		click(R.id.dowload_btn);
		VideoView video = (VideoView) view(R.id.videoView);
		// Waits for the shadowed VideoView to reach START, then checks it plays the local copy in
		// the DVR folder and that the copy has the full size.
		assertTrue(Host.await(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START, 10000));
		File local = new File(PathUtil.getExternDVRPath(), name);
		assertEquals(local.getPath(), shadowOf(video).getVideoPath());
		assertEquals(bytes, local.length());
		return local;
	}

	@Test
	public void clipsByGroupDownloadPlayAndDeleteThenLeave() throws Exception
	{
		HudDevice hud = device();
		// A clip one minute old falls in the recent group; one two days old falls in the group of
		// its date.
		String recent = clip("", System.currentTimeMillis() - 60000, 1, 300000);
		String old = clip("", System.currentTimeMillis() - 2 * DAY, 2, 200000);
		DVRMainActivity screen = recorder();
		// Day groups are labelled yyyy-MM-dd, so the label is rebuilt from the same time as the
		// clip.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 2 * DAY));
		assertTrue(Host.texts(screen).contains("最近15分钟"));
		click(day);
		assertTrue(Host.top() instanceof VideoChildListActivity);
		File local = downloadAndPlay(old, 200000);
		// Two backs: out of the player and then out of the group list.
		click(R.id.btn_back);
		click(R.id.btn_back);
		click("最近15分钟");
		downloadAndPlay(recent, 300000);
		click(R.id.btn_back);
		click(R.id.btn_back);

		click(R.id.hud_music_btn); // the downloaded ones
		ListView list = (ListView) view(R.id.list_audio);
		assertEquals(2, list.getCount());
		View row = list.getChildAt(0);
		assertTrue(Host.texts(row).contains(old));
		// The row's vertical centre and the list's width give a swipe from 20 px inside the right
		// edge to 20 px from the left, which reveals the row's delete button.
		int y = row.getTop() + row.getHeight() / 2, w = list.getWidth();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, w - 20 }, { MotionEvent.ACTION_MOVE, w / 2 },
				{ MotionEvent.ACTION_MOVE, 20 }, { MotionEvent.ACTION_UP, 20 } })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
		// Lets the swipe settle before the first view inside the row's second child is clicked.
		Host.pump(500);
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick(); // its delete button
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(local.exists());
		assertEquals(1, list.getCount());
		// With the landscape qualifier, tapping the remaining row must start playback at once,
		// checked without waiting.
		RuntimeEnvironment.setQualifiers("+land"); // held sideways, the downloaded clip plays at once
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(ShadowVideoView.START, shadowOf((VideoView) view(R.id.videoView)).getCurrentVideoState());
		click(R.id.btn_back);

		click(R.id.btn_back);
		assertTrue(Host.await(screen::isFinishing, 5000));
		// Leaving the recorder must send the device a "9 " command.
		assertTrue(hud.received().contains("9 "));
	}

	/** Off the HUD's Wi-Fi: its name from the server's settings, joined, then the recorder. */
	@Test
	public void joinsTheHudsWifiNamedByTheSettings() throws Exception
	{
		HudDevice hud = device();
		// The phone reports a network that is not the HUD's, so the tile opens the connect screen
		// instead of the recorder.
		Host.wifi("HomeWiFi");
		home();
		click(R.id.bbs);
		assertTrue(Host.top() instanceof ConnectWifiActivity);
		assertTrue(Host.await(() -> Host.texts(Host.top()).contains("查看已下载视频"), 5000)); // not in range
		// Two networks come into range; the HUD's one is then listed and joined.
		Host.inRange("Neighbour", "CarPro_0001");
		Host.pump(0);
		assertTrue(Host.texts(Host.top()).contains("CarPro_0001"));
		click(R.id.connect_btn);
		assertTrue(Host.top() instanceof DVRMainActivity);
		// Joining leads to the recorder, and the device then receives an "8 " command.
		assertTrue(Host.await(() -> hud.received().contains("8 "), 5000));
	}

	/**
	 * The locked group lists RO, and leaving it goes back up, so a day's clip still downloads; a
	 * download cancelled keeps its part, and the next one goes on from there.
	 */
	@Test
	public void lockedClipsThenADownloadCancelledAndResumed() throws Exception
	{
		device();
		String locked = clip("/RO", System.currentTimeMillis() - 3 * DAY, 7, 1000);
		// Three times DOWNLOAD_RATE bytes, so the transfer is still running once more than
		// DOWNLOAD_RATE bytes have arrived and can be cancelled midway.
		String big = clip("", System.currentTimeMillis() - 3 * DAY, 8, 3 * HudDevice.DOWNLOAD_RATE);
		recorder();
		click("紧急锁定");
		assertTrue(Host.await(() -> Host.top() instanceof VideoChildListActivity, 5000));
		assertTrue(Host.texts(Host.top()).contains(locked));
		// Back from the locked group must return to the group list, so a day group can still be
		// opened.
		click(R.id.btn_back);
		click(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * DAY)));
		click(big);
		click(R.id.dowload_btn);
		File local = new File(PathUtil.getExternDVRPath(), big);
		assertTrue(Host.await(() -> local.length() > HudDevice.DOWNLOAD_RATE, 5000));
		Activity player = Host.top();
		RuntimeEnvironment.setQualifiers("+land"); // the user turns the phone: the download goes on
		// The rotation is delivered by calling onConfigurationChanged directly; the progress and
		// cancel views must still show afterwards.
		player.onConfigurationChanged(Host.app().getResources().getConfiguration());
		assertTrue(view(R.id.progress_fl).isShown());
		assertTrue(view(R.id.cancel_btn).isShown());
		click(R.id.cancel_btn);
		Host.pump(1000);
		// Exactly one "fail:" entry under the dowload_callback tag, "fail:5", means the cancel was
		// reported once.
		assertEquals("[fail:5]", ShadowLog.getLogsForTag("dowload_callback").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("fail:")).collect(Collectors.toList()).toString()); // aborted, once
		// The partial file stays on disk and keeps its length over a further pump, so the transfer
		// has stopped.
		long part = local.length();
		assertTrue(part < 3 * HudDevice.DOWNLOAD_RATE);
		Host.pump(500);
		assertEquals(part, local.length());
		assertTrue(view(R.id.dowload_btn).isShown());
		// The second download goes on from the part and ends with the full length before playing.
		click(R.id.dowload_btn);
		VideoView video = (VideoView) view(R.id.videoView);
		assertTrue(Host.await(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START, 5000));
		assertEquals(3 * HudDevice.DOWNLOAD_RATE, local.length());
	}

	/** Recording on, the segment length, formatting the card (after disconnecting), connecting. */
	@Test
	public void recorderSettingsShowTheDevicesAnswers() throws Exception
	{
		HudDevice hud = device();
		recorder();
		click(R.id.btn_right);
		assertEquals("已连接", ((android.widget.TextView) view(R.id.connect_dvr_status)).getText().toString());
		click(R.id.sw_videotap);
		assertTrue(Host.await(() -> "打开录像成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		click(R.id.rl_segments_time);
		click("5分钟");
		assertTrue(Host.await(() -> "设置录像时长成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("5分钟", ((android.widget.TextView) view(R.id.segments_time)).getText().toString());

		click(R.id.rl_formattfcard);
		click(Host.app().getString(R.string.ok));
		// Formatting is given 12000 ms; afterwards the status shows disconnected and the movie
		// folder holds no files.
		assertTrue(Host.await(() -> "格式TF卡成功".equals(ShadowToast.getTextOfLatestToast()), 12000));
		assertEquals("未连接", ((android.widget.TextView) view(R.id.connect_dvr_status)).getText().toString());
		assertEquals(0, new File("target/hud-device/" + HudDevice.MOVIE).listFiles(File::isFile).length);
		// Commands the device must have received by now; the full received list is the failure
		// message.
		assertTrue(hud.received().toString(), hud.received().containsAll(java.util.Arrays.asList("12 1", "16 5", "9 ", "14 ")));

		click(R.id.connect_dvr_ll);
		assertTrue(Host.await(() -> "已连接".equals(((android.widget.TextView) view(R.id.connect_dvr_status)).getText()
				.toString()), 5000));

		// Disconnecting, the user leaves the progress, opens the format row and cancels it: no format.
		click(R.id.connect_dvr_ll);
		click(Host.app().getString(R.string.ok));
		assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof MyProgressDialog, 5000));
		ShadowDialog.getLatestDialog().cancel();
		click(R.id.rl_formattfcard);
		click(Host.app().getString(R.string.cancel));
		assertTrue(Host.await(() -> "未连接".equals(((android.widget.TextView) view(R.id.connect_dvr_status)).getText()
				.toString()), 5000));
		// After six more seconds "14 " must still have arrived only once, so the cancelled format
		// row sent no second one.
		Host.pump(6000);
		assertEquals(1, java.util.Collections.frequency(hud.received(), "14 "));
	}
}
