package com.gardavel.udp.utill;

/**
 * Command codes run from 0x01 to 0x12 with no gaps. CMD_SEND_ACK sits well outside that range, at
 * 1001.
 */
public class Cmd {
	final public static int CMD_SEND_TEXT = 0x01;
	final public static int CMD_SEND_POSITION = 0x02;				// for send location
	final public static int CMD_SEND_MUSIC = 0x03;					// for send MUSIC
	final public static int CMD_SEND_UPDATEZIP = 0x04;				// for update ZIP package
	final public static int CMD_SEND_WEIXINMSG = 0x05;				// for send WEIXINMSG
	final public static int CMD_SEND_CHECKACCOUNT = 0x06;			// for check account
	final public static int CMD_SEND_PREPAREMUSIC = 0x07;			// for prepare music

	final public static int CMD_SEND_CONNECT_DVR = 0x08;			// 连接车机
	final public static int CMD_SEND_DISCONNECT_DVR = 0x09;			// 断开车机
	/**
	 * The responses to 0x08 and 0x09 come right after them, as 0x0a and 0x0b.
	 */
	final public static int CMD_SEND_DVR_CONNECT_CALLBACK = 0x0a;	// 连接车机响应
	final public static int CMD_SEND_DVR_DISCONNECT_CALLBACK = 0x0b;// 断开车机响应
	/**
	 * From here each request is followed by its response at the next value: 0x0c/0x0d, 0x0e/0x0f
	 * and 0x10/0x11.
	 */
	final public static int CMD_SEND_DVR_VIDEOTAP = 0x0c;			// 锁定循环视频
	final public static int CMD_SEND_DVR_VIDEOTAP_CALLBACK = 0x0d;	// 锁定视频响应
	final public static int CMD_SEND_DVR_FORMAT_TFCARD = 0x0e;		// 格式化TF卡
	final public static int CMD_SEND_DVR_FORMAT_TFCARD_CALLBACK = 0x0f; 	// 格式化TF卡响应
	final public static int CMD_SEND_DVR_SETVIDEOSEGMENTSTIME = 0x10; 		// 设置文件大小循环周期
	final public static int CMD_SEND_DVR_SETVIDEOSEGMENTSTIME_CALLBACK = 0x11; 	// 设置文件大小循环周期响应
	final public static int CMD_SEND_DVR_HEARTBAT = 0x12;			// 车机网络心跳

	//此值代表非发送消息（0x03E9）
	final public static int CMD_SEND_ACK = 1001;
}
