package com.gardavel.udp.utill;

/**
 * Values start at 0, while the Cmd codes start at 0x01.
 */
public class FileType {

	public static final int FILE_TYPE_MUSIC = 0;						// 文件类型 MUSIC
	public final static int FILE_TYPE_MAP = 1;							// 文件类型 MAP zip包
}
