package com.gardavel.phone.netcenter.entry;

/**
 * 离线地图安装包信息
 *
 */
public class PackMessageInfo {
	
	/** 安装包id */
	public int id;
	/** 版本号*/
	public String version;
	/** 城市名称  */
	public String cityName;
	/** 地区(城市)id  */
	public String areaId;
	/** 包类型 1 离线地图  */
	public int packType;
	/** 包类型描述  */
	public String packTypeName;
	/** 包类型 */
	public String packTypes;
	/** 包大小 单位MB */
	public String packSize;
	/** 创建时间 */
	public String createTime;
	/** 最后更新时间 */
	public String lastUpdate;
	/** 警车云序列号(UUID) */
	public String sn;
	/** 来源：1:警车云 2:车务通 */
	public String source;
	/** 安装包id */
	public String packId;
	/** 是否勾选 */
	public boolean isChecked = false;
}
