/*
 * Encrypts a message body and puts an XT_HEAD header in front of it, keeping the finished packet
 * for the caller. Until encodeBuffer succeeds, getData returns null and getDataSize returns 0.
 * Each call replaces the packet built before.
 */
package com.torteren.datacenter.databuffer;

import android.util.Log;

import com.torteren.datacenter.dataOperator.SendPacketOper;
import com.torteren.datacenter.entity.TypeDefine;
import com.torteren.datacenter.utils.DataCenterLog;
import com.torteren.datacenter.utils.EncryptUntils;

/**
 * 网络数据缓冲编码类
 */
public class NetDataEncode {
	private static final String TAG = "NetDataEncode";

	private static final int MAX_BUFFER_SIZE = 65536;
	private int m_nRealSendLen = 0;
	private SendPacketOper mSendPacket = null;

	/**
	 * Encrypts the whole data array with EncryptUntils into a scratch buffer of 65536 minus the
	 * header size; dataLen is only checked to be positive. An encrypted length of 0, including
	 * after a caught exception, returns false.
	 */
	public boolean encodeBuffer(byte bflag, short uCMDID, byte[] data, int dataLen, int nSourceID, int nDestinationID, short iSeq) {
		if (data == null || dataLen <= 0) {
			return false;
		}

		int xtHeadSize = TypeDefine.XT_HEAD.getSize();
		byte[] buffer = new byte[MAX_BUFFER_SIZE - xtHeadSize];
		int len = encodePacket(data, buffer);

		if (len == 0) {
			DataCenterLog.e(TAG, "encodePacket fail!");
			return false;
		} else {
			TypeDefine.XT_HEAD xt_head = new TypeDefine.XT_HEAD();
			// initHead sets ver to 1; every other field it sets is overwritten just below.
			initHead(xt_head);
			xt_head.flag1 = TypeDefine.XT_HEAD.FLAG_1;
			xt_head.flag2 = TypeDefine.XT_HEAD.FLAG_2;
			xt_head.type = bflag;
			xt_head.seq = iSeq;
			xt_head.cmd = uCMDID;
			xt_head.sid = nSourceID;
			xt_head.did = nDestinationID;
			xt_head.len = len;

			// Sized exactly for header plus body, so neither write has to grow the buffer.
			mSendPacket = new SendPacketOper(TypeDefine.XT_HEAD.getSize() + len);

			mSendPacket.writeHead(xt_head);
			mSendPacket.writePacket(buffer, len);

			// The cursor after both writes must equal header size plus encrypted length, otherwise
			// the packet is rejected.
			m_nRealSendLen = xt_head.len + xtHeadSize;
			if (m_nRealSendLen != mSendPacket.getSize()) {
				DataCenterLog.e(TAG, "m_nRealSendLen = " + m_nRealSendLen + ", sendPacket.getSize() = " + mSendPacket.getSize());
				return false;
			}
		}

		return true;
	}
	
	public static boolean initHead(TypeDefine.XT_HEAD xt_hHead)
	{
		xt_hHead.flag1 = TypeDefine.XT_HEAD.FLAG_1;
		xt_hHead.flag2 = TypeDefine.XT_HEAD.FLAG_2;
		xt_hHead.type = 0x01;
		xt_hHead.ver = 0x01;
		xt_hHead.cmd = (short)0x0011;
		xt_hHead.seq = 0;
		xt_hHead.sid = 0;
		xt_hHead.did = 0;
		xt_hHead.len = 0;
		return true;
	}

	public byte[] getData() {

		return (mSendPacket != null) ? mSendPacket.getData() : null;

	}

	public int getDataSize() {
		return m_nRealSendLen;
	}

	/**
	 * Returns the number of encrypted bytes written, or 0 for null arrays or when encryption
	 * throws.
	 */
	private int encodePacket(byte[] data, byte[] encryptData) {
		int len = 0;
		if (data != null && encryptData != null) {
			try {
				len = EncryptUntils.encrypt(data, encryptData);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("NetDataEncode", "加密出错了，查看是不是teaKey不正确？");
			}
		}
		return len;
	}
}
