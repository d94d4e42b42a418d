/*
 * Frames message bodies into numbered, encrypted packets and reads header fields back out of
 * received packets. Every packet gets the static userId as its source id and a sequence number
 * from a shared counter guarded by seqMutex. The read helpers use the offsets at which
 * SendPacketOper.writeHead places cmd, seq, sid and did.
 */
package com.torteren.datacenter.databuffer;

import com.torteren.datacenter.dataOperator.DataOperator;

/**
 * 消息协议解析层
 */
public class NetProtocolLayer {

	/**
	 * Source id stamped on every packet built here; it starts at 0.
	 */
	public static int userId = 0;

	public static String SN = "";

	private static short packetSeq = 0;
	private static Object seqMutex = new Object();

	private static NetProtocolLayer sInstance = null;

	public static NetProtocolLayer getInstance() {
		if (sInstance == null) {
			sInstance = new NetProtocolLayer();
		}
		return sInstance;
	}

	private NetProtocolLayer() {
	}

	/**
	 * Increments before returning, so the first number after a reset is 1. Past 32767 the short
	 * wraps to -32768.
	 */
	public static short getSendSeq() {
		synchronized (seqMutex) {
			packetSeq++;
			return packetSeq;
		}
	}

	/**
	 * Sends to destination 0 with the next sequence number.
	 */
	public byte[] createPacket(short cmdId, byte[] data, int len) {
		return createPacket(cmdId, data, len, 0);
	}

	/**
	 * Returns null when encoding fails; otherwise copies exactly getDataSize bytes into a new
	 * array.
	 */
	public byte[] createPacket(byte flag, short cmdId, byte[] data, int len, int desUserID, short iSeq) {
		byte[] newData = null;
		NetDataEncode dataPacket = new NetDataEncode();

		if (!dataPacket.encodeBuffer(flag, cmdId, data, len, userId, desUserID, iSeq)) {
			return null;
		}
		byte[] sendData = dataPacket.getData();
		int sendLen = dataPacket.getDataSize();

		newData = new byte[sendLen];
		System.arraycopy(sendData, 0, newData, 0, sendLen);

		return newData;
	}

	public byte[] createPacket(short cmdId, byte[] data, int len, int destUserID) {
		// Uses packet type 0x01 and draws a fresh sequence number on each call.
		return createPacket((byte) 0x01, cmdId, data, len, destUserID, getSendSeq());
	}

	public static int getCmdId(short cmdId) {
		// Reads the command as unsigned, so (short) 0x8001 becomes 32769 instead of -32767.
		return (cmdId & 0xFFFF);
	}

	public static void ReSetSeq() {
		synchronized (seqMutex) {
			packetSeq = 0;
		}
	}

	public static int getDid(byte[] packet) {
		return DataOperator.getInt(packet, 12);
	}

	public static int getSid(byte[] packet) {
		return DataOperator.getInt(packet, 8);
	}

	public static short getSeq(byte[] packet) {
		return DataOperator.getShort(packet, 6);
	}

	public static short getCmd(byte[] packet) {
		return DataOperator.getShort(packet, 4);
	}
}
