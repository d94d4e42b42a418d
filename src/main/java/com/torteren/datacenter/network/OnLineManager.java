/*
 * Owns the single TCP socket shared by the send and receive threads. connectBusService replaces
 * it, and sendData writes to it. receiveNetData loops over framed packets: it checks each header,
 * decrypts the body with EncryptUntils.teaKey and posts login and logout answers to the main
 * thread. The socket field is guarded by this object's lock. close(Socket) acts only on the socket
 * that is still current, which is how a deliberate close is told apart from a broken link.
 */
package com.torteren.datacenter.network;

import com.torteren.datacenter.dataOperator.DataOperator;
import com.torteren.datacenter.dataOperator.RecPacketOper;
import com.torteren.datacenter.databuffer.NetProtocolLayer;
import com.torteren.datacenter.entity.TypeDefine;
import com.torteren.datacenter.msgdistribute.MsgDistribute;
import com.torteren.datacenter.msgdistribute.MsgInfo;
import com.torteren.datacenter.utils.DataCenterLog;
import com.torteren.datacenter.utils.EncryptUntils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The TCP link to the business server: connect, send, and the receive loop that hands each
 * answer on.
 */
class OnLineManager
{
	private static final String TAG = "OnLineManager";
	private static final int CONNECT_TIMEOUT = 10000;

	private Socket mSocket = null;

	/**
	 * Closes the previous link and connects to SocketManager's address; 1 on success.
	 */
	public int connectBusService()
	{
		// Dropping the old link first also ends any receive loop still reading it, without a 261,
		// since that socket is no longer current.
		close();
		NetWorkParams params = SocketManager.getInstance().getNetWorkParams();
		try
		{
			Socket socket = new Socket();
			// Missing params, an unparsable port, a refused connection or no answer within 10 s
			// all end in the catch and return 0.
			socket.connect(new InetSocketAddress(params.getBusinessAddress(), Integer.parseInt(params.mBusinessPort)),
					CONNECT_TIMEOUT);
			synchronized (this)
			{
				// Published only after connect succeeds, so getSocket never returns an unconnected
				// socket.
				mSocket = socket;
			}
			return 1;
		}
		catch (Exception e)
		{
			DataCenterLog.e(TAG, "connect fail: " + e);
			return 0;
		}
	}

	public boolean sendData(byte[] packet)
	{
		// Writes to a snapshot of the socket, so a close during the write shows up as an
		// IOException and false.
		Socket socket = getSocket();
		if (socket == null)
		{
			return false;
		}
		try
		{
			OutputStream out = socket.getOutputStream();
			out.write(packet);
			out.flush();
			return true;
		}
		catch (IOException e)
		{
			DataCenterLog.e(TAG, "send fail: " + e);
			return false;
		}
	}

	/**
	 * Reads packets until the link closes: 0x0012 goes to the main thread as 265 and 0x0014 as
	 * 267 (arg1 = the result byte, obj = the body), a pushed message to MsgDistribute; others are
	 * ignored. The link closes itself after 0x0014; a link that breaks while it is still the
	 * current one is reported as 261.
	 */
	public void receiveNetData()
	{
		Socket socket = getSocket();
		if (socket == null)
		{
			return;
		}
		try
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// One fixed-size header buffer is reused for every packet.
			byte[] head = new byte[TypeDefine.XT_HEAD.getSize()];
			while (true)
			{
				// readFully blocks until the whole header arrives. End of stream throws
				// EOFException, which leaves the loop through the catch.
				in.readFully(head);
				// The body length is the little-endian int in header bytes 16 to 19: 20 00 00 00
				// means 32 bytes.
				int len = DataOperator.getInt(head, 16);
				// Wrong flag bytes, or a length outside 0 to MAX_RECV_DATA, end the link before
				// any body buffer is allocated.
				if (head[0] != TypeDefine.XT_HEAD.FLAG_1 || head[1] != TypeDefine.XT_HEAD.FLAG_2 || len < 0
						|| len > TypeDefine.MAX_RECV_DATA)
				{
					throw new IOException("bad packet head");
				}
				byte[] data = new byte[len];
				in.readFully(data);
				byte[] body = EncryptUntils.decrypt(data, len, EncryptUntils.teaKey);
				short cmd = NetProtocolLayer.getCmd(head);
				// An empty or undecryptable body is logged and skipped, and the loop goes on to
				// the next packet.
				if (body == null || body.length == 0)
				{
					DataCenterLog.e(TAG, "cannot decrypt cmd:0x" + Integer.toHexString(cmd));
				}
				else if (cmd == 0x0012)
				{
					// arg1 carries the result byte as 0 to 255, and obj the whole body.
					NetworkCenter.getInstance().getMainHandler().obtainMessage(265, body[0] & 0xFF, 0, body).sendToTarget();
				}
				else if (cmd == 0x0014)
				{
					NetworkCenter.getInstance().getMainHandler().obtainMessage(267, body[0] & 0xFF, 0, body).sendToTarget();
					// The logout answer ends the link from this side. close(socket) succeeds here,
					// so no 261 follows.
					close(socket);
					return;
				}
				else if (cmd == MsgDistribute.CMD_PUSH_MSG)
				{
					MsgDistribute.getInstance().distribute(readMsgInfo(body));
				}
			}
		}
		catch (IOException e)
		{
			// close returns false when the socket was closed deliberately, so only a break of the
			// current link is reported.
			if (close(socket))
			{
				DataCenterLog.e(TAG, "link broken: " + e);
				// Posted with arg1 0, which NetworkCenter treats as a fault code.
				NetworkCenter.postMainThreadMessage(261, null);
			}
		}
	}

	private static MsgInfo readMsgInfo(byte[] body)
	{
		RecPacketOper packet = new RecPacketOper(body, body.length);
		MsgInfo msg = new MsgInfo();
		msg.type = packet.readInt();
		StringBuffer content = new StringBuffer();
		packet.readSpecialStrW(content);
		msg.content = content.toString();
		Calendar time = Calendar.getInstance();
		packet.readTime(time);
		// Formatted in the default time zone and locale, the same time zone Calendar.getInstance
		// used to build the time.
		msg.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time.getTime());
		return msg;
	}

	public void close()
	{
		close(getSocket());
	}

	/**
	 * Closes socket if it is still the current link; false when it was closed already.
	 */
	private synchronized boolean close(Socket socket)
	{
		if (socket == null || socket != mSocket)
		{
			return false;
		}
		// mSocket is cleared under the lock before the close, so other threads stop picking the
		// socket up at once.
		mSocket = null;
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			DataCenterLog.e(TAG, "close: " + e);
		}
		return true;
	}

	synchronized Socket getSocket()
	{
		return mSocket;
	}
}
