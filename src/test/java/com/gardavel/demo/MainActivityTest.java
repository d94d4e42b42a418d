/*
 * Robolectric tests that launch the demo activity, press one button each and check what reaches a
 * HudDevice serving a temporary folder. They cover texts, positions, routes and file uploads; a
 * download with its media-scan broadcast and image screen; and failures for an empty file, a
 * missing folder and an unanswered request. Toast counts and texts show success or failure, and
 * device.received() lists the messages the device got, in order.
 */
package com.gardavel.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavel.ftp4j.R;
import com.gardavel.host.Camera;
import com.gardavel.host.Host;
import com.gardavel.phone.home.WeiXinQvodeActivity;
import com.gardavel.stub.device.HudDevice;
import com.gardavel.udp.UdpRequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The demo screen's buttons against the stand-in HUD device. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Rule
	public TemporaryFolder hud = new TemporaryFolder();
	private HudDevice device;
	private File sd;

	@Before
	public void setUp() throws Exception
	{
		// Host.wifi() runs before the device starts. sd is the folder the demo reads files from
		// and writes them to.
		Host.wifi();
		device = HudDevice.start(hud.getRoot());
		sd = Environment.getExternalStorageDirectory();
	}

	@After
	public void tearDown()
	{
		// device is null when a test has already stopped it itself.
		if (device != null)
			device.stop();
	}

	@Test
	public void button1SendsAText()
	{
		click(R.id.button1);
		assertTrue(toasts("你好语音助理", 1));
		// A text arrives as type 1, a space and then the text itself.
		assertEquals("1 你好语音助理", device.received().get(0));
	}

	@Test
	public void button2SendsOnePosition() throws Exception
	{
		click(R.id.button2);
		assertTrue(toasts("发送位置点", 1));
		JSONObject data = position();
		// A single position goes out with type -1 and one point; position() has already checked
		// that the message is type 2.
		assertEquals(-1, data.getInt("type"));
		assertEquals(1, new JSONArray(data.getString("points")).length());
	}

	@Test
	public void button6SendsARouteOfTwoPoints() throws Exception
	{
		click(R.id.button6);
		assertTrue(toasts("发送路线", 1));
		JSONObject data = position();
		// A route carries type 3 and its two points.
		assertEquals(3, data.getInt("type"));
		assertEquals(2, new JSONArray(data.getString("points")).length());
	}

	@Test
	public void button3UploadsTheMusicFolder() throws Exception
	{
		// Two files of different sizes; each upload gives its own toast, hence 2.
		write("baidu/music/a.mp3", 300000);
		write("baidu/music/b.mp3", 2000);
		MainActivity demo = click(R.id.button3);
		assertTrue(toasts("发送音乐", 2));
		assertSent("sdcard/gardavel/music", "baidu/music/a.mp3", "baidu/music/b.mp3");
		assertEquals("发送音乐进度：100.0%", ((TextView) demo.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void button3SendsOnlyWhatTheDeviceLacks() throws Exception
	{
		write("baidu/music/a.mp3", 200000);
		byte[] whole = Files.readAllBytes(new File(sd, "baidu/music/a.mp3").toPath());
		// The device already holds the first 100000 of the 200000 bytes. The test expects the
		// whole file there afterwards and the progress to end at 50.0%.
		Files.write(new File(hud.getRoot(), "sdcard/gardavel/music/a.mp3").toPath(), Arrays.copyOf(whole, 100000));
		MainActivity demo = click(R.id.button3);
		assertTrue(toasts("发送音乐", 1));
		assertSent("sdcard/gardavel/music", "baidu/music/a.mp3");
		assertEquals("发送音乐进度：50.0%", ((TextView) demo.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void button5UploadsTheApks() throws Exception
	{
		write("baidu/apks/a.apk", 100000);
		write("baidu/apks/b.apk", 4000);
		MainActivity demo = click(R.id.button5);
		assertTrue(toasts("发送APP包", 2));
		assertSent("sdcard/gardavel/updateZip", "baidu/apks/a.apk", "baidu/apks/b.apk");
		assertEquals("发送APP进度：100.0%", ((TextView) demo.findViewById(R.id.textView2)).getText().toString());
		// The first message of the APK upload must carry packId -1002.
		assertTrue(device.received().get(0).contains("\"packId\":-1002"));
	}

	@Test
	public void button7DownloadsTheImageAndShowsIt() throws Exception
	{
		shadowOf(Host.app()).clearBroadcastIntents(); // the Wi-Fi's
		File remote = new File(hud.getRoot(), "sdcard/gardavel/music/qvode_image.png");
		try (FileOutputStream out = new FileOutputStream(remote))
		{ // the HUD's WeChat QR image
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Camera.install();
		click(R.id.button7);
		List<Intent> broadcasts = shadowOf(Host.app()).getBroadcastIntents();
		// The download counts as done once the media-scan broadcast appears, and its data must be
		// the local file's URI.
		assertTrue(Host.await(() -> scan(broadcasts) != null, 10000));
		File local = new File(sd, "DCIM/Camera/qvode_image.png");
		assertEquals(Uri.fromFile(local), scan(broadcasts).getData());
		assertArrayEquals(Files.readAllBytes(remote.toPath()), Files.readAllBytes(local.toPath()));
		// After the download, the image screen must come to the top with the file's path in the
		// qvode_path extra and show the 64-pixel-wide image.
		assertTrue(Host.await(() -> Host.top() instanceof WeiXinQvodeActivity, 10000));
		assertEquals(local.getPath(), Host.top().getIntent().getStringExtra("qvode_path"));
		ImageView qr = (ImageView) Host.top().findViewById(com.gardavel.phone.R.id.qvode_iv);
		assertEquals(64, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void button5ReportsAnEmptyApkAsFailed() throws Exception
	{
		// A zero-byte APK must end in the failure toast.
		write("baidu/apks/a.apk", 0);
		click(R.id.button5);
		assertTrue(Host.await(() -> ShadowToast.showedToast("发送APP包 faill"), 10000));
	}

	/** The phone has no camera folder to write the image into. */
	@Test
	public void button7WithoutACameraFolderFails() throws Exception
	{
		Files.write(new File(hud.getRoot(), "sdcard/gardavel/music/qvode_image.png").toPath(), bytes(100));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// System.out is captured because the failure only shows as printed text. The finally
		// restores it even when the wait times out.
		System.setOut(new PrintStream(out, true));
		try
		{
			click(R.id.button7);
			assertTrue(Host.await(() -> out.toString().contains("下载文件失败"), 10000));
		}
		finally
		{
			System.setOut(stdout);
		}
	}

	@Test
	public void aTextTheDeviceDoesNotAckFailsAfterTheTimeOut()
	{
		device.stop();
		device = null;
		click(R.id.button1);
		// The clock moves to 1 s before the timeout: no toast may show yet, and the failure toast
		// must follow within 3 s.
		Host.pump(UdpRequestCallback.TIME_OUT - 1000);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(Host.await(() -> ShadowToast.showedToast("你好语音助理 faill"), 3000));
	}

	/** The media scan the download asks for, among the broadcasts sent (the host's Wi-Fi ones too). */
	private static Intent scan(List<Intent> broadcasts)
	{
		for (Intent intent : broadcasts)
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()))
				return intent;
		return null;
	}

	private MainActivity click(int button)
	{
		MainActivity demo = Host.launch(MainActivity.class);
		// Every click launches a new activity, so tests share no screen state.
		demo.findViewById(button).performClick();
		return demo;
	}

	/** Waits for n toasts of the job; all of them must tell of success. */
	private boolean toasts(String job, int n)
	{
		// Waits up to 20 s for at least n toasts, then requires exactly n, with the success text
		// among them and no failure text.
		return Host.await(() -> ShadowToast.shownToastCount() >= n, 20000) && ShadowToast.shownToastCount() == n
				&& ShadowToast.showedToast(job + " succ") && !ShadowToast.showedToast(job + " faill");
	}

	private JSONObject position() throws Exception
	{
		String message = device.received().get(0);
		assertTrue(message.startsWith("2 "));
		// Drops the two-character prefix "2 " to leave the JSON.
		return new JSONObject(message.substring(2));
	}

	private void assertSent(String folder, String... files) throws Exception
	{
		for (String name : files)
		{
			File local = new File(sd, name);
			File remote = new File(hud.getRoot(), folder + "/" + local.getName());
			assertArrayEquals(name, Files.readAllBytes(local.toPath()), Files.readAllBytes(remote.toPath()));
		}
		// Expects one message per file, and none of them with status 1.
		assertEquals(files.length, device.received().size());
		assertFalse(device.received().toString().contains("\"status\":1"));
	}

	private void write(String name, int size) throws Exception
	{
		File file = new File(sd, name);
		// Creates any missing parent folders under the sd folder.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes(size));
	}

	private static byte[] bytes(int size)
	{
		byte[] b = new byte[size];
		// Seeding with the size makes the content repeatable: equal sizes give equal bytes.
		new Random(size).nextBytes(b);
		return b;
	}
}
