/*
 * Base for push listeners: the type given to the constructor is the key MsgDistribute stores the
 * listener under, and receive is called for each message of that type.
 */
package com.torteren.datacenter.msgdistribute;

/**
 * Receives the pushed messages of one type, on the network receive thread.
 */
public abstract class ReceiveMessageListener
{
	private int mMsgType;

	public ReceiveMessageListener(int msgType)
	{
		mMsgType = msgType;
	}

	public int getMsgType()
	{
		return mMsgType;
	}

	public abstract void receive(MsgInfo msg);
}
