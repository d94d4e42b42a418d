/*
 * Holds one grouped row of the dash camera's videos: the group's type, its display name and the
 * remote files in it.
 */
package com.gardavel.phone.dvr;

import com.gardavel.ftp4j.utill.FileInfo;

import java.util.ArrayList;

/**
 * A group of the dash camera's videos shown as one row.
 */
public class VideoChildInfo {
	/** 0: one day, 1: emergency lock (RO), 2: the last 15 minutes */
	public int type;
	public String name;
	/**
	 * Starts empty, so a group with no files still has a list.
	 */
	public ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
}
