/*
 * File info extended with the pack, area and verson fields of update messages.
 */
package com.gardavel.udp.entitybean;

public class ZipFileInfo extends BaseFileInfo {

	public int packId;
	public int areaId;
	public int verson;
	
}
