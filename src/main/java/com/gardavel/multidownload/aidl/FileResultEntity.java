/*
 * Immutable download event carried to subscribers and across processes: the url, one of the
 * STATUS_ constants, a whole percentage and the local path. FileLoaderManager builds one for each
 * start, percentage change, pause, finish or failure and posts it to EventBus, and listeners match
 * it to a download by getUrl. Parcel order is url, status, progress, path and must agree between
 * writeToParcel and the private constructor.
 */
package com.gardavel.multidownload.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 下载事件: status 0 开始, 1 下载中, 2 暂停, 3 完成, 4 失败; progress 为百分比
 */
public class FileResultEntity implements Parcelable {
    public static final int STATUS_START = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_FINISH = 3;
    public static final int STATUS_FAILURE = 4;

    private String url;
    private int status;
    private int progress;
    private String path;

    public FileResultEntity(String url, int status, int progress, String path) {
        this.url = url;
        this.status = status;
        this.progress = progress;
        this.path = path;
    }

    private FileResultEntity(Parcel in) {
        url = in.readString();
        status = in.readInt();
        progress = in.readInt();
        path = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * A relative path is resolved against the process's working directory; a null path makes the
     * File constructor throw NullPointerException.
     */
    public File getFile() {
        return new File(path).getAbsoluteFile();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeInt(progress);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<FileResultEntity> CREATOR = new Parcelable.Creator<FileResultEntity>() {
        @Override
        public FileResultEntity createFromParcel(Parcel in) {
            return new FileResultEntity(in);
        }

        @Override
        public FileResultEntity[] newArray(int size) {
            return new FileResultEntity[size];
        }
    };
}
