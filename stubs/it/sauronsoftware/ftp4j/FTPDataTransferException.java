/*
 * Stand-in for it.sauronsoftware.ftp4j (served by no package registry): only the members the
 * project calls, handing the work on to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

/** The data connection broke during a transfer. */
public class FTPDataTransferException extends Exception {

    public FTPDataTransferException(Throwable cause) {
        super(cause);
    }
}
