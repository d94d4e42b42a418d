package com.gardavel.phone.netcenter.entry;

import java.util.ArrayList;

/**
 * 离线地图信息， 用于保存 离线地图
 *
 */
public class OfflineMapInfo {
	
	public int retCode = -1;
	public String message;
	public String page;
	public ArrayList<OfflineMap> offlineMapList;

	/**
	 * The list is created here, so it is empty rather than null after construction.
	 */
	public OfflineMapInfo() {
		offlineMapList = new ArrayList<OfflineMapInfo.OfflineMap>();
	}
	
	// 离线包 下载类型
	public static final int TYPE_DEFAULT = 0; //默认
	/**
	 * These are the values of OfflineMap.downloadStatu.
	 */
	public static final int TYPE_DOWNLOADING = 1; //下载中
	public static final int TYPE_PAUSE = 2; //暂停下载
	public static final int TYPE_FINISH = 3; //下载完成
	public static final int TYPE_HASUPDATE = 4; //有更新 显示”更新“按钮
	
	public static class OfflineMap {
		public int id;// 类型id vin
		public String versionName;
		public String version;
		public String versionDesc;
		public int packType;// 包类型
		public String packageTypeName;//包类型描述
		public int packAssort;// 包类型
		public String deviceType;//设备类型
		public String status;//是否可读
		public String cityName;//城市名
		public String areaId;//地区id
		public String fileName;//文件名
		public String packPath;//包路径
		public String createTime;//创建时间
		public String lastUpdate;//最后更新时间
		public double packSize;//包大小：单位mb
		public String md5;//md5编码
		public String addBy;// 安装包添加人
		public String updateBy;// 安装包更新人
		
		/**
		 * An int field starts at 0, which equals TYPE_DEFAULT until it is set.
		 */
		public int downloadStatu;//下载状态：参考常量4个常量
		public int progress;// 进度
		public boolean isChecked = false;// 是否选中
	}
}
