/*
 * Reply with the shared fields plus an initially empty list of track points.
 */
package com.gardavel.phone.netcenter.entry;

import java.util.ArrayList;
import java.util.List;

public class DrivingTrackPointsAck extends BaseInfo {

	public List<GpsPointInfo> driveTrackPoints = new ArrayList<GpsPointInfo>();
}
