/*
 * Stand-in for it.sauronsoftware.ftp4j (served by no package registry): only the members the
 * project calls, handing the work on to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

/** A reply from the server that tells of a failure. */
public class FTPException extends Exception {

    /**
     * Keeps no reply code, unlike ftp4j's FTPException and its getCode.
     */
    public FTPException(String message) {
        super(message);
    }
}
