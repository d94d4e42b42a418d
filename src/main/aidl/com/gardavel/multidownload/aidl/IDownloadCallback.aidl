package com.gardavel.multidownload.aidl;

import com.gardavel.multidownload.aidl.FileResultEntity;

interface IDownloadCallback {
    void downloadCallBck(in FileResultEntity e);
}
