/*
 * Holds a user profile as plain public fields with no behavior; CheckBizResult copies all fifteen
 * through a Parcel one by one.
 */
package com.torteren.datacenter.entity;

public class UserInfo
{
	public String activedate;
	public String carnikename;
	public String email;
	public String mobileno;
	public String nickname;
	public String nicknamepinyin;
	public int 	  carid;
	public int    cityid;
	public int    isactive;
	public int    sex;
	public int    userid;
	public String photoid;
	public String signature;
	public String usercarphoto;
	public String userphoto;
}
