package com.gardavel.multidownload.aidl;

import com.gardavel.multidownload.aidl.DlEntity;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;

interface IMultidownloadService {
    void download(String url, String path, int threadCount);
    void pause(String url);
    void registerCallback(IDownloadCallback cb);
    void unregisterCallback(IDownloadCallback cb);
    void stopAll();
    void clearHistory();
    List<DlEntity> getAllDownload();
    List<DlEntity> getAllFinishDownload();
    List<DlEntity> getAllFailureDownload();
    void clearByUrl(String t_url, int t_id);
    int getProgressByUrl(String url);
    void onEventMainThread(in FileResultEntity mEntity);
    boolean getDownloadState(String url);
}
