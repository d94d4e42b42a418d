/*
 * Runs resumable multi-threaded HTTP downloads keyed by url. download registers a LoadTask in the
 * shared tasks map and starts it. The task's prepare either reuses the unfinished FileEntity and
 * ThreadEntity rows or fetches the length and writes new ones; then one worker per range streams
 * its bytes into the shared file and saves its count after each chunk. stop only sets a flag that
 * workers check between reads, and each task removes itself from tasks before posting its last
 * event.
 */
package com.gardavel.multidownload.download;

import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.db.DbManager;
import com.gardavel.multidownload.event.EventBus;
import com.gardavel.multidownload.util.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多线程下载: 每个线程用一个HTTP Range请求下载文件的一段, 写入目标文件的对应位置, 进度保存在数据库中,
 * 再次下载同一地址时从保存的进度继续. 开始, 进度, 暂停, 完成和失败都以FileResultEntity发布到EventBus.
 */
public class FileLoaderManager {
    private static final int TIMEOUT = 10000;
    /**
     * At most one running task per url; entries are added in download and removed at the end of
     * LoadTask.run, always under the class lock.
     */
    private static final Map<String, LoadTask> tasks = new HashMap<String, LoadTask>();

    /**
     * 异步下载url到path; 该地址正在下载时不做任何事
     */
    public static synchronized void download(String url, String path, int threads) {
        if (tasks.containsKey(url)) {
            return;
        }
        LoadTask task = new LoadTask(url, path, threads);
        tasks.put(url, task);
        task.start();
    }

    /**
     * 暂停, 已下载的进度保留
     */
    public static synchronized void stop(String url) {
        LoadTask task = tasks.get(url);
        if (task != null) {
            // Workers see the flag only between reads, so a read blocked on the network can take
            // up to TIMEOUT milliseconds before the task ends and posts STATUS_PAUSE.
            task.stopped = true;
        }
    }

    public static synchronized void stopAll() {
        for (LoadTask task : tasks.values()) {
            task.stopped = true;
        }
    }

    public static void clearHistory() {
        db().delete(ThreadEntity.class, null);
        db().delete(FileEntity.class, null);
    }

    public static List<FileEntity> getAllDownload() {
        return db().findAll(FileEntity.class, null);
    }

    public static List<FileEntity> getAllFinishDownload() {
        return db().findAll(FileEntity.class, "isSucess=?", "1");
    }

    public static List<FileEntity> getAllFailureDownload() {
        return db().findAll(FileEntity.class, "isSucess=?", "0");
    }

    /**
     * @return 已下载的百分比, 没有记录时为0
     */
    public static int getProgressByUrl(String url) {
        FileEntity entity = FileEntity.getEntityByUrl(url);
        if (entity == null) {
            return 0;
        }
        long loadedLength = 0;
        for (ThreadEntity te : entity.getThreadsEntities()) {
            loadedLength += te.getLoad();
        }
        // Sums the saved bytes over all ranges, e.g. 3,000 of 12,000 bytes gives 25; multiplying
        // before dividing keeps the percentage exact to the whole number.
        return (int) ((loadedLength * 100) / entity.getLength());
    }

    /**
     * 删除该地址的记录和它的线程记录
     */
    public static void clearByUrl(String url) {
        FileEntity entity = FileEntity.getEntityByUrl(url);
        if (entity != null) {
            db().delete(ThreadEntity.class, "fileId=?", String.valueOf(entity.getId()));
            db().delete(FileEntity.class, "id=?", String.valueOf(entity.getId()));
        }
    }

    public static synchronized boolean isDownloading(String url) {
        return tasks.containsKey(url);
    }

