/*
 * Holds a login reply as public fields; the constructor sets mnRet to -1 and creates the time and
 * userInfo objects.
 */
package com.torteren.datacenter.entity;

import java.util.Calendar;

public class UserLoginACK
{
	public UserLoginACK()
	{
		mnRet = -1;
		time = Calendar.getInstance();
		userInfo  = new UserInfo();
	}
	
	public String sn;
	
	public Calendar time;
	
	public int mnRet;
	
	public boolean isVisitor;
	
	public UserInfo userInfo;
	
	public int cbSize;
}
