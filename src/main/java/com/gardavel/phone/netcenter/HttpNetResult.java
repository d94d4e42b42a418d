package com.gardavel.phone.netcenter;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.torteren.datacenter.aidl.INetResult;
import com.torteren.datacenter.utils.DataCenterLog;

/**
 * Base for network callbacks. Results can arrive on any thread and are handed to onResult on the
 * main thread.
 */
public abstract class HttpNetResult
{

	public INetResult result = new INetResult()
	{

		@Override
		public void onNetResult(int callId, int nRet, byte[] responseBytes)
		{
			// Message 111 carries the call id in arg1, the return code in arg2 and the response
			// bytes in obj.
			uiHandler.obtainMessage(111, callId, nRet, responseBytes).sendToTarget();
		}

		@Override
		public IBinder asBinder()
		{
			return null;
		}
	};

	// delivers network results on the main thread
	private Handler uiHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 111)
			{
				// responseBytes may be null. The log line is skipped in that case.
				onResult(msg.arg1, msg.arg2, (byte[]) msg.obj);
				if(msg.obj!=null)
				DataCenterLog.i("Http_request","Http_request callback:"+ new String((byte[]) msg.obj));
			}
		};
	};

	public abstract void onResult(int callId, int nRet, byte[] responseBytes);
}
