/*
 * Binds MultidownloadService in-process for each test, against a local file server over a
 * temporary folder, and records every callback event in a list. The tests check three-thread
 * downloads, progress reporting, pause and resume, the history listings, clearing and two failure
 * cases. bind() registers the shared callback and stop() tears everything down after each test.
 * await() scans only the events added after it was called while Host.await pumps the main looper,
 * so earlier events with the same status never satisfy it.
 */
package com.gardavel.multidownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.RemoteException;

import com.gardavel.host.Host;
import com.gardavel.multidownload.aidl.DlEntity;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;
import com.gardavel.multidownload.aidl.IMultidownloadService;
import com.gardavel.multidownload.download.FileEntity;
import com.gardavel.multidownload.download.ThreadEntity;
import com.gardavel.multidownload.service.MultidownloadService;
import com.gardavel.stub.files.FileServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download service's jobs as a caller does them: bind, then IMultidownloadService. */
@RunWith(RobolectricTestRunner.class)
public class MultidownloadServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileServer server;
    private IMultidownloadService service;
    /**
     * This is a plain list that the callback appends to; await reads it from the size it had when
     * called.
     */
    private final List<FileResultEntity> events = new ArrayList<FileResultEntity>();
    private final IDownloadCallback callback = new IDownloadCallback.Stub() {
        @Override
        public void downloadCallBck(FileResultEntity e) {
            events.add(e);
        }
    };

    @Before
    public void bind() throws Exception {
        Application app = Host.app();
        server = FileServer.start(tmp.newFolder("served"));
        Intent intent = new Intent(app, MultidownloadService.class);
        assertNotNull(app.getPackageManager().resolveService(intent, 0)); // declared in the manifest
        service = IMultidownloadService.Stub.asInterface(
                Host.bindable(MultidownloadService.class).onBind(intent));
        service.registerCallback(callback);
    }

    @After
    public void stop() throws Exception {
        // Downloads are stopped first, and then the service itself. Pumping runs the service's
        // teardown before the server closes.
        service.stopAll();
        Host.app().stopService(new Intent(Host.app(), MultidownloadService.class));
        Host.pump(0);
        server.stop();
    }

    /** A served file of a few hundred KB (not a multiple of 3), random bytes. */
    private byte[] serve(String name, int seed) throws Exception {
        byte[] bytes = new byte[300001];
        // A seeded Random makes each file's bytes the same on every run for a given seed.
        new Random(seed).nextBytes(bytes);
        Files.write(new File(tmp.getRoot(), "served/" + name).toPath(), bytes);
        return bytes;
    }

    private String target(String name) {
        return new File(tmp.getRoot(), "down/" + name).getPath();
    }

    /** Waits for the url's next event with that status, pumping the main looper. */
    private FileResultEntity await(final String url, final int status) {
        // from is captured before waiting so only events after this call can match. The
        // one-element array lets the lambda hand back the event it found.
        final int from = events.size();
        final FileResultEntity[] found = new FileResultEntity[1];
        assertTrue("status " + status + " for " + url, Host.await(() -> {
            for (int i = from; i < events.size() && found[0] == null; i++) {
                if (events.get(i).getUrl().equals(url) && events.get(i).getStatus() == status) {
                    found[0] = events.get(i);
                }
            }
            return found[0] != null;
        }, 20000));
        return found[0];
    }

    /**
     * This serves the file, starts a three-thread download and returns only after the finish
     * event, so callers can rely on a complete record.
     */
    private String download(String name, int seed) throws Exception {
        serve(name, seed);
        String url = server.url(name);
        service.download(url, target(name), 3);
        await(url, FileResultEntity.STATUS_FINISH);
        return url;
    }

    @Test
    public void downloadsWithThreeThreadsReportingProgress() throws Exception {
        byte[] served = serve("a.zip", 1);
        String url = server.url("a.zip");
        service.download(url, target("a.zip"), 3);
        // The state is true right after download() returns and false once the download has
        // finished.
        assertTrue(service.getDownloadState(url));

        FileResultEntity done = await(url, FileResultEntity.STATUS_FINISH);
        assertEquals(100, done.getProgress());
        assertEquals(new File(target("a.zip")).getAbsoluteFile(), done.getFile());
        assertArrayEquals(served, Files.readAllBytes(done.getFile().toPath()));
        // The first event is the start and the last is the finish. Every event between them must
        // be a loading event with strictly rising progress, and there must be more than ten of
        // them.
        assertEquals(FileResultEntity.STATUS_START, events.get(0).getStatus());
        int last = 0, loading = 0;
        for (FileResultEntity e : events.subList(1, events.size() - 1)) {
            assertEquals(FileResultEntity.STATUS_LOADING, e.getStatus());
            assertTrue(e.getProgress() > last);
            last = e.getProgress();
            loading++;
        }
        assertTrue(loading > 10);
        // The server sent exactly the file's length, so the threads' ranges neither overlap nor
        // repeat.
        assertEquals(served.length, server.bytesSent());
        assertFalse(service.getDownloadState(url));
        assertEquals(100, service.getProgressByUrl(url));
        DlEntity row = service.getAllDownload().get(0);
        assertEquals(3, row.threads);
        assertEquals(served.length, row.length);
    }

    /** A client that unregisters while an event is forwarded costs the next client nothing. */
    @Test
    public void callbackLeavingOnItsFirstEventLeavesTheOthersTheirs() throws Exception {
        // The default callback is registered again after the leaving one, so it sits behind a
        // client that unregisters on its first event. It must still receive the start event.
        service.unregisterCallback(callback);
        service.registerCallback(new IDownloadCallback.Stub() {
            @Override
            public void downloadCallBck(FileResultEntity e) throws RemoteException {
                service.unregisterCallback(this);
            }
        });
        service.registerCallback(callback);
        download("h.zip", 8);
        assertEquals(FileResultEntity.STATUS_START, events.get(0).getStatus());
    }

    @Test
    public void pausedDownloadResumesWithoutFetchingAgain() throws Exception {
        byte[] served = serve("b.zip", 2);
        String url = server.url("b.zip");
        server.setPace(1000); // slow enough that a late test thread still pauses a download in flight
        service.download(url, target("b.zip"), 3);
        await(url, FileResultEntity.STATUS_LOADING);
        service.pause(url);
        await(url, FileResultEntity.STATUS_PAUSE);
        assertFalse(service.getDownloadState(url));
        long had = 0;
        // The per-thread loads kept after the pause add up to the bytes already fetched, which
        // must be neither none nor all.
        for (ThreadEntity te : FileEntity.getEntityByUrl(url).getThreadsEntities()) {
            had += te.getLoad();
        }
        assertTrue(had > 0 && had < served.length);
        // A paused download is listed among the failures.
        assertEquals(url, service.getAllFailureDownload().get(0).url);

        long sentBefore = server.bytesSent();
        server.setPace(0);
        service.download(url, target("b.zip"), 3);
        await(url, FileResultEntity.STATUS_FINISH);
        assertArrayEquals(served, Files.readAllBytes(new File(target("b.zip")).toPath()));
        // The resumed run fetches only the rest. For example, with 120000 bytes already had, the
        // server must send 300001 - 120000 = 180001 more.
        assertEquals(served.length - had, server.bytesSent() - sentBefore);
    }

    @Test
    public void listsAllFinishedAndFailedDownloads() throws Exception {
        String finished = download("c.zip", 3);
        serve("d.zip", 4);
        String paused = server.url("d.zip");
        // The slow pace and the pause right after starting make the second download stop
        // unfinished. getAllDownload lists the records in the order the downloads started.
        server.setPace(40);
        service.download(paused, target("d.zip"), 3);
        service.pause(paused);
        await(paused, FileResultEntity.STATUS_PAUSE);

        List<DlEntity> all = service.getAllDownload();
        assertEquals(2, all.size());
        assertEquals(finished, all.get(0).url);
        assertEquals(paused, all.get(1).url);
        List<DlEntity> done = service.getAllFinishDownload();
        assertEquals(1, done.size());
        assertEquals(finished, done.get(0).url);
        assertTrue(done.get(0).isSucess);
        assertEquals(target("c.zip"), done.get(0).path);
        List<DlEntity> failed = service.getAllFailureDownload();
        assertEquals(1, failed.size());
        assertEquals(paused, failed.get(0).url);
        assertFalse(failed.get(0).isSucess);
    }

    @Test
    public void clearsOneDownloadThenTheHistory() throws Exception {
        String first = download("e.zip", 5);
        String second = download("f.zip", 6);

        service.clearByUrl(first, -1);
        List<DlEntity> all = service.getAllDownload();
        assertEquals(1, all.size());
        assertEquals(second, all.get(0).url);
        // Once cleared, a url reads progress 0 while the other download keeps its 100.
        assertEquals(0, service.getProgressByUrl(first));
        assertEquals(100, service.getProgressByUrl(second));

        service.clearHistory();
        assertTrue(service.getAllDownload().isEmpty());
        assertEquals(0, service.getProgressByUrl(second));
    }

    @Test
    public void missingFileFailsWithoutRecord() throws Exception {
        // Nothing is served under this name, so the download must fail and leave no record.
        String url = server.url("missing.zip");
        service.download(url, target("missing.zip"), 3);
        await(url, FileResultEntity.STATUS_FAILURE);
        assertFalse(service.getDownloadState(url));
        assertTrue(service.getAllDownload().isEmpty());
    }

    @Test
    public void serverIgnoringRangeFailsAndKeepsTheRecordUnfinished() throws Exception {
        serve("g.zip", 7);
        String url = server.url("g.zip");
        // When the server ignores Range headers, the three-thread download fails. Its record is
        // kept as unfinished, with progress 0.
        server.setIgnoreRange(true);
        service.download(url, target("g.zip"), 3);
        await(url, FileResultEntity.STATUS_FAILURE);
        assertFalse(service.getDownloadState(url));
        assertTrue(service.getAllFinishDownload().isEmpty());
        assertEquals(url, service.getAllFailureDownload().get(0).url);
        assertEquals(0, service.getProgressByUrl(url));
    }
}
