/*
 * Holds a route choice in one of two codings, a map-library policy or an app-side mode, and turns
 * either one into a display label; the policy can also be mapped to the app code.
 */
package com.gardavel.phone.netcenter.entry;

import com.amap.api.navi.enums.PathPlanningStrategy;
import com.gardavel.phone.tools.SetParamManager;

public class DrivingRouteItem {
	
	/**由高德地图计算路线，使用路线规划数据类PathPlanningStrategy定义 */
	public int policy = -1;
	
	/**由手机端计算路线*/
	public int naviMode = 0;
	
	public static int AMAP_MODE = 0;
	public static int APP_MODE = 1;
	
	/**
	 * type picks which field mode fills. Any other type value leaves both fields at their
	 * defaults, policy -1 and naviMode 0.
	 */
	public DrivingRouteItem(int mode,int type) {
		if(type == AMAP_MODE){
			policy = mode;
		}else if(type == APP_MODE){
			naviMode = mode;
		}
	}
	
	//高德地图计算路线
	public String getRoutePlanMode()
	{
		String mode = "";
		if (policy == PathPlanningStrategy.DRIVING_SHORT_DISTANCE)
		{
			mode = "最短距离";
		}
		else if (policy == PathPlanningStrategy.DRIVING_SAVE_MONEY)
		{
			mode = "最少收费";
		}
		else if (policy == PathPlanningStrategy.DRIVING_FASTEST_TIME)
		{
			mode = "规避拥堵";
		}
		else
		{
			mode = "最快";
		}
		return mode;
	}
	
	//手机端计算路线
	public String getNaviRoutePlanMode()
	{
		String mode = "";
		switch (naviMode) {
		case 1:
			mode = "最短距离";
			break;
		case 2:
			mode = "规避拥堵";
			break;
		case 3:
			mode = "最少收费";
			break;
		default:
			mode = "最快";
			break;
		}
		return mode;
	}
	
	/**获取高德导航路线规划时的模式*/
	public int getAMapNaviMode() {
		return SetParamManager.getAMapNaviMode(naviMode);
	}
	
	/**
	 * Maps a policy to the codes that getNaviRoutePlanMode reads: short distance gives 1, fastest
	 * time 2, save money 3, and anything else 0. For example, DRIVING_SAVE_MONEY gives 3, which
	 * that method labels 最少收费.
	 */
	public String getNaviMode()
	{
		String mode = "0";
		if (policy == PathPlanningStrategy.DRIVING_SHORT_DISTANCE)
		{
			mode = "1";
		}
		else if (policy == PathPlanningStrategy.DRIVING_SAVE_MONEY)
		{
			mode = "3";
		}
		else if (policy == PathPlanningStrategy.DRIVING_FASTEST_TIME)
		{
			mode = "2";
		}
		else
		{
			mode = "0";
		}
		return mode;
	}
}
