/*
 * Names integer message type codes as constants; the values jump from 0x0003 to 0x0007.
 */
package com.torteren.datacenter.msgdistribute;

public class MsgDefine 
{
	public final static int MSG_TYPE_OUTLINE = 0x0001;
	public final static int MSG_TYPE_MSGBOX = 0x0002;
	public final static int MSG_TYPE_FRIENDREQUEST = 0x0003;
	public final static int MSG_TYPE_CHANGESEVICEIP = 0x0007;	//服务器IP修改了
	public final static int MSG_TYPE_HUD_PHOTO = 0x0008;		//HUD
}
