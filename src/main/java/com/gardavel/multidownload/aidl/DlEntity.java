/*
 * Parcelable copy of a download record so it can cross a process boundary. The private Parcel
 * constructor must read fields in exactly the order writeToParcel writes them: id, success flag,
 * length, path, threads, url. The boolean travels as an int, 1 for true and 0 otherwise, and the
 * reader treats any non-zero value as true.
 */
package com.gardavel.multidownload.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条下载记录, 由FileEntity复制而来, 以便跨进程传递
 */
public class DlEntity implements Parcelable {
    public int id;
    public boolean isSucess;
    public long length;
    public String path;
    public int threads;
    public String url;

    public DlEntity() {
    }

    private DlEntity(Parcel in) {
        id = in.readInt();
        isSucess = in.readInt() != 0;
        length = in.readLong();
        path = in.readString();
        threads = in.readInt();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(isSucess ? 1 : 0);
        dest.writeLong(length);
        dest.writeString(path);
        dest.writeInt(threads);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<DlEntity> CREATOR = new Parcelable.Creator<DlEntity>() {
        @Override
        public DlEntity createFromParcel(Parcel in) {
            return new DlEntity(in);
        }

        @Override
        public DlEntity[] newArray(int size) {
            return new DlEntity[size];
        }
    };
}
