package com.gardavel.phone.netcenter.entry;

/**
 * version is an int here and compares numerically, while crrVersion stays a String.
 */
public class PackUpdateInfo {
	/** 安装包id */
	public int id;
	/** 版本号*/
	public int version;
	/** 关键版本号  */
	public String crrVersion;
	/** 升级最新版本操作  (0:不用操作 1:强制更新 2:立即更新)*/
	public int strategy;
	/** 版本描述  */
	public String versionDesc;
	/** 版本名称  */
	public String versionName;
	/** 设备类型 */
	public String deviceType;
	/** 包类型描述  */
	public String packAssort;
	/** 包类型  */
	public int packType;
	public int flag;
	/** 地区id */
	public String areaId;
	/** 文件名 */
	public String fileName;
	public int pass;
	/** 包路径 */
	public String packPath;
}
