/*
 * Status codes shared as integers: one means success, zero failure.
 */
package com.gardavel.udp.utill;

public class ErrorCode {
	public static final int SUCC = 0x01;   //success
	public static final int FALL = 0;    //fall、failure、error
}
