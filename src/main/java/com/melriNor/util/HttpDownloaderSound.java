/*
 * Downloads a file over HTTP into a directory and reports the outcome as one of three status
 * strings instead of throwing. An existing target returns at once without any network access. The
 * response stream is handed to FileUtilSound for writing, and the connection is disconnected on
 * every path that opened it.
 */
package com.melriNor.util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载声音文件到 Const.IMGFILE 下的目录
 */
public class HttpDownloaderSound {

	/**
	 * @return "downloadOk" 下载完成，"fileExist" 文件已存在，"downloadFail" 失败
	 */
	public String download(String url, String dir, String fileName) {
		FileUtilSound fileUtil = new FileUtilSound();
		// The existence check runs before any network call, so a file already present is never
		// fetched again.
		if (fileUtil.isFileExist(dir + fileName)) {
			return "fileExist";
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 counts as a failure and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "downloadFail";
			}
			InputStream input = conn.getInputStream();
			File file = fileUtil.writeToSDCard(dir, fileName, input);
			if (file == null || !file.exists()) {
				return "downloadFail";
			}
			return "downloadOk";
		} catch (Exception e) {
			e.printStackTrace();
			return "downloadFail";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
