/*
 * Carries a result as public fields and moves it across Android Parcels, flattening the nested
 * UserInfo into the same stream. writeToParcel and the private Parcel constructor must handle the
 * same fields in the same order, because a Parcel is read back by position. CREATOR is the entry
 * point Android uses to rebuild an instance.
 */
package com.torteren.datacenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckBizResult implements Parcelable
{
	/**
	 * Sets the int fields to -1 and the strings to empty, and creates an empty UserInfo; unionid
	 * is left null.
	 */
	public CheckBizResult()
	{
		mRet = -1;
		mBusiIP = "";
		mPort = "";
		mTeaKey = "";
		mSessionId = "";
		userId = -1;
		accessKey = "";
		userInfo = new UserInfo();
	}

	public int		mRet;
	public String	mBusiIP;
	public String	mPort;
	public String	mTeaKey;
	public String	mSessionId;
	public int		userId;
	public String	accessKey;
	public UserInfo userInfo;
	public String   unionid;

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; shifting one read misaligns
	 * every later value.
	 */
	private CheckBizResult(Parcel in)
	{
		mRet			= in.readInt();
		mBusiIP			= in.readString();
		mPort			= in.readString();
		mTeaKey			= in.readString();
		mSessionId		= in.readString();

		userId			= in.readInt();
		accessKey		= in.readString();
		
		// This constructor does not run the no-argument one, so userInfo starts null and a fresh
		// UserInfo is created here before its fields are filled.
		if (userInfo == null)
		{
			userInfo = new UserInfo();
		}
				
		userInfo.activedate		= in.readString();
		userInfo.carnikename	= in.readString();
		userInfo.email			= in.readString();
		userInfo.mobileno		= in.readString();
		userInfo.nickname		= in.readString();
		userInfo.nicknamepinyin	= in.readString();
		userInfo.photoid		= in.readString();
		userInfo.signature		= in.readString();
		userInfo.usercarphoto	= in.readString();
		userInfo.userphoto		= in.readString();
		userInfo.carid			= in.readInt();
		userInfo.cityid			= in.readInt();
		userInfo.isactive		= in.readInt();
		userInfo.sex			= in.readInt();
		userInfo.userid			= in.readInt();
		unionid			= in.readString();
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeInt(mRet);
		out.writeString(mBusiIP);
		out.writeString(mPort);
		out.writeString(mTeaKey);
		out.writeString(mSessionId);
		
		out.writeInt(userId);
		out.writeString(accessKey);
		
		// UserInfo goes out as ten strings and then five ints, then unionid, matching the read
		// order; userInfo must not be null here.
		out.writeString(userInfo.activedate);
		out.writeString(userInfo.carnikename);
		out.writeString(userInfo.email);
		out.writeString(userInfo.mobileno);
		out.writeString(userInfo.nickname);
		out.writeString(userInfo.nicknamepinyin);
		out.writeString(userInfo.photoid);
		out.writeString(userInfo.signature);
		out.writeString(userInfo.usercarphoto);
		out.writeString(userInfo.userphoto);
		
		out.writeInt(userInfo.carid);
		out.writeInt(userInfo.cityid);
		out.writeInt(userInfo.isactive);
		out.writeInt(userInfo.sex);
		out.writeInt(userInfo.userid);
		out.writeString(unionid);
	}

    public static final Parcelable.Creator<CheckBizResult> CREATOR = new Parcelable.Creator<CheckBizResult>() {
        public CheckBizResult createFromParcel(Parcel in) {
            return new CheckBizResult(in);
        }

        public CheckBizResult[] newArray(int size) {
            return new CheckBizResult[size];
        }
    };
}
