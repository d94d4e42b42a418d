/*
 * Coordinates the TCP session from the main thread. Requests are queued until the send and receive
 * threads report ready, then handed to the send thread. The threads' results come back as
 * main-thread messages, which fire the login and logout callbacks and close the link. All state
 * sits behind this object's lock, which onMainMessage takes too. A pending logout holds back both
 * the close and stop() until its answer or a timeout arrives.
 */
package com.torteren.datacenter.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.torteren.datacenter.aidl.IErrorRespone;
import com.torteren.datacenter.aidl.INetResult;
import com.torteren.datacenter.utils.DataCenterLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the send and receive threads and the TCP link, and handles their messages on the main
 * thread: 257 receive thread ready, 4097 send thread ready, 261 send failed / link broken (arg1
 * 251 after a logout was sent), 263 bytes sent, 265 login answer, 267 logout answer. Packets for
 * the send thread wait until both threads are ready.
 */
public class NetworkCenter
{
	private static final String TAG = "NetworkCenter";
	/**
	 * Milliseconds to wait for the logout answer once the logout packet is out. After that, a 267
	 * with arg1 -1 and no body is handled as the answer.
	 */
	private static final int LOGOUT_WAIT = 5000;
	private static NetworkCenter sInstance = null;

	private OnLineManager mOnLineManager = new OnLineManager();
	private DataSendThread mSendThread = null;
	private DataReceiveThread mReceiveThread = null;
	private Handler mSendHandler = null;
	private Handler mReceiveHandler = null;
	/**
	 * Packets waiting for both threads to be ready, in the order they were requested.
	 */
	private List<Message> mWaitList = new ArrayList<Message>();
	private IErrorRespone mErrorRespone = null;
	private INetResult mValidateResult = null;
	private int mValidateCallId = 0;
	private INetResult mLoginOutResult = null;
	private int mLoginOutCallId = 0;
	private boolean mStopOnLoginOut = false;

