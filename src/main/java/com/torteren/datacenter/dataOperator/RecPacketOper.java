/*
 * Walks a received, decrypted body from front to back with a cursor, reading little-endian
 * numbers, a 7-byte time and length-prefixed strings. Every read first checks that it stays inside
 * the first len bytes and throws IndexOutOfBoundsException if not.
 */
package com.torteren.datacenter.dataOperator;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * Reads a received body in the layout SendPacketOper writes.
 */
public class RecPacketOper extends DataPacket
{
	private int m_nLen = 0;

	public RecPacketOper(byte[] packet, int len)
	{
		m_pData = packet;
		// The bound for reads is len, not packet.length, so a larger buffer can be parsed only in
		// part.
		m_nLen = len;
		m_pCursor = 0;
	}

	/**
	 * One byte as 0..255.
	 */
	public int readByte()
	{
		check(1);
		return m_pData[m_pCursor++] & 0xFF;
	}

	private short readShort()
	{
		check(2);
		short value = DataOperator.getShort(m_pData, m_pCursor);
		m_pCursor += 2;
		return value;
	}

	public int readInt()
	{
		check(4);
		int value = DataOperator.getInt(m_pData, m_pCursor);
		m_pCursor += 4;
		return value;
	}

	/**
	 * The 7 bytes of SendPacketOper.write(Calendar): short year, then month (1-12), day, hour,
	 * minute and second.
	 */
	public void readTime(Calendar time)
	{
		int year = readShort();
		int month = readByte();
		int day = readByte();
		int hour = readByte();
		int minute = readByte();
		int second = readByte();
		// Calendar months count from 0, hence month - 1. Milliseconds are cleared so that the
		// result depends only on the packet.
		time.set(year, month - 1, day, hour, minute, second);
		time.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Appends a string written by writeWchar: a count of 16-bit units (terminator included), the
	 * UTF-16LE text and a zero short.
	 */
	public void readSpecialStrW(StringBuffer buffer)
	{
		// The count includes the terminator, so a count of 3 means 2 units: 4 bytes of text are
		// read and the next 2 are skipped.
		readString(buffer, (readShort() - 1) * 2, 2, "UTF-16LE");
	}

	/**
	 * Appends a string written by writeChar: a byte count (terminator included), the GBK text and
	 * a zero byte.
	 */
	public void readSpecialStrA(StringBuffer buffer)
	{
		readString(buffer, readShort() - 1, 1, "GBK");
	}

	private void readString(StringBuffer buffer, int size, int end, String charset)
	{
		// The check covers the terminator too, so skipping it never moves the cursor past len.
		check(size + end);
		try
		{
			buffer.append(new String(m_pData, m_pCursor, size, charset));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
		m_pCursor += size + end;
	}

	private void check(int size)
	{
		if (size < 0 || m_pCursor + size > m_nLen)
		{
			throw new IndexOutOfBoundsException("packet too short: " + m_nLen);
		}
	}
}
