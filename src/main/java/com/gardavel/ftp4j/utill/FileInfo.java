/*
 * Parcelable holder for one FTP entry's type, name and size, used to pass listings between
 * components. A Parcel is read back by position, so writeToParcel and createFromParcel must keep
 * the same order (int type, String name, long size); adding a field means changing both in step,
 * or every later value is read into the wrong field.
 */
package com.gardavel.ftp4j.utill;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * FTP 文件信息，type 同 FTPFile 的类型
 */
public class FileInfo implements Parcelable {

	private int type;
	private String name;
	private long size;

	public FileInfo() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeLong(size);
	}

	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {

		@Override
		public FileInfo createFromParcel(Parcel source) {
			FileInfo info = new FileInfo();
			info.type = source.readInt();
			info.name = source.readString();
			info.size = source.readLong();
			return info;
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};
}
