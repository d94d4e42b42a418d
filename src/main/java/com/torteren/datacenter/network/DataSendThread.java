/*
 * Runs a looper thread that performs outgoing network writes through OnLineManager and reports
 * results to the main-thread Handler passed at creation. Work arrives as messages on mHandler,
 * which exists only once run has started; readiness is announced by message 4097 to
 * NetworkCenter's main handler. Code 791 connects and sends the first request, then starts a
 * repeating heartbeat and tells DataReceiveThread to begin receiving, so that thread's Handler
 * must already exist. Code 1 stops the heartbeat and ends the thread.
 */
package com.torteren.datacenter.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torteren.datacenter.databuffer.MakeRequestPacket;
import com.torteren.datacenter.databuffer.NetProtocolLayer;
import com.torteren.datacenter.utils.DataCenterLog;

import java.io.UnsupportedEncodingException;

class DataSendThread extends Thread
{
	private static final int TIMER_DELAYER = 15000;
	private static DataSendThread sendThread = null;
	private OnLineManager mOnLineClient = null;
	public Handler mHandler = null;
	private Handler mMainHandler =  null;

	private HeartBeatTask mHeartBeatTask = new HeartBeatTask();
	
	private DataSendThread( Handler handler, 
		  					OnLineManager clientSocket)
	{
		mOnLineClient = clientSocket;	
		mMainHandler = handler;
	}
	
	private static DataSendThread getInstance()
	{
		return sendThread;
	}
	
	public static DataSendThread getInstance( Handler handler, 
												  OnLineManager clientSocket)
	{
		if (null == sendThread)
		{
			sendThread 	= 	new DataSendThread(handler, clientSocket);
		}
		
		return sendThread;
	}
	
	@Override
	public void run()
	{
		Looper.prepare();
		
		initHandler();
		
		Looper.loop();
	}

	/**
	 * Sends the bytes, logs the command read from the packet, and reports the packet length to the
	 * main handler as arg1 of code 263, whether or not the send succeeded. Null data sends nothing
	 * and returns false.
	 */
	private boolean send(byte[] data)
	{
		boolean bRet = false;
		
		if (null != data)
		{
			bRet = mOnLineClient.sendData(data);
			short id = NetProtocolLayer.getCmd(data);
			
			DataCenterLog.d("cmd:0x" +  Integer.toHexString(id) + "; ret: " + bRet);	
			Message msg = mMainHandler.obtainMessage(263, data.length, 0);
			msg.sendToTarget();
		}
					
		return bRet;
	}
	
	/**
	 * Works like send but posts no 263 report; the heartbeat case uses it.
	 */
	private boolean sendWithoutReport(byte[] data)
	{
		boolean bRet = false;
		
		if (null != data)
		{
			bRet = mOnLineClient.sendData(data);
			short id = NetProtocolLayer.getCmd(data);
			
			DataCenterLog.d("cmd:0x" +  Integer.toHexString(id) + "; ret: " + bRet);	
		}
					
		return bRet;
	}
	
	private void initHandler()
	{
	         mHandler = new Handler()
	         {
	        	 	public void handleMessage(Message msg)
					{
						switch (msg.what)
						{
						case 768:
							{
								DataCenterLog.d("start send data ");
								
								if (null == msg.obj)
								{
									DataCenterLog.w("Send Data is null");					
									break;
								}
																
								boolean bResult = send((byte[])msg.obj);
								if (!bResult)
								{
									Message fmsg = mMainHandler.obtainMessage(261);
									fmsg.sendToTarget();									
								}							
							}
							break;
							
						case 791:
						{
							/// 启动验证
							System.out.println("ThreadMessage.SN_VALIDATE start------------------------");
							// Any result other than 1 counts as a failed connection: code 265 goes
							// to the main handler with arg1 -17 and the text "-17" as UTF-8 bytes,
							// and the request is not sent.
							int connectRet = mOnLineClient.connectBusService();		
							if (1 != connectRet)
							{	
								Message tmsg = null;
								try
								{
									tmsg = mMainHandler.obtainMessage(265, -17, 0, ("" + (-17)).getBytes("utf-8"));
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
								tmsg.sendToTarget();						
								break;
							}
							
							System.out.println("ThreadMessage.SN_VALIDATE end------------------------");

							boolean bResult = send((byte[])msg.obj);
							if (bResult)
							{
								/// 通知一下启动心跳包
								mHeartBeatTask.setTimer(mHandler, 4096, TIMER_DELAYER);
								
								Message rmsg = DataReceiveThread.getHandler().obtainMessage(1280);
								rmsg.sendToTarget();
							}
							else
							{
								Message fmsg = mMainHandler.obtainMessage(261);
								fmsg.sendToTarget();
							}
						}
						break;
							
						// The send result is ignored; code 261 with arg1 251 is posted after every
						// attempt.
						case 792:
						{
							send((byte[])msg.obj);
							Message fmsg = mMainHandler.obtainMessage(261);
							fmsg.arg1 = 251;
							fmsg.sendToTarget();
						}
						break;
						
						case 4096:
							{
								MakeRequestPacket protocolLayer = new MakeRequestPacket();
								byte[] data = protocolLayer.makeHeartbeatStreadm_0x0010(NetProtocolLayer.userId);
								sendWithoutReport(data);
								// Re-arming after each beat with the same code keeps heartbeats
								// going until code 1 stops the timer.
								mHeartBeatTask.setTimer(mHandler, 4096, TIMER_DELAYER);
							}
							break;
							
						case 1:
								mHeartBeatTask.stopTimer();
								Looper.myLooper().quit();
								sendThread = null;
							break;	
							
						default:
							{				
								
							}				
										
						}
					}
	         };
	         
	         // 数据发送线程已经成功启动
	         NetworkCenter.getInstance().getMainHandler().sendEmptyMessage(4097);;
	}
}
