package com.gardavel.host;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gardavel.demo.MainActivity;
import com.gardavel.multidownload.aidl.DlEntity;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;
import com.gardavel.multidownload.aidl.IMultidownloadService;
import com.gardavel.multidownload.service.MultidownloadService;
import com.gardavel.multidownload.util.DownloadUtils;
import com.gardavel.stub.backend.BackendServer;
import com.gardavel.stub.backend.Store;
import com.gardavel.stub.device.HudDevice;
import com.gardavel.stub.files.FileServer;
import com.torteren.datacenter.service.DataCenterService;
import com.torteren.datacenter.utils.Utils;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: mvn -q -o test -Dtest=Start -Dprogram=NAME [-Dseconds=N]. It starts the stand-ins
 * the program needs, starts the program under Robolectric with the host's part (Host), runs the main
 * looper, then prints the screen's texts and writes target/start/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		String program = System.getProperty("program", "");
		long millis = Long.getLong("seconds", 5) * 1000;
		switch (program)
		{
		case "datacenter":
			datacenter(millis);
			break;
		case "download":
			download(millis);
			break;
		case "demo":
			demo(millis);
			break;
		default:
			throw new IllegalArgumentException("-Dprogram= one of: datacenter, download, demo");
		}
	}

	/**
	 * The data-center service against the stand-in backend: starts the service, logs the seed user in
	 * by the login broadcast and prints each login answer.
	 */
	static void datacenter(long millis)
	{
		BackendServer server = BackendServer.start(null);
		Store.User user = server.store.users.get(0);
		Host.config(Collections.singletonMap(Utils.KEY_CHECKIN_IP, server.checkInUrl()));
		System.out.println("== backend: " + server.checkInUrl() + ", TCP 127.0.0.1:" + server.tcpPort());
		Host.app().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				System.out.println("== datacenter: " + intent.getAction() + " userId="
						+ intent.getIntExtra(DataCenterService.USERID, 0));
			}
		}, new IntentFilter(DataCenterService.PHONE_LOGIN_SUCC_ACTION));
		Host.app().startService(new Intent(Host.app(), DataCenterService.class));
		Host.pump(0);
		System.out.println("== datacenter: " + DataCenterService.PHONE_LOGIN_ACTION + " " + user.account);
		Host.app().sendBroadcast(new Intent(DataCenterService.PHONE_LOGIN_ACTION)
				.putExtra(DataCenterService.USERID, user.account).putExtra(DataCenterService.PASSWORD, user.password));
		Host.pump(millis);
		server.stop();
	}

	/**
	 * The download service for a caller, with the file server (stand-in) serving -Dfolder= (default
	 * target/start/files, given a sample file): binds the service, downloads each served file with 3
	 * threads into target/start/download, prints the events and the lists.
	 */
	static void download(long millis) throws Exception
	{
		File folder = new File(System.getProperty("folder", "target/start/files"));
		if (folder.mkdirs())
		{
			byte[] sample = new byte[300000];
			new java.util.Random().nextBytes(sample);
			java.nio.file.Files.write(new File(folder, "sample.zip").toPath(), sample);
		}
		FileServer server = FileServer.start(folder);
		System.out.println("== file server: " + server.url(""));
		DownloadUtils.getInstance().init(Host.app());
		Intent intent = new Intent(Host.app(), MultidownloadService.class);
		IMultidownloadService service = IMultidownloadService.Stub.asInterface(
				Host.bindable(MultidownloadService.class).onBind(intent));
		service.registerCallback(new IDownloadCallback.Stub()
		{
			@Override
			public void downloadCallBck(FileResultEntity e)
			{
				System.out.println("== event: " + e.getUrl() + " status " + e.getStatus() + " " + e.getProgress() + "%");
			}
		});
		for (File file : folder.listFiles())
			service.download(server.url(file.getName()), "target/start/download/" + file.getName(), 3);
		Host.pump(millis);
		for (DlEntity e : service.getAllDownload())
			System.out.println("== download: " + e.url + " -> " + e.path + " " + e.length + " bytes, finished " + e.isSucess);
		server.stop();
	}

	/** The HUD-link demo screen, with the stand-in HUD device over target/start/hud-device. */
	static void demo(long millis) throws Exception
	{
		HudDevice device = HudDevice.start(new File("target/start/hud-device"));
		try
		{
			Host.wifi();
			Activity demo = Host.launch(MainActivity.class);
			Host.pump(millis);
			show("demo", demo);
		} finally
		{
			device.stop();
		}
	}

	/** Prints the activity's texts and writes its picture. */
	static void show(String program, Activity shown)
	{
		System.out.println("== " + program + ": " + shown.getClass().getName());
		System.out.print(Host.texts(shown));
		File png = new File("target/start/" + program + ".png");
		Host.png(shown, png);
		System.out.println("== picture: " + png.getAbsolutePath());
	}
}
