/*
 * Front end the services call. HTTP GET and form POST each run on a new thread and report through
 * NetworkCenter.callBack. Login, logout, closing and stopping are passed on to the NetworkCenter
 * singleton. Every request takes a call id from one counter shared by HTTP and TCP calls; HTTP
 * calls return the id at once, so the caller can match the later callback. Constructing a proxy
 * replaces the server address in SocketManager and NetworkCenter's error listener.
 */
package com.torteren.datacenter.network;

import android.content.Context;
import android.text.TextUtils;

import com.torteren.datacenter.aidl.HttpParam;
import com.torteren.datacenter.aidl.IErrorRespone;
import com.torteren.datacenter.aidl.INetResult;
import com.torteren.datacenter.databuffer.MakeRequestPacket;
import com.torteren.datacenter.databuffer.NetProtocolLayer;
import com.torteren.datacenter.utils.DataCenterLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The services' way into the network: HTTP requests on worker threads, and the TCP login,
 * logout and link through NetworkCenter. Callbacks get (callId, result, body): 238 with the body
 * of an HTTP 200 answer, -1 and no body for any HTTP failure.
 */
public class NetworkCenterProxy
{
	private static final String TAG = "NetworkCenterProxy";
	/**
	 * Result code passed to callbacks for an HTTP 200 answer.
	 */
	private static final int HTTP_OK = 238;
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	/**
	 * Ids start at 1 and rise by one per request. The counter is static, so all proxies share it.
	 */
	private static int sCallId = 0;

	private NetworkCenter mNetworkCenter;

	/**
	 * socketAddr and socketPort may be empty: the check-in answer gives the TCP server later.
	 */
	public NetworkCenterProxy(Context context, String socketAddr, String socketPort, IErrorRespone errorRespone)
	{
		NetWorkParams params = new NetWorkParams();
		params.mBusinessPort = socketPort;
		if (!TextUtils.isEmpty(socketAddr))
		{
			try
			{
				// getByName resolves on the calling thread. A failure is logged and leaves the
				// address null, so later connects fail.
				params.setBusinessAddress(InetAddress.getByName(socketAddr));
			}
			catch (Exception e)
			{
				DataCenterLog.e(TAG, "socket address " + socketAddr + ": " + e);
			}
		}
		// Replaces any earlier params, so the newest proxy decides where OnLineManager connects.
		SocketManager.getInstance().setNetWorkParams(params);
		mNetworkCenter = NetworkCenter.getInstance();
		mNetworkCenter.setErrorRespone(errorRespone);
	}

	public int httpGetRequest(String url, INetResult cb)
	{
		return httpRequest(url, null, cb);
	}

	/**
	 * Form POST (application/x-www-form-urlencoded, UTF-8).
	 */
	public int httpPostRequest(String url, List<HttpParam> params, INetResult cb)
	{
		StringBuilder form = new StringBuilder();
		try
		{
			for (HttpParam param : params)
			{
				if (form.length() > 0)
				{
					form.append('&');
				}
				// Names and values are encoded separately: the name "a b" and the value "x&y"
				// become a+b=x%26y. A null value becomes an empty one.
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
		}
		catch (Exception e)
		{
			// A null list or name also ends up here, so the caller gets IllegalStateException and
			// no call id is taken.
			throw new IllegalStateException(e);
		}
		return httpRequest(url, form.toString(), cb);
	}

	private int httpRequest(final String url, final String form, final INetResult cb)
	{
		// The id is taken before the thread starts, so it can be returned at once and matches the
		// one in the callback.
		final int callId = nextCallId();
		new Thread("http-" + callId)
		{
			@Override
			public void run()
			{
				byte[] body = null;
				try
				{
					body = request(url, form);
				}
				catch (Exception e)
				{
					DataCenterLog.e(TAG, "http request " + callId + ": " + e);
				}
				// Runs on the worker thread. Any exception or non-200 answer gives -1 and no body;
				// a 200 answer with an empty body still gives 238.
				NetworkCenter.callBack(cb, callId, body == null ? -1 : HTTP_OK, body);
			}
		}.start();
		return callId;
	}

	/**
	 * The body of a 200 answer, else null.
	 */
	private static byte[] request(String url, String form) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Without a form the connection keeps its default GET.
			if (form != null)
			{
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Only 200 counts as success; other 2xx codes such as 204 also return null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				DataCenterLog.e(TAG, "http answer " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads 4 KB at a time until read returns -1. An empty body yields an empty array, not
			// null.
			while ((count = in.read(buffer)) > 0)
			{
				body.write(buffer, 0, count);
			}
			in.close();
			return body.toByteArray();
		}
		finally
		{
			// The connection is released on every path, including a failed response.
			conn.disconnect();
		}
	}

	/**
	 * Sends the login: body is the raw 0x0011 body, wrapped here into a packet.
	 */
	public void userValidate(int cmdId, byte[] body, INetResult cb)
	{
		// A null body skips the wrapping, and validate then reports -1 at once. cmdId is cut to 16
		// bits.
		byte[] packet = (body == null) ? null : NetProtocolLayer.getInstance().createPacket((short) cmdId, body, body.length);
		mNetworkCenter.validate(nextCallId(), packet, cb);
	}

	public void userLoginOut(String deviceId, byte sysType, INetResult cb)
	{
		// The logout packet is built here. NetworkCenter reports -1 at once when no link is open.
		mNetworkCenter.loginOut(nextCallId(), new MakeRequestPacket().makeLoginOutStream_0x0013(deviceId, sysType), cb);
	}

	/**
	 * Only logged: 1 no network, 3 check-in done, 4 check-in failed, 6 logged in, 7 login failed,
	 * 9 network up.
	 */
	public void networkStateChanged(int state)
	{
		DataCenterLog.i(TAG, "network state " + state);
	}

	/**
	 * Closes the TCP link and reports code to the error listener.
	 */
	public void cleanConnections(int code)
	{
		mNetworkCenter.closeConnection(code);
	}

	/**
	 * Drops the packets still waiting for the threads.
	 */
	public void clearSeqList()
	{
		mNetworkCenter.clearWaitList();
	}

	/**
	 * Closes the TCP link and ends the send and receive threads; a later login starts them again.
	 */
	public void StopNetServiceProxy()
	{
		mNetworkCenter.stop();
	}

	private static synchronized int nextCallId()
	{
		return ++sCallId;
	}
}
