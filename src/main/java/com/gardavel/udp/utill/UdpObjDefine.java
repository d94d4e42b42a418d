/*
 * Port, marker byte values and field widths that describe the layout of a UDP frame.
 */
package com.gardavel.udp.utill;

public class UdpObjDefine {
	public static final int PORT = 2422;
	/**
	 * 28 is the sum of the head marker, reserve, version, head check, sequence and data length
	 * widths (2+16+1+1+4+4).
	 */
	public static final int UDP_HEADER_LENGH = 28;
	public static final byte HEAD_CHAR_1 = 0x0d;
	public static final byte HEAD_CHAR_2 = 0x0f;
	public static final int HEAD_CHAR_LEN = 2;
	public static final int RESERVE_LEN = 16;
	public static final int VER_LEN = 1;
	public static final int HEAD_CRC_LEN = 1;
	public static final byte VERSON_CHAR = 0x01;
	public static final int SEQ_LEN = 4;
	public static final int DATALENTH_LEN = 4;
	public static final int DATA_CRC_LEN = 1;
	public static final byte END_CHAR = 0x0e;
	public static final int END_CHAR_LEN = 1;

}
