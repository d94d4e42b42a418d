/*
 * Carries one direction and time window of a road reminder between screens as a Parcelable. It is
 * also one element of the details array that HttpNetWorkCenter.addCustomRoad turns into JSON.
 */
package com.gardavel.phone.listviewpinned;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One direction of a road reminder and its time window ("HH:mm").
 */
public class RoadDirectionDetail implements Parcelable {

	public String startTime;
	public String endTime;
	public String directionText;

	public RoadDirectionDetail(String startTime, String endTime, String directionText) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.directionText = directionText;
	}

	@Override
	public int describeContents() {
		// No file descriptors inside, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the same order createFromParcel reads; any new field must go into both at the
		// same place.
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(directionText);
	}

	public static final Parcelable.Creator<RoadDirectionDetail> CREATOR = new Parcelable.Creator<RoadDirectionDetail>() {

		@Override
		public RoadDirectionDetail createFromParcel(Parcel source) {
			// Java evaluates arguments from left to right, so the three reads fill start time, end
			// time and direction in the order they were written.
			return new RoadDirectionDetail(source.readString(), source.readString(), source.readString());
		}

		@Override
		public RoadDirectionDetail[] newArray(int size) {
			// Used by the platform when a whole array of details is read from a parcel.
			return new RoadDirectionDetail[size];
		}
	};
}