	private Handler mMainHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			onMainMessage(msg);
		}
	};

	public static synchronized NetworkCenter getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new NetworkCenter();
		}
		return sInstance;
	}

	public static void postMainThreadMessage(int what, Object obj)
	{
		getInstance().mMainHandler.obtainMessage(what, obj).sendToTarget();
	}

	public Handler getMainHandler()
	{
		return mMainHandler;
	}

	private synchronized void onMainMessage(Message msg)
	{
		switch (msg.what)
		{
		case 257:
			// The receive thread passes its handler in obj. Both this case and 4097 try to flush
			// the wait list, since either may arrive last.
			mReceiveHandler = (Handler) msg.obj;
			sendWaiting();
			break;

		case 4097:
			if (mSendThread != null)
			{
				// Ignored when stop() has already dropped the send thread.
				mSendHandler = mSendThread.mHandler;
				sendWaiting();
			}
			break;

		case 261:
			if (msg.arg1 != 251)
			{
				// Any code other than 251 is a fault: the link is closed and the listener is told
				// that code. For example, the receive loop's 261 carries no arg1, so it arrives as
				// 0.
				closeConnection(msg.arg1);
			}
			else if (mLoginOutResult != null)
			{
				// the logout went out: the link closes on its answer 0x0014 or after this wait
				mMainHandler.sendMessageDelayed(mMainHandler.obtainMessage(267, -1, 0), LOGOUT_WAIT);
			}
			break;

		case 263:
			DataCenterLog.d(TAG, "sent " + msg.arg1 + " bytes");
			break;

		case 265:
		{
			INetResult result = mValidateResult;
			// Cleared before the callback, so a second answer finds no listener.
			mValidateResult = null;
			callBack(result, mValidateCallId, msg.arg1, (byte[]) msg.obj);
		}
			break;

		case 267:
		{
			// Cancels the delayed timeout, so an answer that arrives in time is not followed by
			// it. Clearing mLoginOutResult makes the logout callback run at most once.
			mMainHandler.removeMessages(267);
			INetResult result = mLoginOutResult;
			mLoginOutResult = null;
			callBack(result, mLoginOutCallId, msg.arg1, (byte[]) msg.obj);
			// Whether answered or timed out, the logout ends by closing the link with code 251.
			closeConnection(251);
			if (mStopOnLoginOut)
			{
				mStopOnLoginOut = false;
				// A stop() that a logout held back runs here; mLoginOutResult is now null, so it
				// goes ahead.
				stop();
			}
		}
			break;

		default:
			break;
		}
	}

	synchronized void setErrorRespone(IErrorRespone errorRespone)
	{
		mErrorRespone = errorRespone;
	}

	/**
	 * Connects and sends the login packet; cb gets the answer's result byte and body, or -17 when
	 * the connection fails, or -1 without a packet.
	 */
	synchronized void validate(int callId, byte[] packet, INetResult cb)
	{
		if (packet == null)
		{
			callBack(cb, callId, -1, null);
			return;
		}
		// Only one login callback is kept, so a second validate before the answer replaces the
		// first.
		mValidateResult = cb;
		mValidateCallId = callId;
		// 791 is the send thread's login request. The threads are started here if they are not
		// running.
		sendToThread(791, packet);
	}

	synchronized void loginOut(int callId, byte[] packet, INetResult cb)
	{
		if (packet == null || mOnLineManager.getSocket() == null)
		{ // no link to log out of
			callBack(cb, callId, -1, null);
			return;
		}
		mLoginOutResult = cb;
		mLoginOutCallId = callId;
		sendToThread(792, packet);
	}

	/**
	 * Closes the link, then tells the error listener the code.
	 */
	synchronized void closeConnection(int code)
	{
		// The link is closed before the listener runs, so the listener already sees no socket.
		mOnLineManager.close();
		if (mErrorRespone != null)
		{
			mErrorRespone.onErrorRespone(code);
		}
	}

	synchronized void clearWaitList()
	{
		mWaitList.clear();
	}

	/**
	 * Closes the link and quits both threads (after the answer of a logout on its way). It does not
	 * wait for the thread it runs on.
	 */
	void stop()
	{
		Thread sendThread;
		Thread receiveThread;
		synchronized (this)
		{
			if (mLoginOutResult != null)
			{ // a logout is on the link: its answer (267) closes it, then stops
				mStopOnLoginOut = true;
				return;
			}
			mOnLineManager.close();
			mWaitList.clear();
			// Each thread is asked to quit with what 1 before its reference is dropped. The next
			// sendToThread can then start new threads.
			quit(mSendThread == null ? null : mSendThread.mHandler);
			quit(DataReceiveThread.getHandler());
			sendThread = mSendThread;
			receiveThread = mReceiveThread;
			mSendThread = null;
			mReceiveThread = null;
			mSendHandler = null;
			mReceiveHandler = null;
		}
		// The joins run after the lock is released, each waiting at most one second.
		join(sendThread);
		join(receiveThread);
	}

	private void sendToThread(int what, Object obj)
	{
		// Packets go straight to the send thread only once both threads are ready. Otherwise the
		// packet queues, and the first request starts both threads, whose ready messages later
		// flush the queue.
		if (mSendHandler != null && mReceiveHandler != null)
		{
			mSendHandler.obtainMessage(what, obj).sendToTarget();
			return;
		}
		// Message.obtain with a null target only holds what and obj; sendWaiting copies them into
		// new messages for the send handler.
		mWaitList.add(Message.obtain(null, what, obj));
		if (mSendThread == null)
		{
			mReceiveThread = DataReceiveThread.getInstance(mMainHandler, mOnLineManager);
			mSendThread = DataSendThread.getInstance(mMainHandler, mOnLineManager);
			mReceiveThread.start();
			mSendThread.start();
		}
	}

	private void sendWaiting()
	{
		if (mSendHandler != null && mReceiveHandler != null)
		{
			for (Message msg : mWaitList)
			{
				mSendHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
			}
			mWaitList.clear();
		}
	}

	private static void quit(Handler handler)
	{
		if (handler != null)
		{
			handler.sendEmptyMessage(1);
		}
	}

	private static void join(Thread thread)
	{
		// Joining the calling thread would only wait out the timeout, so it is skipped.
		if (thread != null && thread != Thread.currentThread())
		{
			try
			{
				thread.join(1000);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Static, so NetworkCenterProxy's HTTP worker threads can use it too. A null cb does nothing,
	 * and a RemoteException from the client is only logged.
	 */
	static void callBack(INetResult cb, int callId, int nRet, byte[] data)
	{
		if (cb == null)
		{
			return;
		}
		try
		{
			cb.onNetResult(callId, nRet, data);
		}
		catch (RemoteException e)
		{
			DataCenterLog.e(TAG, "callback: " + e);
		}
	}
}
