/*
 * Holds one request parameter. The name is fixed at construction, while setValue can replace the
 * value.
 */
package com.torteren.datacenter.aidl;

/**
 * One name=value parameter of an HTTP request.
 */
public class HttpParam
{
	private String name;
	private String value;

	public HttpParam(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
