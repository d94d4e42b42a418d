/*
 * Packs and unpacks little-endian integers and floats in byte arrays for the packet and cipher
 * code. Every typed put and get goes through one private putLong or getLong that takes a byte
 * count.
 */
package com.torteren.datacenter.dataOperator;

/**
 * Reads and writes the packets' numbers, little-endian. A put that does not fit returns false
 * and writes nothing.
 */
public class DataOperator
{
	public static boolean putByte(byte[] buffer, int offset, byte value)
	{
		return putLong(buffer, offset, value, 1);
	}

	public static boolean putShort(byte[] buffer, int offset, short value)
	{
		return putLong(buffer, offset, value, 2);
	}

	public static boolean putInt(byte[] buffer, int offset, int value)
	{
		return putLong(buffer, offset, value, 4);
	}

	public static boolean putLong(byte[] buffer, int offset, long value)
	{
		return putLong(buffer, offset, value, 8);
	}

	public static boolean putFloat(byte[] buffer, int offset, float value)
	{
		// The float is written as its IEEE 754 bit pattern, so 1.0f becomes the int 0x3F800000.
		return putInt(buffer, offset, Float.floatToIntBits(value));
	}

	public static int getInt(byte[] buffer, int offset)
	{
		return (int) getLong(buffer, offset, 4);
	}

	public static short getShort(byte[] buffer, int offset)
	{
		return (short) getLong(buffer, offset, 2);
	}

	private static boolean putLong(byte[] buffer, int offset, long value, int size)
	{
		// The bounds test runs before any write, so a put that fails leaves no partial value
		// behind.
		if (buffer == null || offset < 0 || offset + size > buffer.length)
		{
			return false;
		}
		for (int i = 0; i < size; i++)
		{
			// Byte i takes bits 8i to 8i+7, lowest first: the short 0x1234 becomes 0x34, 0x12.
			buffer[offset + i] = (byte) (value >> (8 * i));
		}
		return true;
	}

	private static long getLong(byte[] buffer, int offset, int size)
	{
		long value = 0;
		for (int i = 0; i < size; i++)
		{
			// Masking with 0xFFL keeps each byte's sign from spreading. The narrowing casts in
			// getInt and getShort then restore the sign, so bytes FF FF read as the short -1.
			value |= (buffer[offset + i] & 0xFFL) << (8 * i);
		}
		return value;
	}
}
