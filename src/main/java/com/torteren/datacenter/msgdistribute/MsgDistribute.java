/*
 * Routes pushed messages from the receive loop to listeners in a process-wide singleton, keyed by
 * message type. The concurrent map lets listeners register on any thread while distribute runs on
 * the receive thread.
 */
package com.torteren.datacenter.msgdistribute;

import com.torteren.datacenter.utils.DataCenterLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands each pushed message to the listener registered for its type; a new registration for a
 * type replaces the previous one.
 */
public class MsgDistribute
{
	private static final String TAG = "MsgDistribute";

	/**
	 * Command id of a pushed message. Body: int type, content as a wide string, time (7 bytes).
	 */
	public static final short CMD_PUSH_MSG = 0x0020;

	private static MsgDistribute sInstance = null;
	private Map<Integer, ReceiveMessageListener> mListeners = new ConcurrentHashMap<Integer, ReceiveMessageListener>();

	public static synchronized MsgDistribute getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new MsgDistribute();
		}
		return sInstance;
	}

	public void registerMsgListen(ReceiveMessageListener listener)
	{
		// Keyed by getMsgType, so a second listener for the same type replaces the first.
		mListeners.put(listener.getMsgType(), listener);
	}

	public void distribute(MsgInfo msg)
	{
		ReceiveMessageListener listener = mListeners.get(msg.type);
		if (listener == null)
		{
			// A message with no listener is dropped after this warning.
			DataCenterLog.w("no listener for msg type " + msg.type);
			return;
		}
		// A listener's RuntimeException is caught and logged here. This keeps it from leaving
		// distribute and reaching the receive loop, whose catch handles only IOException.
		try
		{
			listener.receive(msg);
		}
		catch (RuntimeException e)
		{
			DataCenterLog.e(TAG, "listener of msg type " + msg.type + " failed: " + e);
		}
	}
}
