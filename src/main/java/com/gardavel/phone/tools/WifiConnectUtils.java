/*
 * Connects the device to a named Wi-Fi network. It turns Wi-Fi on if needed, reuses a saved
 * network with the same SSID or else adds a new open or WPA-PSK configuration, and then enables
 * that network.
 */
package com.gardavel.phone.tools;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

public class WifiConnectUtils {

	/**
	 * Joins the Wi-Fi network ssid (WPA with the password, or open when it is empty). Returns true
	 * when the connection was started.
	 */
	public static boolean connectWifi(String ssid, String password, WifiManager wifiManager) {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		// Saved configurations store the SSID in double quotes, so the lookup compares against the
		// quoted form.
		String quotedSsid = "\"" + ssid + "\"";
		// -1 means no network was found yet. addNetwork also returns -1 when it fails, and the
		// check below relies on that.
		int netId = -1;
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration existing : configs) {
				if (quotedSsid.equals(existing.SSID)) {
					netId = existing.networkId;
					break;
				}
			}
		}
		// When a saved entry exists, its stored settings are kept and the password argument is not
		// used.
		if (netId == -1) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = quotedSsid;
			if (TextUtils.isEmpty(password)) {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			} else {
				config.preSharedKey = "\"" + password + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			}
			netId = wifiManager.addNetwork(config);
		}
		if (netId == -1) {
			return false;
		}
		// Passing true disables the other configured networks, so the device tries only this one.
		return wifiManager.enableNetwork(netId, true);
	}
}
