/*
 * Stand-in for it.sauronsoftware.ftp4j (served by no package registry): only the members the
 * project calls, handing the work on to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
