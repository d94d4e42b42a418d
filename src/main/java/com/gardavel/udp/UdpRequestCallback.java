/*
 * Runs a one-shot timeout for a request. The timer thread and stopTimoutTimer both set the stoped
 * flag under this object's lock, and whichever sets it first wins, so the timeout's faill runs at
 * most once.
 */
package com.gardavel.udp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 请求结果回调：收到ACK后 succ/faill，超时未收到ACK则 faill
 */
public abstract class UdpRequestCallback {

	public static final long TIME_OUT = 5000;

	private Timer timer;
	private boolean stoped;

	public abstract void succ();

	public abstract void faill();

	// 传输进度 0~1
	public void percent(float percent) {
	}

	// ACK 可能在启动计时之前已经到达，此时不再计时
	public synchronized void startTimoutTimer() {
		if (stoped || timer != null) {
			return;
		}
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (UdpRequestCallback.this) {
					if (stoped) {
						return;
					}
					stoped = true;
				}
				// faill runs after the lock is released.
				faill();
			}
		}, TIME_OUT);
	}

	public synchronized void stopTimoutTimer() {
		stoped = true;
		if (timer != null) {
			timer.cancel();
		}
	}

	// 未连接HUD
	public void noConnectHud() {
		faill();
	}
}
