/*
 * Holds a message type together with a receive hook that a subclass implements. The type is public
 * and can change after construction.
 */
package com.gardavel.udp;

/**
 * 接收HUD主动发来的消息，type 为消息的 cmd
 */
public abstract class MsgReceiveListener {

	public int type;

	public MsgReceiveListener(int type) {
		this.type = type;
	}

	public abstract void receive(Object data);
}
