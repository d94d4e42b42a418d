/*
 * Serializes values into a growable byte array at a write cursor to build outgoing packet bodies
 * and headers. Each writer first calls hasData, which enlarges m_pData just enough, then puts the
 * value through DataOperator and advances m_pCursor by its width. getSize reports the cursor,
 * which is the number of bytes written, not the array's capacity. Strings are written as a short
 * length prefix, the encoded bytes and a zero terminator.
 */
package com.torteren.datacenter.dataOperator;

import com.torteren.datacenter.entity.TypeDefine;
import com.torteren.datacenter.utils.DataCenterLog;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * 数据包操作类(动态长度缓冲区)
 */
public class SendPacketOper extends DataPacket {
	/**
	 * Current capacity of m_pData; hasData keeps it equal to the array length.
	 */
	private int m_nMaxPacketSize = 0;

	private int SN_MAX_BUFFERSIZE = 1024;

	/**
	 * A starting size that is too small is not an error, because later writes grow the array.
	 */
	public SendPacketOper(int maxBufferSize) {
		SN_MAX_BUFFERSIZE = maxBufferSize;
		m_pData = new byte[SN_MAX_BUFFERSIZE];
		m_pCursor = 0;
		m_nMaxPacketSize = SN_MAX_BUFFERSIZE;
	}

	/**
	 * When the free space is short, grows the buffer to exactly m_pCursor + len and copies the old
	 * bytes over. It always returns true. For example, capacity 4, cursor 3 and len 4 give dtlen 3
	 * and a new capacity of 7.
	 */
	public boolean hasData(int len) {
		if (len > (m_nMaxPacketSize - m_pCursor)) {
			int dtlen = len - m_nMaxPacketSize + m_pCursor;
			byte[] temp = m_pData;
			m_nMaxPacketSize += dtlen;
			m_pData = new byte[m_nMaxPacketSize];
			System.arraycopy(temp, 0, m_pData, 0, temp.length);
		}
		return true;
	}

	@Override
	public int getSize() {
		return m_pCursor;
	}

