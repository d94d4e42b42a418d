package com.gardavel.phone.netcenter.entry;

/**
 * Plain holder. Coordinates and time are strings, so no format is checked here.
 */
public class UploadWarningInfo {

	/**
	 * 报警类型id
	 */
	public String warnTypeId;
	/**
	 * 报警级别id
	 */
	public String warnLevelId;
	/**
	 * 报警时间
	 */
	public String warnTime;
	/**
	 * 序列号
	 */
	public String sn;
	/**
	 * 纬度
	 */
	public String lat;
	/**
	 * 经度
	 */
	public String lng;
	/**
	 * 手机号
	 */
	public String mobile;
	/**
	 * 用户id
	 */
	public String userid;
	/**
	 * 报警内容
	 */
	public String content;
	/**
	 * 报警地址
	 */
	public String address;
}
