/*
 * Reads the device's Wi-Fi state through the WifiManager obtained from the Context in Globals.
 * Both methods answer false or null when no Context has been set, instead of throwing.
 */
package com.gardavel.ftp4j.utill;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.gardavel.udp.utill.DataConverter;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class WifiUtill {

	private static WifiManager getWifiManager() {
		Context context = Globals.getContext();
		if (context == null) {
			return null;
		}
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public static boolean isWifiEnabled() {
		WifiManager wifiManager = getWifiManager();
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/**
	 * 本机wifi地址，没有时返回 null
	 */
	public static InetAddress getWifiIp() {
		WifiManager wifiManager = getWifiManager();
		if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
			return null;
		}
		// getIpAddress 为小端序
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		// Zero means Wi-Fi has no IPv4 address yet, so null is returned rather than 0.0.0.0.
		if (ip == 0) {
			return null;
		}
		try {
			// getByAddress throws UnknownHostException only for an array of the wrong length,
			// which is then printed and mapped to null.
			return InetAddress.getByAddress(DataConverter.intTo4Bytes(ip));
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}
	}
}
