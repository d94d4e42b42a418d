/*
 * Persistent record of one download, stored in file_entity by DbManager. The url is UNIQUE, so at
 * most one record exists per address. threadsEntities is not a column: it holds the ThreadEntity
 * rows whose fileId equals this id, and is filled only when the record is loaded through
 * DbManager. A newly constructed instance has id 0 and a null list until it is saved and read
 * back.
 */
package com.gardavel.multidownload.download;

import com.gardavel.multidownload.db.annotation.Finder;
import com.gardavel.multidownload.db.annotation.Id;
import com.gardavel.multidownload.db.annotation.NotNull;
import com.gardavel.multidownload.db.annotation.Table;
import com.gardavel.multidownload.db.annotation.Unique;
import com.gardavel.multidownload.util.DownloadUtils;

import java.util.List;

/**
 * 一个下载文件的记录: 地址, 保存路径, 总长度, 线程数, 是否完成, 以及它各线程的进度
 */
@Table(name = "file_entity")
public class FileEntity {
    @Id
    private int id;
    @Unique
    @NotNull
    private String url;
    private String path;
    private long length;
    private int threads;
    private boolean isSucess;
    @Finder(valueColumn = "id", targetColumn = "fileId")
    private List<ThreadEntity> threadsEntities;

    /**
     * Used by DbManager, which builds instances reflectively.
     */
    private FileEntity() {
    }

    FileEntity(String url, String path, long length, int threads) {
        this.url = url;
        this.path = path;
        this.length = length;
        this.threads = threads;
    }

    /**
     * @return 该地址的记录, 没有时为null
     */
    public static FileEntity getEntityByUrl(String url) {
        return DownloadUtils.getInstance().getDb().findFirst(FileEntity.class, "url=?", url);
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getLength() {
        return length;
    }

    public int getThreads() {
        return threads;
    }

    public boolean isSucess() {
        return isSucess;
    }

    void setSucess(boolean isSucess) {
        this.isSucess = isSucess;
    }

    public List<ThreadEntity> getThreadsEntities() {
        return threadsEntities;
    }
}
