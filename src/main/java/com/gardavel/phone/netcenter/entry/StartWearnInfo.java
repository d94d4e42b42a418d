package com.gardavel.phone.netcenter.entry;

import java.io.Serializable;
import java.util.Calendar;

public class StartWearnInfo implements Serializable{

	/**
	 * Changing this stops instances serialized before the change from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	public String sn;// 序列号
	public int source;// 来源:1:警车云 2:车务通 
	public String id;// 记录ID
	public String createTime;// 创建时间
	public String type;// 修改类型
	public String page;// 页信息
	public String timeInterval;// 遥控的时间间隔
	public String message;
	public int retCode;
	public boolean hasData;//有没有数据
	
	public int mnRet = -1;
	/**
	 * 24小时 更新时间
	 */
	public Calendar mtDateTime = Calendar.getInstance();
	/**
	 * 布放开关,
	 */
	public byte openFlag = 0;
	/**
	 * These text fields start as empty strings, not null. weekCycle starts as null.
	 */
	public String phoneNumber = "" ;   //第一个号码： 必须是手机号码，接受短信报警的主要号码
	public String beginTime = "";      //开始时间， HHMMSS， 如120230， 代表”12:02:03“
	public String endTime = "";
	public byte[] weekCycle = null;
	public String weekpara = "";       //周期参数：按照二进制位来控制周日到周六， bit==1 该日布防工作，否则不工作。
	public String beginDate = "";      //开始日期， （ 字符串 YYYYMMDD ，如 20091227 .
	public String endDate = "";        //结束日期，定时遥控使用， 字符串 YYYYMMDD ，如 20091228

	public String beginDateStr;// 开始日期， （ 字符串 YYYY-MM-DD hh:mm:ss）
	public String endDateStr;// 结束日期，定时遥控使用，字符串 YYYY-MM-DD hh:mm:ss
	
	/**
	 * Example: 3 sets both bits, so interval reporting and triangulation are supported. 1 supports
	 * only interval reporting.
	 */
	public byte timeFlag = 0; //bit0: 0:不支持 1:支持上报时间间隔  
	                            //bit1: 0：不支持 1: 支持计算三角定位        
	
}
