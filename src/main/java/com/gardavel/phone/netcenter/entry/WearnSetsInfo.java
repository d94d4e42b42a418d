package com.gardavel.phone.netcenter.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>电子围栏、远程关锁等设置项信息</b></br>
 * 1.电子围栏：围栏设置</br>
 * 2.远程关锁：bigTypeId=10 点击切换开关，历史记录，软件更新，远程熄火，故障查询，复位，</br>
 *             ,铃声，远程关锁右上角中“保存”按钮</br>
 * 3.防盗信息：bigTypeId=9 开关切换,开关容易掉参数(闹钟,捕获,重启,锁死)，离开报警，右上角“保存”按钮</br> 
 * 4.微信设置：bigTypeId=5</br>
 * 5.服务设置，bigTypeId=6</br> 
 *
 */
public class WearnSetsInfo {
	
	public int retCode;
	/**
	 *  序列号
	 */
	public String sn;
	public String message;
	/**
	 * Starts as an empty list, so callers can add to it or iterate it without a null check.
	 */
	public List<ItemInfo> data = new ArrayList<>();
	
	public static class ItemInfo{
		/**
		 * typeId is a long here, while the other setting classes keep type ids as strings.
		 */
		public long typeId;// 子类型id：根据子类id获取状态信息
		public int status;// 状态信息：0非勾选状态,0x01勾选状态
		public String typeName;//子类型名称
		public String typeDesc;//子类型描述
		public String value;//信息值：服务设置：0不勾选，1勾选
		public String categoryName;//分类名称，服务设置
		
		/**
		 * Starts false.
		 */
		public boolean isChange;//用于前台服务设置中，判断是否重新打开此项
	}
}
