/*
 * Reports an FTP request's outcome as an integer code plus an optional payload object.
 */
package com.gardavel.ftp4j;

/**
 * code: 0 成功(data 为 FTPFile[] 或 null) 1 没有wifi主机 2 失败 3 进度(Integer 百分比) 4 下载完成 5 已取消 6 开始
 */
public interface FtpRequestCallBack {

	void callback(int code, Object data);
}
