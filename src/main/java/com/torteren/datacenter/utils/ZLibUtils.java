/*
 * Deflates a whole byte array in one call into zlib-wrapped output. It drains the Deflater 1 KB at
 * a time until it is finished, then frees its native memory with end().
 */
package com.torteren.datacenter.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * zlib compression of packet bodies (0x0015 and 0x0017).
 */
public class ZLibUtils
{
	public static byte[] compress(byte[] data)
	{
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();

		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[1024];
		while (!deflater.finished())
		{
			int count = deflater.deflate(buffer);
			out.write(buffer, 0, count);
		}
		deflater.end();
		return out.toByteArray();
	}
}
