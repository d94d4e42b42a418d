/*
 * Names four thread modes; the first stands for the thread that posted.
 */
package com.gardavel.multidownload.event;

public enum ThreadMode {
    //发布者所处线程
    PostThread,
    MainThread,
    BackgroundThread,
    Async,
}
