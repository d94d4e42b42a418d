/*
 * Common reply fields; retCode starts at -1 until a parser sets it.
 */
package com.gardavel.phone.netcenter.entry;

public class BaseInfo
{
	public int retCode = -1;
	public String message;

	public int curPage;

	public int pageSize;
	public int totalPage;
	public String dataStr;
}
