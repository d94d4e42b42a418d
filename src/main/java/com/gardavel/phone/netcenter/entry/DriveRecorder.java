/*
 * Serializable record of one drive, with addresses, mileage, speeds and times as strings and start
 * and end positions as doubles.
 */
package com.gardavel.phone.netcenter.entry;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 行车记录实体类
 */
public class DriveRecorder implements Serializable{
	private static final long serialVersionUID = 7295829621353967597L;
	/**行车记录ID*/
	public int id;
	/**行车记录创建时间*/
	public String createTime;
	/**下车地址*/
	public String offAddr;
	/**上车地址*/
	public String onAddr;
	/**行驶里程*/
	public String mileage;
	/**行驶速度：平均速度，最高速度，最低速度*/
	public String speedAvg,speedMax,speedMin;
	/**行车开始时间*/
	public String startTime;
	/**行车持续时间*/
	public String duration;
	/**行车结束时间*/
	public String endTime;
	public String downTime;
	/**下车经度*/
	public double offLng;
	/**下车纬度*/
	public double offLat;
	/**上车经度*/
	public double onLng;
	/**上车纬度*/
	public double onLat;
	public String type;
	public String sn;
	/** 开始时间的毫秒时间戳，由{@link com.gardavel.phone.netcenter.entry.DriveRecorder#setStartTime(String)} 设置*/
	public String timeMillis;
	
	/**
	 * The text must match yyyy-MM-dd HH:mm:ss in the default time zone. On a ParseException,
	 * startTime is still stored but timeMillis keeps its previous value, which is null on a new
	 * object. Assigning startTime directly leaves timeMillis unset.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
		SimpleDateFormat sdfrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdfrom.parse(startTime);
			this.timeMillis = String.valueOf(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
