/*
 * Holds the fields sent in, or parsed from, a prepare message.
 */
package com.gardavel.udp.entitybean;

public class FileListInfo {

	public String fileInfos;
	public int totalSize;
	public int filesType;
}
