/*
 * Plain holder for a file's name, path, index of total, status and callback.
 */
package com.gardavel.udp.entitybean;

import com.gardavel.udp.UdpRequestCallback;

public class BaseFileInfo {

	public String name;
	public String path;
	public int index;
	public int total = 1;
	public int status;
	public UdpRequestCallback callback;
}
