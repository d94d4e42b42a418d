/*
 * Decodes two server reply bodies into entity objects by reading fields in sequence with
 * RecPacketOper. The read order is the wire layout, so any field the server adds or moves must be
 * read here at the same position. In both replies a result byte of 0 is stored as 0xEE, and any
 * other value is kept unchanged.
 */
package com.torteren.datacenter.databuffer;

import com.torteren.datacenter.dataOperator.RecPacketOper;
import com.torteren.datacenter.entity.UserLoginACK;
import com.torteren.datacenter.entity.UserLoginOutACK;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 构造应答数据包缓冲区类(消息协议层)
 */
public class MakeResponsePacket {

	// 0x0014：下线应答
	public UserLoginOutACK makeLoginOffACKObj_0x0014(byte[] packet) {
		if (packet == null)
			return null;

		UserLoginOutACK mCmdLoginOffACK = new UserLoginOutACK();

		RecPacketOper rePacket = new RecPacketOper(packet, packet.length);
		int readByte = rePacket.readByte();
		// For example, a first byte of 0 gives mnRet 0xEE, and a first byte of 3 gives 3.
		mCmdLoginOffACK.mnRet = (readByte == 0) ? 0xEE : readByte;

		return mCmdLoginOffACK;
	}

	// 0x0012：登录应答
	public UserLoginACK makeLoginACKObj_0x0012(byte[] packet) {
		if (packet == null)
			return null;

		UserLoginACK mCmdLoginACK = new UserLoginACK();

		// The reads below follow the wire order: result byte, server time, an int length of the
		// rest, user id, then text, byte, time and int fields in the exact order of the calls.
		RecPacketOper rePacket = new RecPacketOper(packet, packet.length);
		int result = rePacket.readByte();
		mCmdLoginACK.mnRet = (result == 0) ? 0xEE : result;
		Calendar timer = Calendar.getInstance();
		rePacket.readTime(timer);
		
		mCmdLoginACK.time = timer;	                // 服务器时间
		mCmdLoginACK.cbSize = rePacket.readInt();                   // 后面信息长度
		mCmdLoginACK.userInfo.userid = rePacket.readInt();          // 用户ID
		StringBuffer _stringBuffer = new StringBuffer();
		rePacket.readSpecialStrW(_stringBuffer);
		mCmdLoginACK.userInfo.nickname = _stringBuffer.toString();                   // 用户昵称
		mCmdLoginACK.userInfo.sex = rePacket.readByte();            // 用户性别
		
		mCmdLoginACK.userInfo.isactive = rePacket.readByte();       // 用户状态

		Calendar activeTime = Calendar.getInstance();
		rePacket.readTime(activeTime);
		// The activation time is stored as text in yyyy-MM-dd HH:mm:ss form, formatted in the
		// device's default time zone.
		mCmdLoginACK.userInfo.activedate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(activeTime.getTime());	         // 激活日期
		// The shared buffer is emptied before every read so each field holds only its own text.
		_stringBuffer.delete(0, _stringBuffer.length());
		rePacket.readSpecialStrW(_stringBuffer);
		mCmdLoginACK.userInfo.signature = _stringBuffer.toString();                  // 用户描述
		_stringBuffer.delete(0, _stringBuffer.length());
		rePacket.readSpecialStrW(_stringBuffer);
		mCmdLoginACK.userInfo.photoid = _stringBuffer.toString();                    // 相片编号
		mCmdLoginACK.userInfo.cityid = rePacket.readInt();          // 城市ID
		mCmdLoginACK.userInfo.carid = rePacket.readInt();           // 车辆ID
		_stringBuffer.delete(0, _stringBuffer.length());
		rePacket.readSpecialStrW(_stringBuffer);
		mCmdLoginACK.userInfo.userphoto = _stringBuffer.toString();                  // 用户图片
		_stringBuffer.delete(0, _stringBuffer.length());
		rePacket.readSpecialStrW(_stringBuffer);
		mCmdLoginACK.userInfo.usercarphoto = _stringBuffer.toString();               // 车辆图片
		_stringBuffer.delete(0, _stringBuffer.length());
		// Mobile number, email and sn use readSpecialStrA while the other text fields use
		// readSpecialStrW. Each field's reader must match how the server encoded it.
		rePacket.readSpecialStrA(_stringBuffer);
		mCmdLoginACK.userInfo.mobileno = _stringBuffer.toString();               // 手机号码                  
		_stringBuffer.delete(0, _stringBuffer.length());
		rePacket.readSpecialStrA(_stringBuffer);
		mCmdLoginACK.userInfo.email = _stringBuffer.toString();               //电子邮箱
		_stringBuffer.delete(0, _stringBuffer.length());		
		rePacket.readSpecialStrW(_stringBuffer);
		mCmdLoginACK.userInfo.carnikename = _stringBuffer.toString();               //车友姓名
		_stringBuffer.delete(0, _stringBuffer.length());
		rePacket.readSpecialStrW(_stringBuffer);
		mCmdLoginACK.userInfo.nicknamepinyin = _stringBuffer.toString();               //车友姓名汉语拼音
		_stringBuffer.delete(0, _stringBuffer.length());
		rePacket.readSpecialStrA(_stringBuffer);
		mCmdLoginACK.sn = _stringBuffer.toString();               // sn

		return mCmdLoginACK;
	}
	
}
