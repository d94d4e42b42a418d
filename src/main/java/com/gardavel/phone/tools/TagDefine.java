/*
 * Shared constants: two integer login-type codes and string keys, several of them named for saved
 * login settings, guide and auto-login flags, a list position, coordinates and an address.
 */
package com.gardavel.phone.tools;

public class TagDefine {
	/**
	 * These codes are the int values read under LOGIN_TYPE; isBindState in ToolUtils compares the
	 * stored value with LOGIN_TYPE_WX.
	 */
	public static final int LOGIN_TYPE_WX=1;
	public static final int LOGIN_TYPE_ACCOUNT=2;
	public static final String LOGIN_TYPE="login_type";
	public static final String CONFIG_ACCOUNT="account";
	public static final String CONFIG_PASSWORD="password";
	public static final String CONFIG_ISREMEMBER_PASSWORD="isRemember_password";
	public static final String WEIXIN_CODE="weixin_code";
	public static final String IFAUTOLOGIN="if_aouto_login";
	public static final String IFSHOWGUID="if_show_guid";
	public static final String BUNDLE_DATA_POSITION="bundle_data_position";
	public static final String ELON="elon";
	public static final String ELAT="elat";
	public static final String ADDRESS="address";
}
