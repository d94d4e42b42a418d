/*
 * Holds one road parsed from the road list; its pinyin drives grouping and sorting in the road
 * picker.
 */
package com.gardavel.phone.listviewpinned;

/**
 * A road of a city that road reminders can be set for.
 */
public class RoadInfo {
	public String id;// 路段id
	public String name;// 路名
	public String name_py;// 路名拼音
	public String roadclass;// 道路等级
	public String cityId;// 城市id
}
