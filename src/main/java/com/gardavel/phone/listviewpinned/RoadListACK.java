/*
 * The parsed road-list answer: BaseInfo's status fields plus the roads, which start as an empty
 * list.
 */
package com.gardavel.phone.listviewpinned;

import com.gardavel.phone.netcenter.entry.BaseInfo;

import java.util.ArrayList;

public class RoadListACK extends BaseInfo {
	public ArrayList<RoadInfo> data = new ArrayList<RoadInfo>();
}
