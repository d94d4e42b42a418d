/*
 * Base of the packet readers and writers: subclasses set m_pData and advance m_pCursor, and
 * getSize and getData report everything before the cursor, getData as a fresh copy.
 */
package com.torteren.datacenter.dataOperator;

import java.util.Arrays;

/**
 * A packet buffer and its cursor.
 */
public abstract class DataPacket
{
	protected byte[] m_pData = null;
	protected int m_pCursor = 0;

	public int getSize()
	{
		return m_pCursor;
	}

	/**
	 * The bytes written so far.
	 */
	public byte[] getData()
	{
		return Arrays.copyOf(m_pData, m_pCursor);
	}
}
