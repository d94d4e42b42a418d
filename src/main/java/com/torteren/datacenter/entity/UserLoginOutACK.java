/*
 * Carries a single public int, mnRet, for a logout answer's result.
 */
package com.torteren.datacenter.entity;

public class UserLoginOutACK
{
	/**
	 * mnRet stays -1 until filled.
	 */
	public UserLoginOutACK()
	{
		mnRet = -1;
	}

	public int mnRet;
}
