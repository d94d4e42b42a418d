package com.gardavel.phone.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.multidownload.aidl.DlEntity;
import com.gardavel.multidownload.download.FileEntity;
import com.gardavel.multidownload.download.FileLoaderManager;
import com.gardavel.phone.AboutActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.service.DataCenterService;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.PathUtil;
import com.gardavel.stub.device.HudDevice;
import com.gardavel.stub.files.FileServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Update packages: the HUD's newer packages downloaded after login and handed to it on its Wi-Fi; the app's own. */
public class UpdatePackagesTest extends PhoneTest
{
	private static List<String> urls(List<DlEntity> downloads)
	{
		List<String> urls = new ArrayList<>();
		for (DlEntity e : downloads)
			urls.add(e.url);
		return urls;
	}

	@Test
	public void theHudsPackagesDownloadThenGoToItOnItsWifi() throws Exception
	{
		HudDevice hud = device();
		File sent = new File("target/hud-device/" + HudDevice.UPDATE_ZIP);
		for (File f : sent.listFiles())
			f.delete();
		// an offline map half downloaded (paused): its resume data must outlive the packages' records
		File maps = Files.createTempDirectory("maps").toFile();
		Files.write(new File(maps, "map.zip").toPath(), new byte[1 << 20]);
		FileServer server = FileServer.start(maps);
		server.setPace(50);
		String map = server.url("map.zip");
		Host.wifi("HomeWiFi");
		DataCenterService.download(map, PathUtil.getExternCachePath("mapzip") + "/map.zip", 3);
		assertTrue(Host.await(() -> FileEntity.getEntityByUrl(map) != null
				&& FileEntity.getEntityByUrl(map).getThreadsEntities().size() == 3, 5000));
		DataCenterService.pause(map);

		home();
		assertTrue(Host.await(() -> DataCenterService.getAllFinishDownload().size() == 2, 10000));
		List<String> packages = urls(DataCenterService.getAllFinishDownload());
		assertTrue(packages.toString(), packages.get(0).endsWith("mcu_4.zip") || packages.get(1).endsWith("mcu_4.zip"));
		File mcu = new File(PathUtil.getExternCachePath("updatezip"), "mcu.zip");

		Host.wifi("CarPro_0001");
		assertTrue(Host.await(() -> FileLoaderManager.getAllDownload().size() == 1, 10000));
		assertEquals(map, FileLoaderManager.getAllDownload().get(0).getUrl());
		assertEquals(3, FileEntity.getEntityByUrl(map).getThreadsEntities().size());
		for (String url : packages)
			assertEquals("", ConfigurationData.readSpDataString(Host.app(), url, ""));
		assertEquals(mcu.length(), new File(sent, "mcu.zip").length());
		assertTrue(new File(sent, "update.zip").length() > 0);
		assertTrue(hud.received().toString(), hud.received().containsAll(java.util.Arrays.asList("6 1001",
				"7 {\"fileInfos\":\"\",\"size\":2,\"filesType\":1}")));
		server.stop();
	}

	/** The app's own update (package 105): NEW in the side menu, then its download ends in the installer. */
	@Test
	public void theAppsUpdateShowsNewThenInstalls()
	{
		MainActivity home = home();
		assertTrue(Host.await(() -> home.iv_new_circle.isShown(), 5000)); // the dot on the menu button
		assertEquals("NEW", home.tv_new_retangle.getText().toString());
		home.showMenu();
		Host.pump(500);
		assertTrue(home.tv_new_retangle.isShown());
		click(R.id.about_ours);
		assertTrue(Host.top() instanceof AboutActivity);
		click(R.id.check_upd);
		click(Host.app().getString(R.string.upd));
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.await(() -> shadowOf(notifications).getNotification(1) != null, 10000)); // the progress
		assertTrue(Host.await(() -> !Host.outside.isEmpty(), 5000));
		Intent install = Host.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("phone_1.0.1.apk", apk.getName());
		assertTrue(apk.isFile());
		assertEquals(null, shadowOf(notifications).getNotification(1));
	}
}
