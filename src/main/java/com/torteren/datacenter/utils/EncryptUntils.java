/*
 * Encrypts and decrypts packet bodies with TEA. The 128-bit key is built from a string, and each
 * 8-byte block is read as two little-endian ints through DataOperator. encrypt pads the text and
 * transforms it in the caller's out buffer; decrypt works on a copy and strips the padding.
 */
package com.torteren.datacenter.utils;

import com.torteren.datacenter.dataOperator.DataOperator;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * TEA (32 rounds, 8-byte blocks) over packet bodies. The key is the check-in token: its UTF-8
 * bytes cut or zero-padded to 16. The plain text is padded PKCS#7-style to a multiple of 8, so
 * the cipher text is 1 to 8 bytes longer and decrypt recovers the plain length.
 */
public class EncryptUntils
{
	private static final int DELTA = 0x9E3779B9;

	/**
	 * Set from the check-in answer's token.
	 */
	public static String teaKey;

	/**
	 * Encrypts with teaKey into out; returns the cipher length, 0 on failure.
	 */
	public static int encrypt(byte[] plain, byte[] out)
	{
		return encrypt(plain, out, teaKey);
	}

	public static int encrypt(byte[] plain, byte[] out, String key)
	{
		int[] k = makeKey(key);
		// pad is always 1 to 8: 13 bytes get 3, and 16 bytes get a full block of 8, so 16 becomes
		// 24.
		int pad = 8 - plain.length % 8;
		int len = plain.length + pad;
		// With no key or an out buffer that is too small, nothing is written and 0 is returned.
		if (k == null || len > out.length)
		{
			return 0;
		}

		System.arraycopy(plain, 0, out, 0, plain.length);
		// Each pad byte holds the pad count, which decrypt reads back from the last byte.
		Arrays.fill(out, plain.length, len, (byte) pad);
		for (int off = 0; off < len; off += 8)
		{
			code(out, off, k, true);
		}
		return len;
	}

	/**
	 * Decrypts the first len bytes of data; null when the key is missing or the data is not a
	 * cipher text of that key.
	 */
	public static byte[] decrypt(byte[] data, int len, String key)
	{
		int[] k = makeKey(key);
		if (k == null || len <= 0 || len % 8 != 0)
		{
			return null;
		}

		byte[] plain = Arrays.copyOf(data, len);
		for (int off = 0; off < len; off += 8)
		{
			code(plain, off, k, false);
		}
		// The last byte is read as signed, so a value of 0x80 or above is negative and rejected
		// along with anything else outside 1 to 8.
		int pad = plain[len - 1];
		if (pad < 1 || pad > 8)
		{
			return null;
		}
		return Arrays.copyOf(plain, len - pad);
	}

	private static int[] makeKey(String key)
	{
		if (key == null || key.length() == 0)
		{
			return null;
		}

		byte[] bytes;
		try
		{
			// The key bytes are cut or zero-filled to 16: a 3-byte key fills bytes 0 to 2 and
			// leaves 3 to 15 zero.
			bytes = Arrays.copyOf(key.getBytes("UTF-8"), 16);
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
		int[] k = new int[4];
		for (int i = 0; i < 4; i++)
		{
			// Key word i is the little-endian int of bytes 4i to 4i+3.
			k[i] = DataOperator.getInt(bytes, i * 4);
		}
		return k;
	}

	private static void code(byte[] data, int off, int[] k, boolean encrypt)
	{
		int v0 = DataOperator.getInt(data, off);
		int v1 = DataOperator.getInt(data, off + 4);
		// DELTA * 32 wraps in int arithmetic to the value the encrypt loop's sum reaches after 32
		// rounds, so decryption starts where encryption ended.
		int sum = encrypt ? 0 : DELTA * 32;
		for (int i = 0; i < 32; i++)
		{
			if (encrypt)
			{
				sum += DELTA;
				// >>> keeps the shift unsigned, as TEA's 32-bit words need, and Java's int
				// addition wraps like unsigned arithmetic.
				v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
			}
			else
			{
				// Decryption undoes the two halves in reverse order and steps sum back afterwards,
				// so each round exactly mirrors an encrypt round.
				v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
				v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				sum -= DELTA;
			}
		}
		DataOperator.putInt(data, off, v0);
		DataOperator.putInt(data, off + 4, v1);
	}
}
