/*
 * Bound service that exposes the download engine to clients over AIDL. Client calls arrive at the
 * ServiceStub binder, which forwards each one to this service, which delegates to static
 * FileLoaderManager methods or, for a thread record, to ThreadEntity.delete. List queries copy
 * each FileEntity into a parcelable DlEntity before returning it. Results flow the other way: a
 * FileResultEntity reaching onEventMainThread, via the EventBus registration made in onCreate or
 * from a client through the stub, is passed to every registered IDownloadCallback.
 */
package com.gardavel.multidownload.service;

import android.app.Service;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.gardavel.multidownload.aidl.DlEntity;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;
import com.gardavel.multidownload.aidl.IMultidownloadService;
import com.gardavel.multidownload.download.FileEntity;
import com.gardavel.multidownload.download.FileLoaderManager;
import com.gardavel.multidownload.download.ThreadEntity;
import com.gardavel.multidownload.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultidownloadService extends Service {
    /**
     * The service registers with this bus in onCreate and unregisters in onDestroy, so it is
     * attached only between those calls.
     */
    EventBus eventBus = EventBus.getDefault();
    /**
     * One stub, made with the service and returned to every bind; it reaches the service through a
     * weak reference.
     */
    IBinder mBinder = new ServiceStub(this);
    /**
     * Kept in registration order. The same callback can be added twice and then receives each
     * event twice. Binder threads change it while the main thread forwards events over a copy.
     */
    CopyOnWriteArrayList<IDownloadCallback> callBackList = new CopyOnWriteArrayList<>();

    /**
     * The intent is not inspected, so all clients share this one binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the first client can bind; onDestroy undoes it.
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks are dropped before unregistering, so an event handled after this point reaches
        // no client.
        callBackList.clear();
        eventBus.unregister(this);
    }

    private void download(String url, String path, int threads) {
        // Arguments go to FileLoaderManager as given, with no checks here.
        FileLoaderManager.download(url, path, threads);
    }

    private void pause(String url) {
        // Pausing is a FileLoaderManager.stop on the url; this service keeps no paused state of
        // its own.
        FileLoaderManager.stop(url);
    }

    public void onEventMainThread(FileResultEntity mEntity) {
        for (IDownloadCallback idb : callBackList) {
            try {
                // Each client is called inside its own try, so a RemoteException from one still
                // lets the rest receive the event.
                idb.downloadCallBck(mEntity);
            } catch (RemoteException e) {
                e.printStackTrace();
                // The client's process has died: it gets no later events.
                if (e instanceof DeadObjectException)
                    callBackList.remove(idb);
            }
        }
    }

    public void registerCallBack(IDownloadCallback idb) {
        // Null is ignored; an entry already in the list is added again.
        if (idb != null)
            callBackList.add(idb);
    }

    public void unRegisterCallBack(IDownloadCallback idb) {
        // List.remove drops only the first equal entry, so a callback added twice needs two
        // calls.
        if (idb != null)
            callBackList.remove(idb);
    }

    public void stopAll() {
        // Registered callbacks stay in place after this call.
        FileLoaderManager.stopAll();
    }

    public void clearHistory() throws RemoteException {
        FileLoaderManager.clearHistory();
    }

    /**
     * Builds a new DlEntity per FileEntity, copying six fields and keeping the manager's order; an
     * empty source gives an empty list. The same copy is repeated in getAllFinishDownload and
     * getAllFailureDownload, so a field added to DlEntity has to be set in all three.
     */
    public List<DlEntity> getAllDownload() throws RemoteException {
        List<FileEntity> mlist = FileLoaderManager.getAllDownload();
        List<DlEntity> mDlList = new ArrayList<DlEntity>();
        for (FileEntity mEntity : mlist) {
            DlEntity mDl = new DlEntity();
            mDl.id = mEntity.getId();
            mDl.isSucess = mEntity.isSucess();
            mDl.length = mEntity.getLength();
            mDl.path = mEntity.getPath();
            mDl.threads = mEntity.getThreads();
            mDl.url = mEntity.getUrl();
            mDlList.add(mDl);
        }
        return mDlList;
    }

    public int getProgressByUrl(String url) throws RemoteException {
        return FileLoaderManager.getProgressByUrl(url);
    }

    /**
     * Same copy as getAllDownload, over the finished downloads.
     */
    public List<DlEntity> getAllFinishDownload() {
        List<FileEntity> mlist = FileLoaderManager.getAllFinishDownload();
        List<DlEntity> mDlList = new ArrayList<DlEntity>();
        for (FileEntity mEntity : mlist) {
            DlEntity mDl = new DlEntity();
            mDl.id = mEntity.getId();
            mDl.isSucess = mEntity.isSucess();
            mDl.length = mEntity.getLength();
            mDl.path = mEntity.getPath();
            mDl.threads = mEntity.getThreads();
            mDl.url = mEntity.getUrl();
            mDlList.add(mDl);
        }
        return mDlList;
    }

    /**
     * Same copy again, over the failed downloads.
     */
    public List<DlEntity> getAllFailureDownload() {
        List<FileEntity> mlist = FileLoaderManager.getAllFailureDownload();
        List<DlEntity> mDlList = new ArrayList<DlEntity>();
        for (FileEntity mEntity : mlist) {
            DlEntity mDl = new DlEntity();
            mDl.id = mEntity.getId();
            mDl.isSucess = mEntity.isSucess();
            mDl.length = mEntity.getLength();
            mDl.path = mEntity.getPath();
            mDl.threads = mEntity.getThreads();
            mDl.url = mEntity.getUrl();
            mDlList.add(mDl);
        }
        return mDlList;
    }

    /**
     * Two independent steps: a non-empty url goes to FileLoaderManager.clearByUrl, and a
     * non-negative id deletes that ThreadEntity. For example ("", 3) deletes only thread record 3,
     * (url, -1) clears only by url, and (null, -1) does nothing, since TextUtils.isEmpty treats
     * null as empty; id 0 counts as valid.
     */
    public void clearByUrl(String t_url, int t_id) {
        if (!TextUtils.isEmpty(t_url))
            FileLoaderManager.clearByUrl(t_url);
        if (t_id >= 0)
            ThreadEntity.delete(t_id);
    }

    public boolean getDownloadState(String url) {
        return FileLoaderManager.isDownloading(url);
    }

    /**
     * Binder object handed to clients. Calls from other processes run on binder pool threads
     * rather than the main thread. Each method fetches the service from mService and forwards its
     * arguments unchanged.
     */
    class ServiceStub extends IMultidownloadService.Stub {
        /**
         * Read afresh by every call.
         */
        WeakReference<MultidownloadService> mService;

        ServiceStub(MultidownloadService service) {
            mService = new WeakReference<MultidownloadService>(service);
        }

        @Override
        public void download(String url, String path, int threadCount) throws RemoteException {
            mService.get().download(url, path, threadCount);
        }

        @Override
        public void pause(String url) throws RemoteException {
            mService.get().pause(url);
        }

        @Override
        public void registerCallback(IDownloadCallback cb)
                throws RemoteException {
            mService.get().registerCallBack(cb);
        }

        @Override
        public void unregisterCallback(IDownloadCallback cb)
                throws RemoteException {
            mService.get().unRegisterCallBack(cb);
        }

        @Override
        public void stopAll() throws RemoteException {
            mService.get().stopAll();
        }

        @Override
        public void clearHistory() throws RemoteException {
            mService.get().clearHistory();
        }

        @Override
        public List<DlEntity> getAllDownload() throws RemoteException {
            return mService.get().getAllDownload();
        }

        @Override
        public List<DlEntity> getAllFinishDownload() throws RemoteException {
            return mService.get().getAllFinishDownload();
        }

        @Override
        public List<DlEntity> getAllFailureDownload() throws RemoteException {
            return mService.get().getAllFailureDownload();
        }

        @Override
        public void clearByUrl(String t_url, int t_id) throws RemoteException {
            mService.get().clearByUrl(t_url, t_id);
        }

        @Override
        public int getProgressByUrl(String url) throws RemoteException {
            return mService.get().getProgressByUrl(url);
        }

        @Override
        public void onEventMainThread(FileResultEntity mEntity) throws RemoteException {
            // A client-supplied FileResultEntity goes straight to every registered callback on the
            // calling thread, not through the event bus.
            mService.get().onEventMainThread(mEntity);
        }

        @Override
        public boolean getDownloadState(String url) throws RemoteException {
            return mService.get().getDownloadState(url);
        }

    }

}
