/*
 * Builds outgoing request bodies with SendPacketOper and, for most of them, has NetProtocolLayer
 * encrypt the body and add a header under the command id. Upload bodies are zlib-compressed with
 * ZLibUtils before framing, and the login body is returned with no header. Each method returns
 * null when its key input is empty.
 */
package com.torteren.datacenter.databuffer;

import android.text.TextUtils;

import com.torteren.datacenter.dataOperator.SendPacketOper;
import com.torteren.datacenter.utils.ZLibUtils;

/**
 * 构造请求包缓冲区类(消息协议层)
 */
public class MakeRequestPacket {
	// 心跳
	public byte[] makeHeartbeatStreadm_0x0010(int userId) {
		// A user id of 0 yields no packet; otherwise the body is the 4-byte id.
		if (userId == 0) {
			return null;
		} else {
			SendPacketOper sendPacket = new SendPacketOper(4);
			sendPacket.write(userId);

			return NetProtocolLayer.getInstance().createPacket((short) 0x0010, sendPacket.getData(), sendPacket.getSize());
		}
	}

	public byte[] makeLoginOutStream_0x0013(String sn, byte bSystemType) {
		if (TextUtils.isEmpty(sn)) {
			return null;
		} else {
			SendPacketOper sendPacket = new SendPacketOper(sn.length() + 1);
			// The starting buffer size is only a hint, since writes grow it. writeChar keeps at
			// most 18 GBK bytes of sn.
			sendPacket.writeChar(sn, 19);
			sendPacket.write(bSystemType);

			return NetProtocolLayer.getInstance().createPacket((short) 0x0013, sendPacket.getData(), sendPacket.getSize());
		}
	}

	// 0x0011：登录;
	public static byte[] makeLogin_0x0011(int userID,String authMsg,byte bSystemType) {
		if (TextUtils.isEmpty(authMsg)) {
			return null;
		} else {
			// Both branches return the raw body, so a failed write still returns what was written
			// before it.
			SendPacketOper sendPacket = new SendPacketOper(authMsg.length() + 4 + 1);
			if (sendPacket.writeChar(authMsg, 33)) {
				if (sendPacket.write(userID)) {
					if (sendPacket.write(bSystemType)) {
						return sendPacket.getData();
					}
				}
			}
			return sendPacket.getData();

		}

	}

	

	// 0x0015：定位数据包
	public static byte[] makeUploadPosition_0x0015(String sn, byte[] positionData) {
		if (TextUtils.isEmpty(sn) || (positionData == null))
			return null;

		// 用户sn + 数据个数 + n个数据
		SendPacketOper sendPacket = new SendPacketOper(sn.length() + 4 + positionData.length);

		// Body layout: sn as a length-prefixed GBK string, then the byte count of positionData as
		// an int, then those bytes.
		sendPacket.writeChar(sn, 19);
		sendPacket.write(positionData.length);
		sendPacket.write(positionData);

		byte[] data = sendPacket.getData();

		// 压缩发送
		byte[] newData = ZLibUtils.compress(data);

		// The compressed body, not the raw one, is what gets encrypted and framed.
		byte[] returnBuf = NetProtocolLayer.getInstance().createPacket((short) 0x0015, newData, newData.length);
		System.out.println("+++++++++++++++++++++++++++++++++++++++");
		System.out.println("data.length = " + data.length + "++++++++++newData.lenght = " + newData.length);
		System.out.println("+++++++++++++++++++++++++++++++++++++++");

		return returnBuf;
	}

	

	/**
	 * 上传传感器数据
	 */
	public static byte[] makeUploadSensor_0x0017(String sn, byte[] sensorData) {
		if (TextUtils.isEmpty(sn) || (sensorData == null))
			return null;

		// Uses the same layout and compression as the position upload, framed under command
		// 0x0017.
		SendPacketOper sendPacket = new SendPacketOper(sn.length() + 4 + sensorData.length);

		sendPacket.writeChar(sn, 19);
		sendPacket.write(sensorData.length);
		sendPacket.write(sensorData);

		byte[] data = sendPacket.getData();

		// 压缩发送
		byte[] newData = ZLibUtils.compress(data);

		byte[] returnBuf = NetProtocolLayer.getInstance().createPacket((short) 0x0017, newData, newData.length);
		System.out.println("+++++++++++++++++++++++++++++++++++++++");
		System.out.println("data.length = " + data.length + "++++++++++newData.lenght = " + newData.length);
		System.out.println("+++++++++++++++++++++++++++++++++++++++");

		return returnBuf;
	}



}
