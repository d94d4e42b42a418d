/*
 * XOR checksums over byte ranges: one method compares a range's running XOR with an expected byte,
 * another returns that XOR, and another checks a four-byte head against the byte that follows it.
 */
package com.gardavel.udp.utill;

public class DataChecker {
	
	public static boolean checkDataIsComplete(byte[] data, int pos, long len, byte CRCCheckCode)
	{
		if(data == null){
			return false;
		}
		
		byte tmpByte = data[pos];
		// len is an exclusive end index, not a count, so the XOR covers data[pos] through
		// data[len-1]; e.g. pos 2, len 5 folds bytes 2, 3 and 4.
		for(int i=pos+1; i<len; i++){
			tmpByte = (byte) (tmpByte ^ data[i]);
		}
		
		if(tmpByte == CRCCheckCode){
			return true;
		}
		
		return false;
	}

	// XOR of the first 4 bytes is compared against data[4]; returns false when they match
	public static boolean checkDataHeadIsComplete(byte[] data, int len)
	{
		if(data == null || len < 5){
			return true;
		}
		byte tmpByte = data[0];
		for(int i = 1; i<4; i++){
				tmpByte = (byte) (tmpByte ^ data[i]);
		}

		System.out.printf("%02x ", tmpByte);
		System.out.printf("%02x ", data[4]);
		if(tmpByte == data[4]){
			return false;
		}
		return true;
	}

	public static byte getCRCCheckByte(byte[] data, int pos, int len){
		if(data == null || len <= 0){
			return 0;
		}
		byte tmpByte = data[pos];
		for(int i=pos+1; i<len; i++){
			tmpByte = (byte) (tmpByte ^ data[i]);
		}

		return tmpByte;
	}
}
