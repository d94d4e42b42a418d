/*
 * At process start, hands the application to the shared DownloadUtils singleton, so it is set up
 * before the process's activities and services are created.
 */
package com.gardavel.multidownload.service;

import android.app.Application;

import com.gardavel.multidownload.util.DownloadUtils;

public class MultidownApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DownloadUtils.getInstance().init(this);
    }
}
