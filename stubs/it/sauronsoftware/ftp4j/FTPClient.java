/*
 * Stand-in for it.sauronsoftware.ftp4j (served by no package registry): only the members the
 * project calls, handing the work on to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An FTP client in passive, binary mode. Every method but abortCurrentDataTransfer holds the
 * client's lock, so threads sharing one client take turns.
 */
public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
    private volatile Closeable dataStream;
    private volatile boolean aborted;
    private Timer noopTimer;

    public boolean isConnected() {
        return client.isConnected();
    }

    public synchronized String[] connect(String host, int port)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (client.isConnected()) {
            throw new IllegalStateException("Client already connected to " + host);
        }
        // file names in the phone's charset (UTF-8), as ftp4j sends them
        client.setControlEncoding("UTF-8");
        client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            FTPException e = failure();
            client.disconnect();
            throw e;
        }
        return client.getReplyStrings();
    }

    public synchronized void login(String username, String password)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        // Sets binary mode for every file, where ftp4j by default picks textual or binary mode by
        // file extension.
        if (!client.login(username, password) || !client.setFileType(FTP.BINARY_FILE_TYPE)) {
            throw failure();
        }
        client.enterLocalPassiveMode();
    }

    public synchronized String currentDirectory()
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        String path = client.printWorkingDirectory();
        if (path == null) {
            throw failure();
        }
        return path;
    }

    public synchronized void changeDirectory(String path)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        if (!client.changeWorkingDirectory(path)) {
            throw failure();
        }
    }

    public synchronized void changeDirectoryUp()
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        if (!client.changeToParentDirectory()) {
            throw failure();
        }
    }

    public synchronized void createDirectory(String directoryName)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        if (!client.makeDirectory(directoryName)) {
            throw failure();
        }
    }

    public synchronized void deleteFile(String path)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        if (!client.deleteFile(path)) {
            throw failure();
        }
    }

    public synchronized void deleteDirectory(String path)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        if (!client.removeDirectory(path)) {
            throw failure();
        }
    }

    public synchronized FTPFile[] list()
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException, FTPListParseException {
        checkConnected();
        org.apache.commons.net.ftp.FTPFile[] files = client.listFiles();
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            throw failure();
        }
        List<FTPFile> list = new ArrayList<FTPFile>();
        for (org.apache.commons.net.ftp.FTPFile f : files) {
            // commons-net gives null for lines it cannot parse, and they are dropped, so
            // FTPListParseException, which ftp4j throws for such listings, is never thrown here.
            if (f != null) {
                int type = f.isDirectory() ? FTPFile.TYPE_DIRECTORY : f.isSymbolicLink() ? 2 : 0;
                list.add(new FTPFile(f.getName(), f.getSize(), type));
            }
        }
        return list.toArray(new FTPFile[list.size()]);
    }

    /** Sends the file under its own name, starting at restartAt (the bytes the server has). */
    public synchronized void upload(File file, long restartAt, FTPDataTransferListener listener)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException {
        checkConnected();
        InputStream in = new FileInputStream(file);
        try {
            in.skip(restartAt);
            client.setRestartOffset(restartAt);
            OutputStream out = client.storeFileStream(file.getName());
            if (out == null) {
                throw failure();
            }
            transfer(in, out, out, listener);
        } finally {
            in.close();
        }
    }

    public void download(String remoteFileName, File localFile, FTPDataTransferListener listener)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException {
        download(remoteFileName, localFile, 0, listener);
    }

    /** Fetches the remote file from restartAt on, appending to the local file when restartAt > 0. */
    public synchronized void download(String remoteFileName, File localFile, long restartAt,
            FTPDataTransferListener listener)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException {
        checkConnected();
        OutputStream out = new FileOutputStream(localFile, restartAt > 0);
        try {
            client.setRestartOffset(restartAt);
            InputStream in = client.retrieveFileStream(remoteFileName);
            if (in == null) {
                throw failure();
            }
            transfer(in, out, in, listener);
        } finally {
            out.close();
        }
    }

    /** Closes the running transfer's data connection; the transfer then ends as aborted. */
    public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException, FTPIllegalReplyException {
        // sendAborCommand is ignored and no ABOR goes to the server, where ftp4j negotiates the
        // abort with ABOR when it is true.
        Closeable stream = dataStream;
        if (stream != null) {
            aborted = true;
            stream.close();
        }
    }

    /** Sends NOOP every autoNoopTimeout milliseconds while the client is connected; 0 stops it. */
    public synchronized void setAutoNoopTimeout(long autoNoopTimeout) {
        if (noopTimer != null) {
            noopTimer.cancel();
            noopTimer = null;
        }
        if (autoNoopTimeout > 0) {
            noopTimer = new Timer(true);
            // Fires on a fixed schedule even while other commands run, where ftp4j sends NOOP only
            // after the connection has been idle that long; the lock makes a tick wait for a
            // running transfer to end.
            noopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (FTPClient.this) {
                        try {
                            if (client.isConnected()) {
                                client.sendNoOp();
                                return;
                            }
                        } catch (IOException e) {
                            // the connection is gone
                        }
                        cancel();
                    }
                }
            }, autoNoopTimeout, autoNoopTimeout);
        }
    }

    public synchronized void disconnect(boolean sendQuitCommand)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        setAutoNoopTimeout(0);
        try {
            if (sendQuitCommand) {
                client.logout();
            }
        } finally {
            client.disconnect();
        }
    }

    private void transfer(InputStream in, OutputStream out, Closeable data, FTPDataTransferListener listener)
            throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException,
            FTPAbortedException {
        aborted = false;
        dataStream = data;
        listener.started();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                listener.transferred(n);
            }
            data.close();
        } catch (IOException e) {
            data.close();
            dataStream = null;
            try {
                client.completePendingCommand();
            } catch (IOException ignored) {
                // the server's reply to a broken transfer does not matter any more
            }
            if (aborted) {
                listener.aborted();
                throw new FTPAbortedException();
            }
            listener.failed();
            throw new FTPDataTransferException(e);
        }
        dataStream = null;
        if (!client.completePendingCommand()) {
            listener.failed();
            throw failure();
        }
        listener.completed();
    }

    private void checkConnected() {
        if (!client.isConnected()) {
            throw new IllegalStateException("Client not connected");
        }
    }

    /**
     * Every failed reply becomes an FTPException; FTPIllegalReplyException, which ftp4j throws for
     * replies it cannot read, is never thrown, and commons-net reports such replies as an
     * IOException instead.
     */
    private FTPException failure() {
        return new FTPException(client.getReplyString());
    }
}
