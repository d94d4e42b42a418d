/*
 * Holds a reply from BaseInfo carrying saved addresses, each with ids, type, source, name, address
 * text, string coordinates and timestamps.
 */
package com.gardavel.phone.netcenter.entry;

import java.util.ArrayList;

public class UsedAddressACK extends BaseInfo{
	public ArrayList<UsedAddressInfo> datas = new ArrayList<UsedAddressInfo>();
	
	public static class UsedAddressInfo{
		public int id;
		public String userid;
		public int type;
		public int source;
		public String name;
		public String addr;
		public String lat;
		public String lng;
		public String create_time;
		public String update_time;
	}
}
