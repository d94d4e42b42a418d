/*
 * Process-wide holder of the current NetWorkParams, written by NetworkCenterProxy and read by
 * OnLineManager on each connect. The synchronized accessors make a new value visible to the
 * network threads.
 */
package com.torteren.datacenter.network;

/**
 * Holds the TCP server's address, which OnLineManager connects to.
 */
public class SocketManager
{
	private static SocketManager sInstance = null;
	private NetWorkParams mNetWorkParams = null;

	public static synchronized SocketManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new SocketManager();
		}
		return sInstance;
	}

	public synchronized NetWorkParams getNetWorkParams()
	{
		return mNetWorkParams;
	}

	public synchronized void setNetWorkParams(NetWorkParams params)
	{
		mNetWorkParams = params;
	}
}
