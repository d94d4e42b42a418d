/*
 * Plain gift record holding sender, receiver, a type code, resource address, expiry date and song
 * details, with osType starting at 1.
 */
package com.gardavel.phone.netcenter.entry;

/**
 * 礼包
 */
public class Gift {

	/**
	 * 赠送人
	 */
	public String sendUser;
	
	/**
	 * 收礼人
	 */
	public String reviceUser;

	/**
	 * 礼包类型
	 */
	public int proType;

	/**
	 * 资源地址
	 */
	public String resourceUrl;

	/**
	 * 截止日期
	 */
	public String outDate;
	
	public int osType = 1;
	
	public static final int GIFT_TYPE_GOLF = 1;
	public static final int GIFT_TYPE_MUSIC = 2;
	
	/**
	 * 歌手
	 */
	public String singer;
	public String musicName;
	public String musicUrl;
	
}
