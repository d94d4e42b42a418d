/*
 * Moves an FTPClient into a target directory. changeToZipFilePath and changeToMusicPath both
 * delegate to changeToPath, which walks the path one segment at a time and creates missing
 * segments. changeToUDiskPath makes a single changeDirectory call and creates nothing, resolving
 * relative names under UDISK_PATH.
 */
package com.gardavel.ftp4j.utill;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.IOException;

/**
 * 切换 FTP 目录
 */
public class FileUtill {

	// 行车记录仪视频目录，相对路径（如 "RO"）相对于它
	private static final String UDISK_PATH = "/udisk/CARDV/MOVIE";

	public static void changeToZipFilePath(String ftpDirector, FTPClient client)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		changeToPath(ftpDirector, client);
	}

	public static void changeToMusicPath(String ftpDirector, FTPClient client)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		changeToPath(ftpDirector, client);
	}

	public static void changeToUDiskPath(String ftpDirector, FTPClient client)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (ftpDirector.startsWith("/")) {
			client.changeDirectory(ftpDirector);
		} else {
			client.changeDirectory(UDISK_PATH + "/" + ftpDirector);
		}
	}

	// 逐级进入目录，不存在的目录先创建
	private static void changeToPath(String ftpDirector, FTPClient client)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		// An absolute path starts again from the root; a relative one continues from the client's
		// current directory.
		if (ftpDirector.startsWith("/")) {
			client.changeDirectory("/");
		}
		// "/a//b".split("/") yields "", "a", "", "b"; the empty segments are skipped, so the
		// client goes to "/", then "a", then "b".
		for (String dir : ftpDirector.split("/")) {
			if (dir.length() == 0) {
				continue;
			}
			try {
				client.changeDirectory(dir);
			} catch (FTPException e) {
				// Any FTPException on changeDirectory is taken as a missing directory; if creating
				// it also fails, that exception reaches the caller.
				client.createDirectory(dir);
				client.changeDirectory(dir);
			}
		}
	}
}
