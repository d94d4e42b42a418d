/*
 * Paged music reply; retCode starts at -1 and the list starts empty until filled.
 */
package com.gardavel.phone.netcenter.entry;

import java.util.ArrayList;

public class HudMusic {

	/**回复消息*/
	public String message;

	/**回复代码*/
	public int retCode = -1;
	
	/**回复获取的页数*/
	public String page;
	
	public ArrayList<HudMusicInfo> hudMusicList = new ArrayList<HudMusicInfo>();
	
	public static class HudMusicInfo{
		
		/**
		 * Codes for the favorite field: 1 means favorited, 0 means not.
		 */
		public static final int TYPE_FAVOR = 1;
		
		public static final int TYPE_UNFAVOR = 0;
		/**音乐名称*/
		public String name;
		/**歌手名称*/
		public String singer;
		/**收藏ID*/
		public int id;
		/**设备SN码*/
		public String sn;
		/**是否是收藏*/
		public int favorite;
		
		/**
		 * Defaults to false and is not set from any reply shown here.
		 */
		public boolean isChecked = false;
	}
}
