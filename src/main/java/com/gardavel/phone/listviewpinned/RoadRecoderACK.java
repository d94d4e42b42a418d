/*
 * A server response that extends BaseInfo with a list of road records, each tying a road and city
 * to weekdays and per-direction time details.
 */
package com.gardavel.phone.listviewpinned;

import com.gardavel.phone.netcenter.entry.BaseInfo;

import java.util.ArrayList;

public class RoadRecoderACK extends BaseInfo
{
	public ArrayList<RoadRecoder> datas = new ArrayList<RoadRecoder>();

	public static class RoadRecoder
	{
		public int id;
		public String weeks;// 星期，如 0,1,2,3

		public String roadId;// 路段id
		public String address;// 路线名
		public String cityId;// 城市id
		public String cityName;// 城市名
		public ArrayList<RoadDirectionDetail> directInfos = new ArrayList<RoadDirectionDetail>();

	}
}