	/**
	 * Writes UTF-16LE text cut to maxSize - 2 bytes, a leading short holding the character count
	 * including the terminator, and a trailing two-byte zero. For "ab" that is 4 text bytes and a
	 * prefix of (4 + 2) / 2 = 3, 8 bytes in all.
	 */
	public boolean writeWchar(String wStr, int maxSize) {
		if (wStr != null) {
			byte[] data = null;
			try {
				data = wStr.getBytes("UTF-16LE");
				if (data == null) {
					return false;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return false;
			}
			
			int dataSize = data.length;

			DataCenterLog.i("CommCenterService", "data.length ====== " + dataSize);
			
			if (dataSize > maxSize - 2) {
				dataSize = maxSize - 2;
			}
			
			if (hasData(dataSize + 4)) {
				write((short) ((dataSize + 2) / 2));

				try {
					System.arraycopy(data, 0, m_pData, m_pCursor, dataSize);
				} catch (Exception e) {
					return false;
				}
				m_pCursor += dataSize;

				write((short) 0);

				return true;
			}
		}
		return false;
	}


	/**
	 * Writes GBK text cut to maxSize - 1 bytes, a leading short of that byte count plus one, and
	 * one trailing zero byte. For "abc" with maxSize 19 this gives prefix 4, three bytes and 0,
	 * six bytes in all.
	 */
	public boolean writeChar(String aStr, int maxSize) {
		if (aStr != null) {
			byte[] data = null;
			try {
				data = aStr.getBytes("GBK");
				if (data == null) {
					return false;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return false;
			}
			int dataSize = data.length;
			
			if (dataSize > maxSize - 1) {
				dataSize = maxSize - 1;
			}
			
			if (hasData(dataSize + 3)) {
				write((short) (dataSize + 1));

				try {
					System.arraycopy(data, 0, m_pData, m_pCursor, dataSize);
				} catch (Exception e) {
					return false;
				}
				m_pCursor += dataSize;

				write((byte) 0);

				return true;
			}
		}
		return false;
	}

	/**
	 * Each numeric writer advances the cursor only when DataOperator reports the put succeeded.
	 */
	public boolean write(byte data) {
		int len = 1;
		if (hasData(len)) {
			if (DataOperator.putByte(m_pData, m_pCursor, data)) {
				m_pCursor += len;
				return true;
			}
		}
		return false;
	}

	public boolean write(short data) {
		int len = 2;
		if (hasData(len)) {
			if (DataOperator.putShort(m_pData, m_pCursor, data)) {
				m_pCursor += len;
				return true;
			}
		}
		return false;
	}

	public boolean write(int data) {
		int len = 4;
		if (hasData(len)) {
			if (DataOperator.putInt(m_pData, m_pCursor, data)) {
				m_pCursor += len;
				return true;
			}
		}
		return false;
	}

	public boolean write(long data) {
		int len = 8;
		if (hasData(len)) {
			if (DataOperator.putLong(m_pData, m_pCursor, data)) {
				m_pCursor += len;
				return true;
			}
		}
		return false;
	}

	public boolean write(float data) {
		int len = 4;
		if (hasData(len)) {
			if (DataOperator.putFloat(m_pData, m_pCursor, data)) {
				m_pCursor += len;
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the two flags, then type, ver, cmd, seq, sid, did and len in that order.
	 * NetProtocolLayer reads cmd, seq, sid and did at offsets 4, 6, 8 and 12, so this order must
	 * stay.
	 */
	public boolean writeHead(TypeDefine.XT_HEAD xt_head) {
		if (xt_head == null)
			return false;

		if (hasData(TypeDefine.XT_HEAD.getSize())) {
			write(TypeDefine.XT_HEAD.FLAG_1);
			write(TypeDefine.XT_HEAD.FLAG_2);

			write(xt_head.type);
			write(xt_head.ver);
			write(xt_head.cmd);
			write(xt_head.seq);
			write(xt_head.sid);
			write(xt_head.did);
			write(xt_head.len);

			return true;
		}

		return false;
	}

	/**
	 * Writes a seven-byte record: a short year, then month, day, hour, minute and second as bytes.
	 * Calendar.MONTH counts from zero, so one is added and January is stored as 1.
	 */
	public boolean write(Calendar time) {
		if (hasData(7)) {
			/* 年 */
			write((short) (time.get(Calendar.YEAR)));
			/* 月 */
			write((byte) (time.get(Calendar.MONTH) + 1));
			/* 日 */
			write((byte) time.get(Calendar.DAY_OF_MONTH));
			/* 时 */
			write((byte) time.get(Calendar.HOUR_OF_DAY));
			/* 分 */
			write((byte) time.get(Calendar.MINUTE));
			/* 秒 */
			write((byte) time.get(Calendar.SECOND));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * If len exceeds data's length, arraycopy throws and the method returns false without moving
	 * the cursor.
	 */
	public boolean writePacket(byte[] data, int len) {
		if (data == null) {
			return false;
		}

		if (hasData(len)) {
			try {
				System.arraycopy(data, 0, m_pData, m_pCursor, len);
			} catch (Exception e) {
				return false;
			}

			m_pCursor += len;

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes every byte with no length prefix; each single-byte write grows the buffer on its own.
	 */
	public boolean write(byte[] data) {

		if (hasData(8)) {
			for (int i = 0; i < data.length; i++) {
				write(data[i]);
			}
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Splits the text on '-' into year, month and day and writes the same seven-byte layout with
	 * zero time fields. A null string writes year 0 and all-zero fields. A non-numeric part throws
	 * NumberFormatException.
	 */
	public boolean write(String time) {

		int year = 0, month = 0, day = 0;
		if (time != null) {
			String[] t = time.split("-");
			year = Integer.parseInt(t[0]);
			month = Integer.parseInt(t[1]);
			day = Integer.parseInt(t[2]);

		}
		if (hasData(7)) {
			/* 年 */
			write((short) (year));
			/* 月 */
			write((byte) (month));
			/* 日 */
			write((byte) (day));
			/* 时 */
			write((byte) 0);
			/* 分 */
			write((byte) 0);
			/* 秒 */
			write((byte) 0);
			return true;
		} else {
			return false;
		}
	}
}
