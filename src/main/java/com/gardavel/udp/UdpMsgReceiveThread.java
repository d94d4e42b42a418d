/*
 * Receives UDP packets on one socket until that socket is closed, and checks each packet with
 * UdpCmdFactory.parseMessage. For each good packet it hands UdpNetCenter a Bundle with the
 * sender's address and port, the seq, the reserve bytes and the payload.
 */
package com.gardavel.udp;

import android.os.Bundle;
import android.util.Log;

import com.gardavel.ftp4j.utill.WifiUtill;
import com.gardavel.udp.netcenter.UdpNetCenter;
import com.gardavel.udp.utill.DataConverter;
import com.gardavel.udp.utill.UdpObjDefine;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

/**
 * 接收线程：socket 绑定本机 wifi 地址的 2422 端口，发送也使用此 socket
 */
public class UdpMsgReceiveThread extends Thread {

	public static final String TAG = "UdpMsgReceiveThread";

	private DatagramSocket socket;
	private UdpNetCenter netCenter;

	public UdpMsgReceiveThread() {
		try {
			InetAddress ip = WifiUtill.getWifiIp();
			if (ip != null) {
				socket = new DatagramSocket(UdpObjDefine.PORT, ip);
			} else {
				// 还没有wifi地址：先绑定本机回环，连上wifi后发送出错时 reStart 会重新绑定
				socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			}
		} catch (SocketException e) {
			// If binding fails the socket stays null: run returns at once and getDatagramSocket
			// returns null.
			e.printStackTrace();
		}
	}

	/**
	 * Must be set before start, because the first good packet is passed to netCenter.
	 */
	public void senNetCenter(UdpNetCenter netCenter) {
		this.netCenter = netCenter;
	}

	public DatagramSocket getDatagramSocket() {
		return socket;
	}

	@Override
	public void run() {
		// One 64 KB buffer is reused for every packet. The payload and reserve are copied out, and
		// seq is read, before the next receive overwrites the buffer.
		byte[] buf = new byte[64 * 1024];
		while (socket != null && !socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				byte[] data = UdpCmdFactory.parseMessage(buf, packet.getLength());
				if (data == null) {
					Log.e(TAG, "UdpMsgReceiveThread:   bad packet");
					continue;
				}
				Bundle b = new Bundle();
				b.putString(UdpNetCenter.BUNDLE_HOST_IP, packet.getAddress().getHostAddress());
				b.putInt(UdpNetCenter.BUNDLE_PORT, packet.getPort());
				b.putInt(UdpNetCenter.BUNDLE_SEQ, DataConverter.getInt(buf, UdpCmdFactory.SEQ_POS));
				b.putByteArray(UdpNetCenter.BUNDLE_RESERVE, Arrays.copyOfRange(buf,
						UdpObjDefine.HEAD_CHAR_LEN, UdpObjDefine.HEAD_CHAR_LEN + UdpObjDefine.RESERVE_LEN));
				b.putByteArray(UdpNetCenter.BUNDLE_DATA, data);
				netCenter.receiveUdpMsg(b);
			} catch (IOException e) {
				// close makes receive throw, and the closed socket then ends the loop without a
				// stack trace. Other errors only skip the packet.
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	public void close() {
		if (socket != null) {
			socket.close();
		}
	}
}
