/*
 * Stand-in for the AMap navigation SDK (a navigation engine): its listener. The stand-in engine
 * reports onInitNaviSuccess and onCalculateRouteSuccess; it has no guidance to report the rest.
 */
package com.amap.api.navi;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;

/**
 * Callbacks a navigation engine delivers to its listener, from setup and route calculation through
 * guidance updates to arrival; implementers supply every method.
 */
public interface AMapNaviListener {
	void onInitNaviSuccess();

	void onInitNaviFailure();

	void onStartNavi(int type);

	void onTrafficStatusUpdate();

	void showCross(AMapNaviCross cross);

	void hideCross();

	void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo);

	void hideLaneInfo();

	void onCalculateRouteSuccess();

	void onCalculateRouteFailure(int errorInfo);

	void onNaviInfoUpdate(NaviInfo naviInfo);

	void onGetNavigationText(int type, String text);

	void onEndEmulatorNavi();

	void onArriveDestination();

	void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo);

	void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo);

	void onReCalculateRouteForYaw();

	void onReCalculateRouteForTrafficJam();

	void onLocationChange(AMapNaviLocation location);

	void onArrivedWayPoint(int wayID);

	void onGpsOpenStatus(boolean enabled);

	void onCalculateMultipleRoutesSuccess(int[] routeIds);

	void onNaviInfoUpdated(AMapNaviInfo naviInfo);

	void notifyParallelRoad(int parallelRoadType);
}
