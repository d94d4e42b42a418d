/*
 * Stand-in for it.sauronsoftware.ftp4j (served by no package registry): only the members the
 * project calls, handing the work on to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

/** One entry of a directory listing. Type 0 is a file, 2 a link. */
public class FTPFile {

    public static final int TYPE_DIRECTORY = 1;

    private final String name;
    private final long size;
    private final int type;

    /**
     * Keeps no modification date or link target, unlike ftp4j's FTPFile.
     */
    FTPFile(String name, long size, int type) {
        this.name = name;
        this.size = size;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }
}
