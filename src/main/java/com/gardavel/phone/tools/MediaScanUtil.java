/*
 * Starts media scanning of three fixed music folders under external storage. Only the folders that
 * exist are collected. A background thread then lists each folder's direct entries, without going
 * into subfolders, and passes their full paths to MediaScannerConnection.scanFile along with the
 * caller's listener.
 */
package com.gardavel.phone.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class MediaScanUtil {
	public static void scanMediaForSDCard(final Context ctx, final MediaScannerConnection.OnScanCompletedListener callback) {
		final ArrayList<String> list = new ArrayList<String>();
		final File ttpodDir = new File(Environment.getExternalStorageDirectory()+"/ttpod/song");
		if(ttpodDir.exists()){
			list.add(ttpodDir.getAbsolutePath());
		}
		final File xiamiDir = new File(Environment.getExternalStorageDirectory()+"/xiami/audios");
		if(xiamiDir.exists()){
			list.add(xiamiDir.getAbsolutePath());
		}
		final File duomiDir = new File(Environment.getExternalStorageDirectory()+"/DUOMI/down");
		if(duomiDir.exists()){
			list.add(duomiDir.getAbsolutePath());
		}
		final int size = list.size();
		// If none of the folders exists, no thread starts and the callback is never called.
		if(size <= 0){
			return;
		}
		new Thread(){
			@Override
			public void run() {
				for (int i = 0; i < size; i++) {
					String path =  list.get(i);
					File fl = new File(path);
					String files[] = fl.list();
					if (files == null) {// 无法读取的目录
						continue;
					}
					for (int j = 0; j < files.length; j++) {
						// list() returns bare names, so each one gets its folder path as a prefix;
						// the null MIME array below lets the scanner infer each type from the file
						// extension.
						files[j]=path+File.separator+files[j];
					}
					MediaScannerConnection.scanFile(ctx ,  files, null,callback);
				}
			};
		}.start();
		
	}
	
	
}
