/*
 * Builds the app's folders under the external storage root, creating each one on request, and
 * unpacks zip archives. getExternRoot anchors every path. The two getExtern methods create their
 * folder with mkdirs before returning its path, so callers get a usable directory. unZip streams
 * each archive entry into the destination folder and reports the first regular file it wrote.
 */
package com.gardavel.phone.tools;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's folders on the external storage, created when asked for.
 */
public class PathUtil {

	private static final String ROOT_DIR = "gardavel";
	private static final String CACHE_DIR = "cache";
	private static final String DVR_DIR = "DVR";

	/**
	 * All app folders hang under this directory: <external storage>/gardavel.
	 */
	private static File getExternRoot() {
		return new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
	}

	/**
	 * Cache folder for downloads of one kind ("updatezip", "mapzip").
	 */
	public static String getExternCachePath(String name) {
		// mkdirs also creates the missing root and cache folders, and does nothing when they
		// already exist.
		File dir = new File(new File(getExternRoot(), CACHE_DIR), name);
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * Folder the dash camera's videos are downloaded to.
	 */
	public static String getExternDVRPath() {
		File dir = new File(getExternRoot(), DVR_DIR);
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * The DVR folder as the user finds it on the storage.
	 */
	public static String getDVRDirectoryName() {
		// This is a relative name with no storage prefix, e.g. "gardavel/DVR" on systems that use
		// '/'.
		return ROOT_DIR + File.separator + DVR_DIR;
	}

	/**
	 * Unpacks the zip file into destDir and returns the first file taken out of it, or null when
	 * the zip can't be read.
	 */
	public static File unZip(String zipPath, String destDir) {
		File result = null;
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipPath));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			// getNextEntry moves the stream to the next entry's data; read then returns -1 at the
			// end of that entry, not at the end of the archive.
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry can come before any directory entry for its folder, so the parents
				// are created here.
				file.getParentFile().mkdirs();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Each entry's output is closed even if writing fails, before the error
					// reaches the outer catch.
					out.close();
				}
				// Directory entries are skipped by the continue, so this keeps the first regular
				// file in archive order.
				if (result == null) {
					result = file;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Files already unpacked stay on disk, but the caller still gets null.
			result = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
