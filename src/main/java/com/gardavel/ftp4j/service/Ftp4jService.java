/*
 * Connects the app to a device on the same Wi-Fi network over FTP on port 2121 and over a UDP
 * message channel held by UdpNetCenter. The device's address is taken to be the .1 host of the
 * phone's Wi-Fi subnet. Three FTPClient instances, each paired with its own five-thread pool, keep
 * separate sessions and working directories for update zips, music files and DVR recordings.
 * Public methods queue work on the matching pool and answer through the caller's callback. The
 * upload, download and DVR directory methods connect, log in and change directory only when
 * needed, call getServerHost before connecting, and after an error replace the client with a new
 * one and try once more. Those four methods are synchronized on the service, so they run one at a
 * time even when called from different pools.
 */
package com.gardavel.ftp4j.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.gardavel.ftp4j.FtpRequestCallBack;
import com.gardavel.ftp4j.utill.FileInfo;
import com.gardavel.ftp4j.utill.FileUtill;
import com.gardavel.ftp4j.utill.WifiUtill;
import com.gardavel.udp.MsgReceiveListener;
import com.gardavel.udp.UdpErrorListener;
import com.gardavel.udp.UdpRequestCallback;
import com.gardavel.udp.entitybean.BaseFileInfo;
import com.gardavel.udp.entitybean.PositonInfo;
import com.gardavel.udp.entitybean.ZipFileInfo;
import com.gardavel.udp.netcenter.UdpNetCenter;
import com.gardavel.udp.utill.Cmd;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Ftp4jService extends Service {
	public static final String UPLOAD_FILE_PATH = "upload_file_path";
	public static final String UPLOAD_FILE_TARGET_NAME = "upload_file_target_name";
	/**
	 * Each client keeps its own control connection and current directory, so a directory change
	 * for one kind of work leaves the others where they were; the retry paths replace these
	 * references with new clients.
	 */
	private FTPClient mFTPClient;
	private FTPClient mMusicFTPClient;
	private FTPClient dvrFTPClient;
	/**
	 * Loop flag for DameonFtpConnector; after construction only onLowMemory writes it, setting it
	 * to false.
	 */
	private boolean mDameonRunning = true;

	/**
	 * Written by getServerHost on each successful call and null until then; every FTP connect and
	 * UDP send in this class targets it.
	 */
	private String mFTPHost;
	private int mFTPPort = 2121;
	private String mFTPUser = "ftp_user";
	/**
	 * Assigned just before each login in the upload, download and DVR paths, so DameonFtpConnector
	 * sees null until one of those has run.
	 */
	private String mFTPPassword;
	private static final int MAX_THREAD_NUMBER = 5;
	/**
	 * Milliseconds onLowMemory waits for the disconnect thread before it shuts the pool down.
	 */
	private static final int MAX_DAMEON_TIME_WAIT = 2000;
	private ExecutorService mThreadPool;
	private ExecutorService mMusicThreadPool;
	private ExecutorService dvrThreadPool;
	UdpNetCenter udpNetCenter;
	Handler uihHandler = new Handler(Looper.getMainLooper());

	/**
	 * Remote directories each client last entered. realiveDVRPath is read back from the server
	 * after each change, and deleteDVRFile and dowloadDVRFile pass it to isDVRFilePath to return
	 * there before acting.
	 */
	String realivePath;
	String realiveMusicPath;
	String realiveDVRPath;

	/**
	 * Creates all three clients unconnected, their pools and the UDP center; FTP connections are
	 * made by the first request of each kind.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		// onLowMemory sets this flag to true; creating the service resets it.
		WifiServiceManager.getInstance().setUdpServiceClosed(false);
		mFTPClient = new FTPClient();
		initOrCheckMthreadPool();

		mMusicFTPClient = new FTPClient();
		initOrCheckMusicThreadPool();

		dvrFTPClient = new FTPClient();
		initOrCheckDVRThreadPool();

		createUdpNetCenter();
	}

	/**
	 * Builds the pool only when it is missing or shut down, so callers can run this before execute
	 * and still get a working pool after a shutdown.
	 */
	private void initOrCheckMusicThreadPool() {
		if (mMusicThreadPool == null || mMusicThreadPool.isShutdown()) {
			mMusicThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUMBER);
		}
	}

	/**
	 * onLowMemory shuts this pool down, so sendUpdateZip and the UDP text senders call this first
	 * to get a fresh one.
	 */
	private void initOrCheckMthreadPool() {
		if (mThreadPool == null || mThreadPool.isShutdown()) {
			mThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUMBER);
		}
	}

	/**
	 * The DVR command senders call this before execute; the listing, delete and download methods
	 * use dvrThreadPool as it stands.
	 */
	private void initOrCheckDVRThreadPool() {
		if (dvrThreadPool == null || dvrThreadPool.isShutdown()) {
			dvrThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUMBER);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command hands this instance to WifiServiceManager; onBind returns null, so
		// the service is started rather than bound.
		WifiServiceManager.getInstance().setUdpService(this);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The error listener restarts the same UdpNetCenter instead of creating a new one, and is set
	 * before open so it is in place once the center is open.
	 */
	private void createUdpNetCenter() {
		udpNetCenter = new UdpNetCenter();
		udpNetCenter.setErrorListener(new UdpErrorListener() {
			@Override
			public void error() {
				udpNetCenter.reStart();
			}
		});
		udpNetCenter.open();
	}

	@Override
	public void onLowMemory() {
		// Stops DameonFtpConnector; its loop ends after its current 2 s sleep.
		mDameonRunning = false;
		// UI线程尝试断开连接
		final Thread disconnTimeThread = new Thread(new CmdDisConnect());

		// join waits at most MAX_DAMEON_TIME_WAIT (2000 ms); if QUIT has not finished by then, the
		// thread keeps running while the pool is shut down.
		disconnTimeThread.start();
		try {
			disconnTimeThread.join(MAX_DAMEON_TIME_WAIT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Only mThreadPool is shut down here; the music and DVR pools and their clients stay as
		// they are, and initOrCheckMthreadPool recreates this pool on the next send.
		mThreadPool.shutdownNow();
		udpNetCenter.close();
		WifiServiceManager.getInstance().setUdpServiceClosed(true);
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		// shutdownNow drops queued tasks and interrupts running ones before the clients are
		// disconnected.
		super.onDestroy();
		mThreadPool.shutdownNow();
		mMusicThreadPool.shutdownNow();
		dvrThreadPool.shutdownNow();
		// Off the UI thread, as in onLowMemory: QUIT goes over the network and waits for a
		// running transfer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each client is checked and disconnected on its own, with its exception caught
				// inside the loop, so a failure on one still lets the rest be closed;
				// disconnect(true) sends QUIT.
				for (FTPClient client : new FTPClient[] { mFTPClient, mMusicFTPClient, dvrFTPClient }) {
					try {
						if (client.isConnected()) {
							client.disconnect(true);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}).start();
		udpNetCenter.close();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so callers cannot bind to the service and must start it.
		return null;
	}

	/**
	 * Empty base for Runnable commands; CmdDisConnect is its only subclass here.
	 */
	public abstract class FtpCmd implements Runnable {
	}

	/**
	 * Every 2 s, reconnects and logs in mFTPClient when it is not connected, using whatever
	 * mFTPHost and mFTPPassword hold; a failed attempt is printed and tried again on the next pass
	 * until mDameonRunning is false.
	 */
	public class DameonFtpConnector implements Runnable {
		@Override
		public void run() {
			while (mDameonRunning) {
				if (null != mFTPClient && !mFTPClient.isConnected()) {
					try {
						mFTPClient.connect(mFTPHost, mFTPPort);
						mFTPClient.login(mFTPUser, mFTPPassword);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends QUIT on mFTPClient; onLowMemory runs it on its own thread so a slow reply holds the
	 * caller no longer than the join timeout.
	 */
	public class CmdDisConnect extends FtpCmd {
		@Override
		public void run() {
			if (null != mFTPClient) {
				try {
					mFTPClient.disconnect(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Ensures mFTPClient is connected and in ftpDirector, then uploads obj. Returns false only
	 * when both the first attempt and the retry fail. With no Wi-Fi host, the first pass marks an
	 * error, the retry calls noConnectHud, and the false result makes sendUpdateZip call faill as
	 * well.
	 */
	public synchronized boolean uploadZipFile(ZipFileInfo obj, String ftpDirector) {
		boolean errorAndRetry = false;
		try {
			// cmdUploadZip catches every exception itself and reports a failed listing or upload
			// to the callback, so the result of this method reflects only the connect, login and
			// directory steps.
			if (mFTPClient.isConnected()) {
				if (ftpDirector.equals(mFTPClient.currentDirectory())) {
					cmdUploadZip(obj);
				} else {
					// From another directory the client goes up one level first, then
					// FileUtill.changeToZipFilePath enters ftpDirector from there.
					mFTPClient.changeDirectoryUp();
					FileUtill.changeToZipFilePath(ftpDirector, mFTPClient);
					realivePath = ftpDirector;
					cmdUploadZip(obj);
				}
			} else if (getServerHost()) {
				mFTPPassword = "<FTP_PASSWORD>";
				mFTPClient.connect(mFTPHost, mFTPPort);
				mFTPClient.login(mFTPUser, mFTPPassword);
				FileUtill.changeToZipFilePath(ftpDirector, mFTPClient);
				realivePath = ftpDirector;
				cmdUploadZip(obj);
			} else {
				// No Wi-Fi host is treated as an error so the retry below checks again.
				errorAndRetry = true;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (IOException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (FTPException e) {
			e.printStackTrace();
			errorAndRetry = true;
		}

		if (errorAndRetry) {
			// 尝试重连
			try {
				if (getServerHost()) {
					mFTPPassword = "<FTP_PASSWORD>";
					// A fresh FTPClient replaces the one that threw, and the whole connect, login,
					// directory and upload sequence runs again on it.
					mFTPClient = new FTPClient();
					mFTPClient.connect(mFTPHost, mFTPPort);
					mFTPClient.login(mFTPUser, mFTPPassword);
					FileUtill.changeToZipFilePath(ftpDirector, mFTPClient);
					realivePath = ftpDirector;
					cmdUploadZip(obj);
					errorAndRetry = false;
				} else {
					obj.callback.noConnectHud();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (IOException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (FTPException e) {
				e.printStackTrace();
				errorAndRetry = true;
			}
		}
		return !errorAndRetry;
	}

	/**
	 * Resumes the upload when the current remote directory already holds a file with the same
	 * name, using that file's size as the restart offset. For example, a 10,000-byte local file
	 * with a 4,000-byte remote copy is sent from byte 4,000. The listener counts only the bytes
	 * sent in this call against the full local length, and reports the outcome itself.
	 */
	private void cmdUploadZip(ZipFileInfo f) {
		DownloadFTPDataTransferListener listener = null;
		try {
			FTPFile[] ftpFiles = mFTPClient.list();

			long fileStartAt = 0;
			if (null != ftpFiles && ftpFiles.length > 0) {
				for (int i = 0; i < ftpFiles.length; i++) {
					// Names are compared exactly, case included, and the first match wins.
					if (f.name.equals(ftpFiles[i].getName())) {
						fileStartAt = ftpFiles[i].getSize();

						break;
					}
				}
			}
			File file = new File(f.path);
			// Status 0 marks an upload, so completion and failure are announced over UDP rather
			// than through the callback's succ.
			listener = new DownloadFTPDataTransferListener(
					file.length(), 0);
			listener.setObj(f);
			mFTPClient.upload(file, fileStartAt, listener);

		} catch (Exception ex) {
			ex.printStackTrace();
			// A failed transfer is reported by the listener; any other error is reported here.
			if (listener == null || !listener.reported) {
				f.callback.faill();
			}
		}
	}

	/**
	 * Same flow as uploadZipFile for mMusicFTPClient, with two differences: a directory change
	 * skips changeDirectoryUp, and a missing host on the first pass calls noConnectHud and returns
	 * true, so sendMusic adds no faill.
	 */
	public synchronized boolean uploadMusicFile(BaseFileInfo obj, String ftpDirector) {
		boolean errorAndRetry = false;
		try {
			if (mMusicFTPClient.isConnected()) {
				if (ftpDirector.equals(mMusicFTPClient.currentDirectory())) {
					cmdUpLoadMusic(obj);
				} else {
					FileUtill.changeToMusicPath(ftpDirector, mMusicFTPClient);
					realiveMusicPath = ftpDirector;
					cmdUpLoadMusic(obj);
				}
			} else if (getServerHost()) {
				mFTPPassword = "<FTP_PASSWORD>";
				mMusicFTPClient.connect(mFTPHost, mFTPPort);
				mMusicFTPClient.login(mFTPUser, mFTPPassword);
				FileUtill.changeToMusicPath(ftpDirector, mMusicFTPClient);
				// ftp4j sends a NOOP after 10,000 ms without activity on the control connection,
				// which keeps the idle session active between requests.
				mMusicFTPClient.setAutoNoopTimeout(10000);
				realiveMusicPath = ftpDirector;
				cmdUpLoadMusic(obj);
			} else {
				obj.callback.noConnectHud();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (IOException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (FTPException e) {
			e.printStackTrace();
			errorAndRetry = true;
		}

		if (errorAndRetry) {
			// 尝试重连
			try {
				if (getServerHost()) {
					mFTPPassword = "<FTP_PASSWORD>";
					mMusicFTPClient = new FTPClient();
					mMusicFTPClient.connect(mFTPHost, mFTPPort);
					mMusicFTPClient.login(mFTPUser, mFTPPassword);
					FileUtill.changeToMusicPath(ftpDirector, mMusicFTPClient);
					realiveMusicPath = ftpDirector;
					cmdUpLoadMusic(obj);
					errorAndRetry = false;
				} else {
					obj.callback.noConnectHud();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (IOException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (FTPException e) {
				e.printStackTrace();
				errorAndRetry = true;
			}
		}
		return !errorAndRetry;
	}

	/**
	 * Same resume-by-remote-size logic as cmdUploadZip, against mMusicFTPClient's current
	 * directory.
	 */
	private void cmdUpLoadMusic(BaseFileInfo f) {
		DownloadFTPDataTransferListener listener = null;
		try {
			FTPFile[] ftpFiles = mMusicFTPClient.list();

			long fileStartAt = 0;
			if (null != ftpFiles && ftpFiles.length > 0) {
				for (int i = 0; i < ftpFiles.length; i++) {
					if (f.name.equals(ftpFiles[i].getName())) {
						fileStartAt = ftpFiles[i].getSize();

						break;
					}
				}
			}
			File file = new File(f.path);
			listener = new DownloadFTPDataTransferListener(
					file.length(), 0);
			listener.setObj(f);
			mMusicFTPClient.upload(file, fileStartAt, listener);

		} catch (Exception ex) {
			ex.printStackTrace();
			// A failed transfer is reported by the listener; any other error is reported here.
			if (listener == null || !listener.reported) {
				f.callback.faill();
			}
		}
	}

	/**
	 * 切换到目标目录
	 * 
	 * @param ftpDirector
	 *            目标目录
	 * @param callback
	 *            连接状态的回调
	 * @return 是否切换成功
	 */
	private synchronized boolean isDVRFilePath(String ftpDirector, FtpRequestCallBack callback) {
		// Returns false only when the retry also fails. When no host is found on the first pass it
		// reports code 1 but still returns true, so the caller goes on to its FTP call and that
		// call's error path reports 2. On the retry, no host reports code 1 and returns false, and
		// the caller then adds code 2.
		boolean success = true;
		boolean errorAndRetry = false;
		try {
			// Connected and already in ftpDirector: nothing to do.
			if (dvrFTPClient.isConnected()) {
				if (ftpDirector.equals(dvrFTPClient.currentDirectory())) {
				} else {
					// A connected client enters ftpDirector through changeToUDiskPath and a fresh
					// connection through changeToMusicPath; in both cases the recorded path is
					// what the server reports afterwards, not ftpDirector itself.
					FileUtill.changeToUDiskPath(ftpDirector, dvrFTPClient);
					realiveDVRPath = dvrFTPClient.currentDirectory();
				}
			} else if (getServerHost()) {
				mFTPPassword = "<FTP_PASSWORD>";
				dvrFTPClient.connect(mFTPHost, mFTPPort);
				dvrFTPClient.login(mFTPUser, mFTPPassword);
				FileUtill.changeToMusicPath(ftpDirector, dvrFTPClient);
				dvrFTPClient.setAutoNoopTimeout(10000);
				realiveDVRPath = dvrFTPClient.currentDirectory();
			} else {
				callback.callback(1, null);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (IOException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (FTPException e) {
			e.printStackTrace();
			errorAndRetry = true;
		}

		if (errorAndRetry) {
			// 尝试重连
			try {
				if (getServerHost()) {
					mFTPPassword = "<FTP_PASSWORD>";
					dvrFTPClient = new FTPClient();
					dvrFTPClient.connect(mFTPHost, mFTPPort);
					dvrFTPClient.login(mFTPUser, mFTPPassword);
					FileUtill.changeToMusicPath(ftpDirector, dvrFTPClient);
					realiveDVRPath = dvrFTPClient.currentDirectory();
					errorAndRetry = false;
				} else {
					callback.callback(1, null);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (IOException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (FTPException e) {
				e.printStackTrace();
				errorAndRetry = true;
			}
		}
		if (errorAndRetry) {
			success = false;
		}
		return success;
	}

	/**
	 * Lists ftpDirector on the DVR pool. The callback gets 0 with the FTPFile array, or 2 on any
	 * failure, possibly after a 1 from isDVRFilePath.
	 */
	public void getDVRFileList(final String ftpDirector, final FtpRequestCallBack callback) {
		dvrThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				boolean hasError = false;
				if (isDVRFilePath(ftpDirector, callback)) {
					try {
						FTPFile[] ftpFiles = dvrFTPClient.list();
						callback.callback(0, ftpFiles);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						hasError = true;
					} catch (IOException e) {
						e.printStackTrace();
						hasError = true;
					} catch (FTPIllegalReplyException e) {
						e.printStackTrace();
						hasError = true;
					} catch (FTPException e) {
						e.printStackTrace();
						hasError = true;
					} catch (FTPDataTransferException e) {
						e.printStackTrace();
						hasError = true;
					} catch (FTPAbortedException e) {
						e.printStackTrace();
						hasError = true;
					} catch (FTPListParseException e) {
						e.printStackTrace();
						hasError = true;
					}
				} else {
					hasError = true;
				}
				if (hasError) {
					callback.callback(2, null);
				}
			}
		});
	}

	/**
	 * Goes one level up without isDVRFilePath, so the DVR client must already be connected;
	 * otherwise the call throws IllegalStateException and the callback gets 2. On success
	 * realiveDVRPath follows the move and the new directory's listing is sent with code 0.
	 */
	public void getDVRFileListDirectoryUp(final FtpRequestCallBack callback) {
		dvrThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				boolean hasError = false;
				try {
					dvrFTPClient.changeDirectoryUp();
					realiveDVRPath = dvrFTPClient.currentDirectory();
					callback.callback(0, dvrFTPClient.list());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					hasError = true;
				} catch (IOException e) {
					e.printStackTrace();
					hasError = true;
				} catch (FTPIllegalReplyException e) {
					e.printStackTrace();
					hasError = true;
				} catch (FTPException e) {
					e.printStackTrace();
					hasError = true;
				} catch (FTPDataTransferException e) {
					e.printStackTrace();
					hasError = true;
				} catch (FTPAbortedException e) {
					e.printStackTrace();
					hasError = true;
				} catch (FTPListParseException e) {
					e.printStackTrace();
					hasError = true;
				}
				if (hasError) {
					callback.callback(2, null);
				}
			}
		});
	}

	/**
	 * Answers 0 when the DVR client is anywhere other than exactly "/udisk/CARDV/MOVIE", and 2
	 * when it is there or the directory cannot be read. For example "/udisk/CARDV/MOVIE/sub" gives
	 * 0 and "/udisk/CARDV/MOVIE" itself gives 2, since the test is an exact string comparison.
	 */
	public void isCanDirectoryUp(final FtpRequestCallBack callback) {
		dvrThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				boolean isCanDirectoryUp = false;

				try {
					if (!"/udisk/CARDV/MOVIE".equals(dvrFTPClient.currentDirectory())) {
						callback.callback(0, null);
						isCanDirectoryUp = true;
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (FTPIllegalReplyException e) {
					e.printStackTrace();
				} catch (FTPException e) {
					e.printStackTrace();
				}

				if (!isCanDirectoryUp) {
					callback.callback(2, null);
				}
			}
		});

	}

	/**
	 * 只在Ftp链接之后调用
	 */
	public void changeDirectoryUp() {
		// Failures are only printed; no callback tells the caller whether the move happened.
		dvrThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					dvrFTPClient.changeDirectoryUp();
					realiveDVRPath = dvrFTPClient.currentDirectory();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (FTPIllegalReplyException e) {
					e.printStackTrace();
				} catch (FTPException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns to realiveDVRPath first, then deletes by name relative to it: a directory entry uses
	 * deleteDirectory, anything else deleteFile. Code 0 means the server accepted the delete and 2
	 * means any failure.
	 */
	public void deleteDVRFile(final FileInfo f, final FtpRequestCallBack callback) {
		dvrThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				boolean hasError = false;
				if (isDVRFilePath(realiveDVRPath, callback)) {
					try {
						if (f.getType() == FTPFile.TYPE_DIRECTORY) {
							dvrFTPClient.deleteDirectory(f.getName());
						} else {
							dvrFTPClient.deleteFile(f.getName());
						}
						callback.callback(0, null);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						hasError = true;
					} catch (IOException e) {
						e.printStackTrace();
						hasError = true;
					} catch (FTPIllegalReplyException e) {
						e.printStackTrace();
						hasError = true;
					} catch (FTPException e) {
						e.printStackTrace();
						hasError = true;
					}
				} else {
					hasError = true;
				}
				if (hasError) {
					callback.callback(2, null);
				}
			}
		});
	}

	/**
	 * Downloads f into localFile on the DVR pool, resuming after the bytes already in localFile.
	 * Callback codes: 6 started, 3 with an integer percent, 4 completed, 5 aborted, 2 failed, plus
	 * 1 from isDVRFilePath when no host is found.
	 */
	public void dowloadDVRFile(final FileInfo f, final File localFile, final FtpRequestCallBack callback) {
		dvrThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				boolean hasError = false;
				// Set once the listener has sent its own 2 or 5, so a transfer's end is reported once.
				final boolean[] reported = new boolean[1];
				if (isDVRFilePath(realiveDVRPath, callback)) {
					try {
						final long totolStartAt;
						if (localFile.exists()) {
							totolStartAt = localFile.length();
						} else {
							totolStartAt = 0;
						}
						FTPDataTransferListener listener = new FTPDataTransferListener() {

							float totolTransferred = totolStartAt;
							int lastProgress;

							@Override
							public void transferred(int length) {
								totolTransferred += length;
								// Progress is the byte count so far, local start included, over
								// the remote size, and a callback fires only when the integer
								// percent changes. With a 1,000,000-byte remote file and 250,000
								// bytes already local, the first 8,192-byte chunk gives 258,192 /
								// 1,000,000, so 25 is reported once; the next report comes at 26.
								float percent = totolTransferred / f.getSize();
								int progress = (int) (percent * 100);
								if (lastProgress != progress) {
									lastProgress = progress;
									callback.callback(3, progress);
								}
							}

							@Override
							public void started() {
								totolTransferred = localFile.length();// 根据本次传输起始字节
								callback.callback(6, null);
							}

							@Override
							public void failed() {
								reported[0] = true;
								callback.callback(2, null);
							}

							@Override
							public void completed() {
								callback.callback(4, null);
							}

							@Override
							public void aborted() {
								reported[0] = true;
								callback.callback(5, null);
							}
						};

						// A non-empty local file selects the restart form of download, which
						// continues at the file's current length; an empty or missing file gets a
						// plain download from byte 0.
						if (totolStartAt > 0) {
							dvrFTPClient.download(f.getName(), localFile, localFile.length(), listener);
						} else {
							dvrFTPClient.download(f.getName(), localFile, listener);
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						hasError = true;
					} catch (IOException e) {
						e.printStackTrace();
						hasError = true;
					} catch (FTPIllegalReplyException e) {
						e.printStackTrace();
						hasError = true;
					} catch (FTPException e) {
						e.printStackTrace();
						hasError = true;
					} catch (FTPDataTransferException e) {
						e.printStackTrace();
						hasError = true;
					} catch (FTPAbortedException e) {
						e.printStackTrace();
						hasError = true;
					}
				} else {
					hasError = true;
				}
				// If the listener already sent 2 or 5, this call is skipped. A failure before the
				// transfer starts, or a failed isDVRFilePath, ends here with 2.
				if (hasError && !reported[0]) {
					callback.callback(2, null);
				}
			}
		});
	}

	/**
	 * Runs directly on the caller's thread. abortCurrentDataTransfer(true) sends ABOR, and the
	 * download running on the DVR pool then ends through its listener's aborted, which reports 5.
	 */
	public void cancelDownloadTranslate() {
		try {
			dvrFTPClient.abortCurrentDataTransfer(true);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
		}
	}

	// ************************记录状态**************************

	/**
	 * 发送dvr心跳
	 * 
	 * @param callback
	 */
	public void sendDvrHeartBat(final UdpRequestCallback callback) {
		// Unlike the other DVR commands, the heartbeat is sent on the caller's thread rather than
		// queued. Each sender here fails the callback at once when no Wi-Fi host is found; when
		// udpNetCenter is null nothing is sent and the callback is never called.
		if (!getServerHost()) {
			callback.faill();
			return;
		}
		if (udpNetCenter != null) {
			udpNetCenter.sendDVRMessage(mFTPHost, Cmd.CMD_SEND_DVR_HEARTBAT, null, callback);
		}
	}

	/**
	 * 连接u盘
	 * 
	 * @param callback
	 */
	public void sendConnectUDisk(final UdpRequestCallback callback) {
		if (!getServerHost()) {
			callback.faill();
			return;
		}
		if (udpNetCenter != null) {
			// The host was resolved on the caller's thread, but mFTPHost is read when the task
			// runs, so it holds whatever the latest getServerHost wrote.
			initOrCheckDVRThreadPool();
			dvrThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					udpNetCenter.sendDVRMessage(mFTPHost, Cmd.CMD_SEND_CONNECT_DVR, null, callback);
				}
			});
		}
	}

	/**
	 * 断开u盘
	 * 
	 * @param callback
	 */
	public void sendDisConnectUDisk(final UdpRequestCallback callback) {
		if (!getServerHost()) {
			callback.faill();
			return;
		}
		if (udpNetCenter != null) {
			initOrCheckDVRThreadPool();
			dvrThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					udpNetCenter.sendDVRMessage(mFTPHost, Cmd.CMD_SEND_DISCONNECT_DVR, null, callback);
				}
			});
		}
	}

	/**
	 * 格式化内存卡
	 * 
	 * @param callback
	 */
	public void sendFormatTFCard(final UdpRequestCallback callback) {
		if (!getServerHost()) {
			callback.faill();
			return;
		}
		if (udpNetCenter != null) {
			initOrCheckDVRThreadPool();
			dvrThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					udpNetCenter.sendDVRMessage(mFTPHost, Cmd.CMD_SEND_DVR_FORMAT_TFCARD, null, callback);
				}
			});
		}
	}

	/**
	 * 录制视频/停止录制视频
	 * 
	 * @param status
	 * @param callback
	 */
	public void sendVideoTapSwitch(final String status, final UdpRequestCallback callback) {
		if (!getServerHost()) {
			callback.faill();
			return;
		}
		if (udpNetCenter != null) {
			initOrCheckDVRThreadPool();
			dvrThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// status is forwarded unchanged as the command's payload.
					udpNetCenter.sendDVRMessage(mFTPHost, Cmd.CMD_SEND_DVR_VIDEOTAP, status, callback);
				}
			});
		}
	}

	/**
	 * 设置录播分段时间
	 * 
	 * @param min
	 * @param callback
	 */
	public void sendSetVideoSegmentsTime(final String min, final UdpRequestCallback callback) {
		if (!getServerHost()) {
			callback.faill();
			return;
		}
		if (udpNetCenter != null) {
			initOrCheckDVRThreadPool();
			dvrThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// min is forwarded as a string, unchanged, as the command's payload.
					udpNetCenter.sendDVRMessage(mFTPHost, Cmd.CMD_SEND_DVR_SETVIDEOSEGMENTSTIME, min, callback);
				}
			});
		}
	}

	/**
	 * Delegates to the udpNetCenter that onCreate created.
	 */
	public void regeistListener(MsgReceiveListener listener) {
		udpNetCenter.regeistMsgReceiveListener(listener);
	}

	public void unRegeistListener(MsgReceiveListener listener) {
		udpNetCenter.unRegeistMsgReceiveListener(listener);
	}

	/**
	 * The text, sendWeixinMsg, account, position, route and prepare senders all run on
	 * mThreadPool, shared with zip uploads, up to five tasks at a time.
	 */
	public void sendText(final String text, final UdpRequestCallback callback) {
		if (!getServerHost()) {
			callback.faill();
			return;
		}
		if (udpNetCenter != null) {
			initOrCheckMthreadPool();
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					udpNetCenter.sendTextMessage(mFTPHost, text, callback);
				}
			});
		}
	}

	public void sendWeixinMsg(final String text, final UdpRequestCallback callback) {
		if (!getServerHost()) {
			callback.faill();
			return;
		}
		if (udpNetCenter != null) {
			initOrCheckMthreadPool();
			mThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					udpNetCenter.sendWeixinMsgMessage(mFTPHost, text, callback);
				}
			});
		}
	}

	public void sendCheckAccount(final String account, final UdpRequestCallback callback) {
		if (!getServerHost()) {
			callback.faill();
			return;
		}
		if (udpNetCenter != null) {
			initOrCheckMthreadPool();
			mThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					udpNetCenter.sendCheckAccountMessage(mFTPHost, account, callback);
				}
			});
		}
	}

	public void sendPositon(final PositonInfo point, final UdpRequestCallback callback) {
		if (!getServerHost()) {
			callback.faill();
			return;
		}
		if (udpNetCenter != null) {
			initOrCheckMthreadPool();
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					udpNetCenter.sendPositonMessage(mFTPHost, point, callback);
				}
			});
		}
	}

	public void sendRouteLine(final List<PositonInfo> points, final int type,
			final UdpRequestCallback callback) {
		if (!getServerHost()) {
			callback.faill();
			return;
		}
		if (udpNetCenter != null) {
			initOrCheckMthreadPool();
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// points and type are passed through as given.
					udpNetCenter.sendPositonListMessage(mFTPHost, points, type, callback);
				}
			});
		}
	}

	public void sendPrepare(final String fileInfos, final int filesType, final int size, final UdpRequestCallback callback) {
		if (!getServerHost()) {
			callback.faill();
			return;
		}

		if (udpNetCenter != null) {
			initOrCheckMthreadPool();
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// fileInfos, filesType and size are forwarded unchanged.
					udpNetCenter.sendPrepare(mFTPHost, fileInfos, filesType, size, callback);
				}
			});
		}
	}

	// *********************文件***********************

	public void sendMusic(final BaseFileInfo file) {
		// Uploads file.path into the remote "/sdcard/gardavel/music" directory on the music pool,
		// and runs only when udpNetCenter is non-null, though the upload itself is FTP. An empty
		// path fails at once; a false result from uploadMusicFile adds a faill after whatever the
		// upload already reported.
		if (udpNetCenter != null) {
			initOrCheckMusicThreadPool();
			mMusicThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(file.path)) {
						if (!uploadMusicFile(file, "/sdcard/gardavel/music")) {
							file.callback.faill();
						}
					} else {
						file.callback.faill();
					}
				}
			});
		}
	}

	public void sendUpdateZip(final ZipFileInfo file) {
		if (udpNetCenter != null) {
			initOrCheckMthreadPool();
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(file.path)) {
						if (!uploadZipFile(file, "/sdcard/gardavel/updateZip")) {
							file.callback.faill();
						}
					} else {
						file.callback.faill();
					}
				}
			});
		}
	}

	/**
	 * 以当前wifi网段的 .1 地址作为服务器地址
	 */
	private boolean getServerHost() {
		// Replaces the last dotted part of the phone's Wi-Fi address with 1, so a.b.c.d becomes
		// a.b.c.1, and stores it in mFTPHost. Returns false and leaves mFTPHost unchanged when
		// Wi-Fi is off, no address is available or the address has no dot.
		boolean hasHost = false;
		if (WifiUtill.isWifiEnabled()) {
			InetAddress inetAddress = WifiUtill.getWifiIp();
			if (inetAddress != null) {
				String ip = inetAddress.getHostAddress();
				if (ip.contains(".")) {
					mFTPHost = ip.substring(0, ip.lastIndexOf(".")) + ".1";
					hasHost = true;
				}
			}
		}
		return hasHost;
	}

	/**
	 * Downloads f.name from the music client's current directory into f.path, overwriting rather
	 * than resuming. An empty listing fails the file; a name missing from the listing stops the
	 * timeout timer and fails it.
	 */
	private void cmdDownload(BaseFileInfo f) {
		DownloadFTPDataTransferListener listener = null;
		try {
			FTPFile[] ftpFiles = mMusicFTPClient.list();
			if (null == ftpFiles || ftpFiles.length < 1) {
				f.callback.faill();
				return;
			}
			int index = -1;
			for (int i = 0; i < ftpFiles.length; i++) {
				if (f.name.equals(ftpFiles[i].getName())) {
					index = i;
					break;
				}
			}
			if (index < 0) {
				f.callback.stopTimoutTimer();
				f.callback.faill();
				return;
			}
			File file = new File(f.path);
			// The listener is sized from the remote file, so a remote size of 0 throws in its
			// constructor and fails the file below.
			listener = new DownloadFTPDataTransferListener(
					ftpFiles[index].getSize(), 1);
			listener.setObj(f);
			mMusicFTPClient.download(f.name, file, listener);

		} catch (Exception ex) {
			ex.printStackTrace();
			// A failed transfer is reported by the listener; any other error is reported here.
			if (listener == null || !listener.reported) {
				f.callback.stopTimoutTimer();
				f.callback.faill();
			}
		}
	}

	/**
	 * Same connect-and-retry flow as uploadMusicFile, but enters ftpDirector with changeDirectory
	 * directly; a connected client in another directory first goes up one level. Returns false
	 * only after the retry fails.
	 */
	public synchronized boolean download(BaseFileInfo obj, String ftpDirector) {
		boolean errorAndRetry = false;
		try {
			if (mMusicFTPClient.isConnected()) {
				if (ftpDirector.equals(mMusicFTPClient.currentDirectory())) {
					cmdDownload(obj);
				} else {
					mMusicFTPClient.changeDirectoryUp();
					mMusicFTPClient.changeDirectory(ftpDirector);
					realiveMusicPath = ftpDirector;
					cmdDownload(obj);
				}
			} else if (getServerHost()) {
				mFTPPassword = "<FTP_PASSWORD>";
				mMusicFTPClient.connect(mFTPHost, mFTPPort);
				mMusicFTPClient.login(mFTPUser, mFTPPassword);
				mMusicFTPClient.changeDirectory(ftpDirector);
				mMusicFTPClient.setAutoNoopTimeout(10000);
				realiveMusicPath = ftpDirector;
				cmdDownload(obj);
			} else {
				obj.callback.noConnectHud();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (IOException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
			errorAndRetry = true;
		} catch (FTPException e) {
			e.printStackTrace();
			errorAndRetry = true;
		}

		if (errorAndRetry) {
			// 尝试重连
			try {
				if (getServerHost()) {
					mFTPPassword = "<FTP_PASSWORD>";
					mMusicFTPClient = new FTPClient();
					mMusicFTPClient.connect(mFTPHost, mFTPPort);
					mMusicFTPClient.login(mFTPUser, mFTPPassword);
					mMusicFTPClient.changeDirectory(ftpDirector);
					realiveMusicPath = ftpDirector;
					cmdDownload(obj);
					errorAndRetry = false;
				} else {
					obj.callback.noConnectHud();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (IOException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
				errorAndRetry = true;
			} catch (FTPException e) {
				e.printStackTrace();
				errorAndRetry = true;
			}
		}
		return !errorAndRetry;
	}

	public void downloadFileFromMusicDir(final BaseFileInfo file) {
		if (udpNetCenter != null) {
			initOrCheckMusicThreadPool();
			mMusicThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(file.path)) {
						if (!download(file, "/sdcard/gardavel/music")) {
							// Each faill here follows stopTimoutTimer, as in cmdDownload and the
							// listener's download branch.
							file.callback.stopTimoutTimer();
							file.callback.faill();
						}
					} else {
						file.callback.stopTimoutTimer();
						file.callback.faill();
					}
				}
			});
		}
	}

	/**
	 * Turns ftp4j transfer events into this class's reports. Uploads set the file's status and
	 * announce the result to mFTPHost over UDP; downloads stop the timeout timer and call succ or
	 * faill. reported lets the cmd methods skip their own faill once completed or failed has run.
	 */
	private class DownloadFTPDataTransferListener implements
			FTPDataTransferListener {
		private int totolTransferred = 0;
		private long fileSize;
		private Object obj;
		private int status;// 0 upload 1 download
		// Set once completed or failed has reported the transfer's end.
		private boolean reported;

		public DownloadFTPDataTransferListener(long fileSize, int status) {
			// An empty or missing local file has a length of 0 and throws here. The callers catch
			// it and report the file as failed, so no progress callback fires for it.
			if (fileSize <= 0) {
				throw new RuntimeException(
						"the size of file muset be larger than zero.");
			}
			this.fileSize = fileSize;
			this.status = status;
		}

		public void setObj(Object obj) {
			this.obj = obj;
		}

		@Override
		public void aborted() {
			// Only logs; an aborted transfer gets no callback from this listener.
			logv("FTPDataTransferListener : aborted");
		}

		@Override
		public void completed() {
			logv("FTPDataTransferListener : completed");
			reported = true;
			if (status == 0) {// upload
				if (obj != null) {
					if (obj instanceof ZipFileInfo) {
						ZipFileInfo f = (ZipFileInfo) obj;
						f.status = 0;
						udpNetCenter.sendUpdateZipMessage(mFTPHost, f);
					} else {
						BaseFileInfo f = (BaseFileInfo) obj;
						f.status = 0;// 成功
						udpNetCenter.sendMusicMessage(mFTPHost, f);
					}
				}
			} else if (status == 1) {// download
				if (obj != null && obj instanceof BaseFileInfo) {
					BaseFileInfo f = (BaseFileInfo) obj;
					f.callback.stopTimoutTimer();
					f.callback.succ();
				}
			}
		}

		@Override
		public void failed() {
			logv("FTPDataTransferListener : failed");
			reported = true;
			if (status == 0) {// upload
				if (obj instanceof ZipFileInfo) {
					ZipFileInfo f = (ZipFileInfo) obj;
					f.status = 1;// 失败
					udpNetCenter.sendUpdateZipMessage(mFTPHost, f);
				} else if (obj != null && obj instanceof BaseFileInfo) {
					BaseFileInfo f = (BaseFileInfo) obj;
					f.status = 1;// 失败
					udpNetCenter.sendMusicMessage(mFTPHost, f);
				}
			} else if (status == 1) {// download
				if (obj != null && obj instanceof BaseFileInfo) {
					BaseFileInfo f = (BaseFileInfo) obj;
					f.callback.stopTimoutTimer();
					f.callback.faill();
				}
			}
		}

		@Override
		public void started() {
			logv("FTPDataTransferListener : started");
		}

		@Override
		public void transferred(int length) {
			totolTransferred += length;
			// The fraction is the running byte count over fileSize, so 512 of 2,048 bytes gives
			// 0.25. obj is cast to BaseFileInfo and its callback receives the fraction, so setObj
			// must run before the transfer starts.
			float percent = totolTransferred / (float) fileSize;
			logv("FTPDataTransferListener : transferred # percent @@"
					+ percent);
			BaseFileInfo f = (BaseFileInfo) obj;
			f.callback.percent(percent);
		}

	}

	/**
	 * Discards its message, so the listener's log calls have no effect.
	 */
	private void logv(String log) {
	}
}
