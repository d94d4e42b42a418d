/*
 * Carries the TCP server's address and its port as text. OnLineManager parses the port only when
 * it connects, so a bad port fails there.
 */
package com.torteren.datacenter.network;

import java.net.InetAddress;

/**
 * Address and port of the TCP business server.
 */
public class NetWorkParams
{
	public String mBusinessPort;
	private InetAddress mBusinessAddress;

	public void setBusinessAddress(InetAddress address)
	{
		mBusinessAddress = address;
	}

	public InetAddress getBusinessAddress()
	{
		return mBusinessAddress;
	}
}
