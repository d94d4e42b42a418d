/*
 * Process-wide singleton that owns the download DbManager and creates the file_entity and
 * thread_entity tables on first init. getDb returns null until init has run, so FileEntity and
 * FileLoaderManager queries depend on it.
 */
package com.gardavel.multidownload.util;

import android.content.Context;

import com.gardavel.multidownload.db.DbManager;
import com.gardavel.multidownload.download.FileEntity;
import com.gardavel.multidownload.download.ThreadEntity;

/**
 * 打开下载记录的数据库; Application.onCreate 调用 init, 同一个应用再调用不重复打开
 */
public class DownloadUtils {
    private static DownloadUtils instance;

    private Context context;
    private DbManager db;

    public static synchronized DownloadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // The application context is compared by identity, so repeated calls reuse the open
        // database.
        if (app == this.context) {
            return;
        }
        this.context = app;
        db = new DbManager(app, "multidownload.db");
        db.createTableIfNotExist(FileEntity.class);
        db.createTableIfNotExist(ThreadEntity.class);
    }

    public synchronized DbManager getDb() {
        return db;
    }
}
