/*
 * Keeps at most one delayed empty message pending on an Android Handler. setTimer first cancels
 * the previous one, found by its handler and what, and then posts the new one.
 */
package com.torteren.datacenter.network;

import android.os.Handler;

/**
 * One pending timer message; setting a new one replaces it.
 */
class HeartBeatTask
{
	private Handler mHandler = null;
	private int mWhat = 0;

	/**
	 * Posts what to handler once, after delayMs.
	 */
	public void setTimer(Handler handler, int what, int delayMs)
	{
		stopTimer();
		mHandler = handler;
		mWhat = what;
		mHandler.sendEmptyMessageDelayed(what, delayMs);
	}

	public void stopTimer()
	{
		if (mHandler != null)
		{
			mHandler.removeMessages(mWhat);
			mHandler = null;
		}
	}
}
