/*
 * Runs a looper thread that waits for commands and, on code 1280, calls
 * OnLineManager.receiveNetData on this thread. One instance is kept in a static field. Its Handler
 * exists only after run starts and is then posted to the main thread under code 257.
 */
package com.torteren.datacenter.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DataReceiveThread extends Thread
{
	private static DataReceiveThread receiveThread = null;
	private OnLineManager mOnLineClient = null;
	private static Handler receiveHandler = null;
	
	public static DataReceiveThread getInstance()
	{
		return receiveThread;
	}
	
	public static Handler getHandler()
	{
		return receiveHandler;
	}
	
	public static DataReceiveThread getInstance( Handler handler, 
												OnLineManager clientSocket)
	{
		if (null == receiveThread)
		{
			receiveThread = new DataReceiveThread(handler, clientSocket);
		}
		
		return receiveThread;
	}
	
	private DataReceiveThread( Handler handler, 
		  					   OnLineManager clientSocket)
	{
		mOnLineClient = clientSocket;
	}
	
	@Override
	public void run()
	{
		Looper.prepare();
		
		receiveHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{	
					// start receiving network data
					case 1280:
						if (null != mOnLineClient)
						{
							mOnLineClient.receiveNetData();
						}
						break;
						
					// quit the thread
					case 1:
							Looper.myLooper().quit();
							// Clearing the singleton lets the next getInstance build a new thread,
							// since a Java Thread cannot be started twice.
							receiveThread = null;
						break;
						
					default:
						break;
				}
			}
		};
		
		NetworkCenter.postMainThreadMessage(257, 
										   receiveHandler);
		Looper.loop();
	}
}
