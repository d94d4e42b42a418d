/*
 * Contact fields that default to empty strings rather than null.
 */
package com.gardavel.phone.netcenter.entry;

public class ContactsInfo
{
	public String name = "";
	public String phone = "";
	public String email = "";
	public String logo = "";
	public String description = "";
}
