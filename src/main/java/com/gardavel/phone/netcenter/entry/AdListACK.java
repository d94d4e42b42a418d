/*
 * Serializable holder for an ad list reply: a return code and a list of items, each with five
 * public string fields.
 */
package com.gardavel.phone.netcenter.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class AdListACK implements Serializable {
	
	private static final long serialVersionUID = -167401364333725546L;
	public int mnRet;
	public ArrayList<AdListItem> datas;
	public AdListACK() {
		// The list starts empty, so callers can iterate it without a null check.
		datas = new ArrayList<AdListItem>();
	}
	
	public static class AdListItem  implements Serializable {
		
		private static final long serialVersionUID = -3955916564185609142L;
		public String big;
		public String small;
		public String detail;
		public String url;
		public String topic;
	}
}
