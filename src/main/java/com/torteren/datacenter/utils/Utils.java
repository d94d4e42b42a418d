/*
 * Static helpers. One loads a key=value config file into a map with trimmed values; the other
 * hashes a string to a slice of its MD5 hex digest.
 */
package com.torteren.datacenter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Properties;

public class Utils
{
	/**
	 * Keys of /data/system/AppConfig.prop (key=value lines).
	 */
	public static final String KEY_CHECKIN_IP = "checkin_ip";
	public static final String KEY_SOCKET_IP = "socket_ip";
	public static final String KEY_SOCKET_PORT = "socket_port";
	public static final String KEY_BIZ_IP = "biz_ip";
	public static final String KEY_BIZ_TOKENKEY = "biz_tokenkey";
	public static final String KEY_FILE_IP = "file_ip";

	/**
	 * Reads a file of key=value lines; a key the file does not hold maps to null.
	 */
	public static HashMap<String, String> parseConfigFile(File file) throws IOException
	{
		Properties properties = new Properties();
		InputStream in = new FileInputStream(file);
		try
		{
			// Properties.load also accepts key:value and key value lines, skips lines starting
			// with # or !, and unescapes backslashes.
			properties.load(in);
		}
		finally
		{
			in.close();
		}

		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : properties.stringPropertyNames())
		{
			// load already drops leading spaces from values, so this trim removes trailing ones.
			map.put(key, properties.getProperty(key).trim());
		}
		return map;
	}

	/**
	 * MD5 of the UTF-8 bytes of str as lowercase hex, cut with substring(offset, end); (0, 32) gives
	 * the whole digest. A null str gives "".
	 */
	public static String getMD5Str(String str, int offset, int end)
	{
		if (str == null)
		{
			return "";
		}

		byte[] digest = null;
		try
		{
			digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}

		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < digest.length; i++)
		{
			// %02x keeps leading zeros, so the string is always 32 characters, two per digest
			// byte.
			md5StrBuff.append(String.format("%02x", digest[i] & 0xFF));
		}
		// substring(8, 24) gives the middle 16 characters. Offsets outside 0 to 32, or an end
		// below the offset, throw StringIndexOutOfBoundsException.
		return md5StrBuff.substring(offset, end);
	}
}
