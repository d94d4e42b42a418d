/*
 * Gathers protocol constants and small holder classes for send bookkeeping, the packet header, a
 * two-byte version and a date-time value. Only XT_HEAD has behavior of its own: its custom Java
 * serialization writes the marker bytes and header fields in a fixed order that readObject
 * mirrors.
 */
package com.torteren.datacenter.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TypeDefine
{
	static public final int MIN_VER = 1;
			
	static public class SendPacket
	{
		public int data_len;
		public int retry_times;
		public int tick_count;
	};
		
	static public class XT_HEAD implements Serializable
	{
		public XT_HEAD()
		{
			flag1 = 0;
			flag2 = 0;
			type = 0;
			ver = 0;
			cmd = 0;
			seq = 0;
			sid = 0;
			did = 0;
			len = 0;
		}
		
		/**
		 * writeObject always emits these two constants rather than flag1 and flag2, so the flag
		 * fields only take on stream values when an object is read.
		 */
		static public final byte FLAG_1 = (byte)0xFA;
		static public final byte FLAG_2 = (byte)0xFB;
		
		static public final byte VER_MMEDIA = 0x01;
		
		static public final byte PLATFORM_TYPE = 0x01;
		
		static public final int DID_SERVER = 0;
		
		static public final byte SID_SERVER = 0;
		
		static public int getSize()
		{
			return 20;
		}
		
		private static final long serialVersionUID = 1L;  
				
	    private void writeObject(ObjectOutputStream out) throws IOException  
	    { 
	    	out.writeByte(FLAG_1);
	    	out.writeByte(FLAG_2);
	    	out.writeByte(type);
	    	out.writeByte(ver);
	    	
	    	out.writeShort(cmd);
	    	out.writeShort(seq);
	    	
	    	// write(int) puts only the low byte of each int on the stream, and read() returns that
	    	// byte as 0 to 255, so sid, did and len keep their value through a round trip only
	    	// within that range.
	    	out.write(sid);
	    	out.write(did);
	    	out.write(len);
	    }

	    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException  
	    {  
	    	flag1 = in.readByte();
	    	flag2 = in.readByte();
	    	type = in.readByte();
	    	ver = in.readByte();
	    	
	    	cmd = in.readShort();
	    	seq = in.readShort();
	    	
	        sid = in.read();
	        did = in.read();
	        len = in.read();
	    }
	    
	    public byte flag1;
		public byte flag2;
	    
		public byte type;
		
		public byte ver;
		
		public short cmd;
		public short seq;
		
		public int sid;  //source id
		public int did;	 //dest id
		public int len;
	};
		
	static public final int BIG_ENDIAN = 1;

	static public final int LITTLE_ENDIAN = 2;

	static public final int MAX_SEND_DATA = 64 * 1024;
	/**
	 * Receive limit is (64 + 256) * 1024 = 327680 bytes, five times the 65536-byte send limit.
	 */
	static public final int MAX_RECV_DATA = (64 + 256) * 1024;

	static public final int RET_SUCCESS = 0;
	static public final int RET_NET_TIME_OUT = 32;
	
	static public class _VERSION
	{
		_VERSION(byte b1, byte b2)
		{
			hi = b1;
			lo = b2;
		}
		public byte hi;
		public byte lo;
	};
		
	static public class __Time
	{
		public __Time()
		{
			wYear = 2010;
			wMonth = 0;
			wDay = 0;
			wHour = 0;
			wMinute = 0;
			wSecond = 0;
		}

		public void setTime(short year, byte month, byte day, byte hour, byte minute, byte second)
		{
			wYear = year;
			wMonth = month;
			wDay = day;
			wHour = hour;
			wMinute = minute;
			wSecond = second;
		}

		public int getSize()
		{
			// Two bytes for the year plus one byte for each of the other five parts, giving 7.
			return 2 + 5 * 1;
		}

		public short wYear;
		public byte wMonth;
		public byte wDay;
		public byte wHour;
		public byte wMinute;
		public byte wSecond;
	};
}
