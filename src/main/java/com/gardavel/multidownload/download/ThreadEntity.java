/*
 * Persistent progress of one download range, stored in thread_entity and linked to its FileEntity
 * through fileId. load counts the bytes written from startPos, so the next byte to fetch is
 * startPos + load and the range is complete once that passes endPos.
 */
package com.gardavel.multidownload.download;

import com.gardavel.multidownload.db.annotation.Id;
import com.gardavel.multidownload.db.annotation.Table;
import com.gardavel.multidownload.util.DownloadUtils;

/**
 * 一个下载线程负责的区间 [startPos, endPos] 和已下载的字节数
 */
@Table(name = "thread_entity")
public class ThreadEntity {
    @Id
    private int id;
    private int fileId;
    private long startPos;
    private long endPos;
    private long load;

    private ThreadEntity() {
    }

    ThreadEntity(int fileId, long startPos, long endPos) {
        this.fileId = fileId;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public static void delete(int id) {
        DownloadUtils.getInstance().getDb().delete(ThreadEntity.class, "id=?", String.valueOf(id));
    }

    long getStartPos() {
        return startPos;
    }

    long getEndPos() {
        return endPos;
    }

    public long getLoad() {
        return load;
    }

    void setLoad(long load) {
        this.load = load;
    }
}
