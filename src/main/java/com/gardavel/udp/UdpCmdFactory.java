/*
 * Builds and checks the framed packets of the UDP protocol. makdMessage fills a buffer field by
 * field in layout order. parseMessage checks the head bytes, the header CRC, the length, the end
 * byte and the data CRC, then returns a copy of the payload.
 */
package com.gardavel.udp;

import com.gardavel.udp.utill.DataChecker;
import com.gardavel.udp.utill.DataConverter;
import com.gardavel.udp.utill.UdpObjDefine;

import java.util.Arrays;

/**
 * 组包/解包：head(2) reserve(16) version(1) headCRC(1) seq(4) length(4) data(n) dataCRC(1) end(1)
 */
public class UdpCmdFactory {

	/**
	 * Offset of seq. With the sizes in the layout comment it is 2 + 16 + 1 + 1 = 20, so the
	 * version sits at 18 and the header CRC at 19.
	 */
	public static final int SEQ_POS = UdpObjDefine.HEAD_CHAR_LEN + UdpObjDefine.RESERVE_LEN
			+ UdpObjDefine.VER_LEN + UdpObjDefine.HEAD_CRC_LEN;

	public static byte[] makdMessage(byte version, int seq, byte[] reserve, byte[] data) {
		int n = data.length;
		byte[] buf = new byte[UdpObjDefine.UDP_HEADER_LENGH + n + UdpObjDefine.DATA_CRC_LEN
				+ UdpObjDefine.END_CHAR_LEN];
		buf[0] = UdpObjDefine.HEAD_CHAR_1;
		buf[1] = UdpObjDefine.HEAD_CHAR_2;
		// reserve must hold at least RESERVE_LEN bytes, and only that many are copied.
		System.arraycopy(reserve, 0, buf, UdpObjDefine.HEAD_CHAR_LEN, UdpObjDefine.RESERVE_LEN);
		buf[SEQ_POS - 2] = version;
		buf[SEQ_POS - 1] = DataChecker.getCRCCheckByte(buf, 0, SEQ_POS - 1);
		System.arraycopy(DataConverter.intTo4Bytes(seq), 0, buf, SEQ_POS, UdpObjDefine.SEQ_LEN);
		System.arraycopy(DataConverter.intTo4Bytes(n), 0, buf, SEQ_POS + UdpObjDefine.SEQ_LEN,
				UdpObjDefine.DATALENTH_LEN);
		System.arraycopy(data, 0, buf, UdpObjDefine.UDP_HEADER_LENGH, n);
		// The data CRC is written right after the payload and the end byte last, so a 3-byte
		// payload makes a packet of header + 5 bytes.
		buf[UdpObjDefine.UDP_HEADER_LENGH + n] = DataChecker.getCRCCheckByte(buf,
				UdpObjDefine.UDP_HEADER_LENGH, UdpObjDefine.UDP_HEADER_LENGH + n);
		buf[buf.length - 1] = UdpObjDefine.END_CHAR;
		return buf;
	}

	/**
	 * 校验收到的包，返回其中的 data；包不完整或校验错误时返回 null。seq 在 SEQ_POS 处
	 */
	public static byte[] parseMessage(byte[] buf, int length) {
		int header = UdpObjDefine.UDP_HEADER_LENGH;
		int tail = UdpObjDefine.DATA_CRC_LEN + UdpObjDefine.END_CHAR_LEN;
		if (buf == null || length < header + tail || buf[0] != UdpObjDefine.HEAD_CHAR_1
				|| buf[1] != UdpObjDefine.HEAD_CHAR_2
				|| !DataChecker.checkDataIsComplete(buf, 0, SEQ_POS - 1, buf[SEQ_POS - 1])) {
			return null;
		}
		int n = DataConverter.getInt(buf, SEQ_POS + UdpObjDefine.SEQ_LEN);
		// n is read from the packet itself, so it is checked against the received length before it
		// is used as an index. Bytes after the end byte are ignored.
		if (n < 0 || n > length - header - tail || buf[header + n + 1] != UdpObjDefine.END_CHAR
				|| !DataChecker.checkDataIsComplete(buf, header, header + n, buf[header + n])) {
			return null;
		}
		return Arrays.copyOfRange(buf, header, header + n);
	}
}
