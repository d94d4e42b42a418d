/*
 * Checks the update-package flow: after login two finished package downloads appear. Once the
 * phone joins the HUD's Wi-Fi, those files land in the HUD's folder under target/hud-device, the
 * package urls' stored preferences are emptied, and the HUD receives the account and a file
 * announcement. A paused map download started through DataCenterService runs alongside, so the
 * test can show that clearing the package records leaves that download's three thread records
 * intact. A last round trip off the HUD's Wi-Fi and back on checks that only the account is sent
 * again.
 */
package com.gardavel.phone.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.multidownload.aidl.DlEntity;
import com.gardavel.multidownload.download.FileEntity;
import com.gardavel.multidownload.download.FileLoaderManager;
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

/** Update packages: the HUD's newer packages downloaded after login and handed to it on its Wi-Fi. */
public class UpdatePackagesTest extends PhoneTest
{
	/**
	 * Keeps the downloads' order, so packages.get(0) is the first finished download.
	 */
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
		// The HUD's received folder is emptied first, so the sizes checked later come only from
		// this run.
		File sent = new File("target/hud-device/" + HudDevice.UPDATE_ZIP);
		for (File f : sent.listFiles())
			f.delete();
		// an offline map half downloaded (paused): its resume data must outlive the packages' records
		File maps = Files.createTempDirectory("maps").toFile();
		// One MiB of zero bytes (1 << 20 = 1048576) is enough for a paced transfer to still be
		// running when it is paused.
		Files.write(new File(maps, "map.zip").toPath(), new byte[1 << 20]);
		FileServer server = FileServer.start(maps);
		server.setPace(50);
		String map = server.url("map.zip");
		Host.wifi("HomeWiFi");
		// The download is split over 3 threads, and the wait lasts until all three thread records
		// exist, so the pause catches it partway.
		DataCenterService.download(map, PathUtil.getExternCachePath("mapzip") + "/map.zip", 3);
		assertTrue(Host.await(() -> FileEntity.getEntityByUrl(map) != null
				&& FileEntity.getEntityByUrl(map).getThreadsEntities().size() == 3, 5000));
		DataCenterService.pause(map);

		MainActivity home = home();
		// After login the two HUD packages finish downloading; the map, paused, is not among the
		// finished ones.
		assertTrue(Host.await(() -> DataCenterService.getAllFinishDownload().size() == 2, 10000));
		assertTrue(home.iv_new_circle.isShown()); // and the app's own update (105): NEW in the side menu
		assertEquals("NEW", home.tv_new_retangle.getText().toString());
		List<String> packages = urls(DataCenterService.getAllFinishDownload());
		// The finish order is not fixed, so mcu_4.zip may be either of the two.
		assertTrue(packages.toString(), packages.get(0).endsWith("mcu_4.zip") || packages.get(1).endsWith("mcu_4.zip"));
		File mcu = new File(PathUtil.getExternCachePath("updatezip"), "mcu.zip");

		Host.wifi("CarPro_0001");
		// After joining the HUD's network only the map is left in the loader, still with its three
		// thread records.
		assertTrue(Host.await(() -> FileLoaderManager.getAllDownload().size() == 1, 10000));
		assertEquals(map, FileLoaderManager.getAllDownload().get(0).getUrl());
		assertEquals(3, FileEntity.getEntityByUrl(map).getThreadsEntities().size());
		for (String url : packages)
			assertEquals("", ConfigurationData.readSpDataString(Host.app(), url, ""));
		// The HUD received mcu.zip at the same length as the cached copy.
		assertEquals(mcu.length(), new File(sent, "mcu.zip").length());
		assertTrue(new File(sent, "update.zip").length() > 0);
		// Messages are recorded as "type payload": "6 1001" carries the account, and the type 7
		// announcement gives size 2 and filesType 1 for the two packages.
		assertTrue(hud.received().toString(), hud.received().containsAll(java.util.Arrays.asList("6 1001",
				"7 {\"fileInfos\":\"\",\"size\":2,\"filesType\":1}")));

		// leaving the HUD's Wi-Fi and joining it again sends only the account: the packages went already
		int before = hud.received().size();
		// Going off the HUD's network and back on triggers the hand-over again.
		Host.wifi("HomeWiFi");
		Host.pump(1000);
		Host.wifi("CarPro_0001");
		assertTrue(Host.await(() -> hud.received().size() > before, 10000));
		Host.pump(3000);
		// Only what arrived after "before" is compared, and it must be just the account, because
		// the packages were already delivered.
		assertEquals(java.util.Arrays.asList("6 1001"), new ArrayList<>(hud.received().subList(before, hud.received().size())));
		// The file server is stopped only when every assertion has passed.
		server.stop();
	}
}
