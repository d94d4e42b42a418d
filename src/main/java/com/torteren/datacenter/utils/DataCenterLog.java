/*
 * Formats each line as level, tag and message: e("NetworkCenter", "x") prints E/NetworkCenter: x.
 * The one-argument d and w use the tag DataCenter.
 */
package com.torteren.datacenter.utils;

/**
 * Log output of the data center library. It prints through System.out, so the library's packet
 * classes also run in a plain JVM (the stand-in server reuses them).
 */
public class DataCenterLog
{
	private static final String TAG = "DataCenter";

	public static void d(String msg)
	{
		d(TAG, msg);
	}

	public static void d(String tag, String msg)
	{
		print("D", tag, msg);
	}

	public static void i(String tag, String msg)
	{
		print("I", tag, msg);
	}

	public static void w(String msg)
	{
		print("W", TAG, msg);
	}

	public static void e(String tag, String msg)
	{
		print("E", tag, msg);
	}

	private static void print(String level, String tag, String msg)
	{
		System.out.println(level + "/" + tag + ": " + msg);
	}
}
