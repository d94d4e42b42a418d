/*
 * Process-wide singleton that remembers the running Ftp4jService and whether it was marked closed;
 * while the flag is set getUdpService answers null, so callers restart the service through
 * startService. Only getInstance is synchronized, and the service reference and flag are plain
 * fields written without locking.
 */
package com.gardavel.ftp4j.service;

import android.content.Context;
import android.content.Intent;

/**
 * 持有正在运行的 Ftp4jService
 */
public class WifiServiceManager {

	private static WifiServiceManager instance;

	private Ftp4jService udpService;
	private boolean udpServiceClosed;

	public static synchronized WifiServiceManager getInstance() {
		if (instance == null) {
			instance = new WifiServiceManager();
		}
		return instance;
	}

	// udp 已关闭（onLowMemory）时返回 null，调用者会重新 startService
	public Ftp4jService getUdpService() {
		if (udpServiceClosed) {
			return null;
		}
		return udpService;
	}

	public void setUdpService(Ftp4jService udpService) {
		this.udpService = udpService;
	}

	public void setUdpServiceClosed(boolean closed) {
		this.udpServiceClosed = closed;
	}

	public void startService(Context context) {
		context.startService(new Intent(context, Ftp4jService.class));
	}
}