    private static DbManager db() {
        return DownloadUtils.getInstance().getDb();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /**
     * One thread per download: it prepares the record, starts a worker per ThreadEntity, waits for
     * all of them and posts the final status. stopped and failed are shared with the workers and
     * volatile, so each thread sees the others' writes.
     */
    private static class LoadTask extends Thread {
        final String url;
        final String path;
        final int threadCount;
        volatile boolean stopped;
        volatile boolean failed;
        FileEntity entity;
        long loaded;
        volatile int progress;

        LoadTask(String url, String path, int threadCount) {
            this.url = url;
            this.path = path;
            this.threadCount = threadCount;
        }

        @Override
        public void run() {
            try {
                entity = prepare();
                for (ThreadEntity te : entity.getThreadsEntities()) {
                    loaded += te.getLoad();
                }
                progress = (int) (loaded * 100 / entity.getLength());
                post(FileResultEntity.STATUS_START);
                List<Thread> workers = new ArrayList<Thread>();
                for (final ThreadEntity te : entity.getThreadsEntities()) {
                    Thread worker = new Thread() {
                        @Override
                        public void run() {
                            try {
                                loadPart(te);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Setting stopped as well makes the other workers leave their read
                                // loops early instead of finishing their ranges.
                                failed = true;
                                stopped = true;
                            }
                        }
                    };
                    workers.add(worker);
                    worker.start();
                }
                for (Thread worker : workers) {
                    worker.join();
                }
            } catch (InterruptedException e) {
                stopped = true;
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            // Only a run with no failure and no stop marks the record finished; a paused or failed
            // record stays unfinished, so the next download of the url resumes it.
            if (!failed && !stopped) {
                entity.setSucess(true);
                db().saveOrUpdate(entity);
            }
            synchronized (FileLoaderManager.class) {
                tasks.remove(url);
            }
            post(failed ? FileResultEntity.STATUS_FAILURE
                    : stopped ? FileResultEntity.STATUS_PAUSE : FileResultEntity.STATUS_FINISH);
        }

        /**
         * 有未完成的记录且目标文件还在时继续它, 否则取得文件长度, 建立新的记录和线程区间
         */
        private FileEntity prepare() throws IOException {
            FileEntity old = FileEntity.getEntityByUrl(url);
            File file = new File(path);
            // Resuming needs an unfinished record for the same path whose file still exists and
            // which has saved ranges; otherwise everything is rebuilt from byte zero.
            if (old != null && !old.isSucess() && path.equals(old.getPath()) && file.exists()
                    && !old.getThreadsEntities().isEmpty()) {
                return old;
            }
            // The old record must go first because url is UNIQUE, and inserting a second row for
            // it would throw.
            clearByUrl(url);
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("HEAD");
            int code = conn.getResponseCode();
            long length = conn.getContentLengthLong();
            conn.disconnect();
            if (code != HttpURLConnection.HTTP_OK || length <= 0) {
                throw new IOException(url + ": HTTP " + code + ", length " + length);
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.setLength(length);
            raf.close();
            FileEntity created = new FileEntity(url, path, length, threadCount);
            db().saveOrUpdate(created);
            // The length is split evenly and the last range takes the remainder: 10 bytes over 3
            // threads gives block 3 and ranges [0,2], [3,5], [6,9]. With fewer bytes than threads
            // block is 0, and the early ranges [0,-1] are skipped by loadPart.
            long block = length / threadCount;
            for (int i = 0; i < threadCount; i++) {
                long end = i == threadCount - 1 ? length - 1 : (i + 1) * block - 1;
                db().saveOrUpdate(new ThreadEntity(created.getId(), i * block, end));
            }
            // Reloads the record so its thread list, null on the constructed object, is filled
            // from the database with the new keys.
            return FileEntity.getEntityByUrl(url);
        }

        /**
         * 下载一个线程的剩余区间, 每写一块就保存进度
         */
        private void loadPart(ThreadEntity te) throws IOException {
            long from = te.getStartPos() + te.getLoad();
            if (from > te.getEndPos()) {
                return;
            }
            HttpURLConnection conn = open(url);
            conn.setRequestProperty("Range", "bytes=" + from + "-" + te.getEndPos());
            int code = conn.getResponseCode();
            // Only 206 is accepted: a 200 reply would carry the whole file, not the requested
            // range, and land at the wrong offset.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                conn.disconnect();
                throw new IOException(url + ": HTTP " + code + " to a Range request");
            }
            InputStream in = conn.getInputStream();
            RandomAccessFile raf = new RandomAccessFile(path, "rw");
            try {
                raf.seek(from);
                byte[] buffer = new byte[8192];
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    raf.write(buffer, 0, n);
                    te.setLoad(te.getLoad() + n);
                    // Saving after every chunk of up to 8192 bytes means a resumed download
                    // repeats at most the last chunk.
                    db().saveOrUpdate(te);
                    added(n);
                }
            } finally {
                raf.close();
                conn.disconnect();
            }
            // A stream that ends before endPos without a stop fails the part; e.g. range [0,9]
            // with load 6 stopped after byte 5.
            if (!stopped && te.getStartPos() + te.getLoad() <= te.getEndPos()) {
                throw new IOException(url + ": connection closed before the range end");
            }
        }

        /**
         * Posts only when the whole percentage changes, so a large file sends about a hundred
         * loading events rather than one per chunk; e.g. moving from 40.9% to 41.2% posts 41.
         */
        private void added(int n) {
            synchronized (this) {
                loaded += n;
                int now = (int) (loaded * 100 / entity.getLength());
                if (now == progress) {
                    return;
                }
                progress = now;
                post(FileResultEntity.STATUS_LOADING);
            }
        }

        /**
         * Every event carries the current progress, so pause and failure events also report how
         * far the download got.
         */
        private void post(int status) {
            EventBus.getDefault().post(new FileResultEntity(url, status, progress, path));
        }
    }
}
