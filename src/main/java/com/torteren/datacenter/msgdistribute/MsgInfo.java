/*
 * Plain holder that OnLineManager fills from a pushed-message body and passes to MsgDistribute.
 */
package com.torteren.datacenter.msgdistribute;

/**
 * A pushed message: its type (MsgDefine), its content (JSON text) and its time
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class MsgInfo
{
	public int type;
	public String content;
	public String time;
}
