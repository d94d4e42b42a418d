/*
 * Paged drive-record reply; curPage and totalPage default to 1 and data starts empty.
 */
package com.gardavel.phone.netcenter.entry;

import java.util.ArrayList;

public class DriveRecorderACK {

	/**回复消息*/
	public String message;

	/**回复代码*/
	public int retCode;

	/**当前获取分页*/
	public int curPage = 1;
	
	/** 总页数*/
	public int totalPage = 1;
	
	/** 获取的数据 */
	public ArrayList<DriveRecorder> data = new ArrayList<DriveRecorder>();
}
