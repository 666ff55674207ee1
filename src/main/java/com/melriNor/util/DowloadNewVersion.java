/*
 * Downloads URLs to local files and launches the package installer for a downloaded file. The
 * two-argument downFile writes to the external storage root and requires an HTTP 200 response.
 * downFile(url, path, name) and downFileNew skip the download when the target file exists, and
 * fail when the content length is not positive. The three-argument methods record the chosen name
 * in fileName, which updateProgram and getFileName read later. A download or setFileName must
 * therefore come before installing.
 */
package com.melriNor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;

public class DowloadNewVersion {
	/**
	 * Content length from the latest three-argument download, used only to reject unknown or empty
	 * sizes.
	 */
	private int fileSize;
	private String fileName;


	/**将URL下载的内容生成文件保存到手机中
	 * @throws IOException 
	 * */
	public void downFile(String url,String fileName) throws IOException{
		URL conurl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection)conurl.openConnection();
		// The timeout covers connecting only, not reading.
		conn.setConnectTimeout(6000);//设置超时间为6秒
		// A non-200 status throws RuntimeException, not IOException, so callers that catch only
		// IOException do not handle it.
		if(conn.getResponseCode() != 200){
			throw new RuntimeException("请求url失败");
		}
		InputStream is = conn.getInputStream();
		long l = conn.getContentLength();
		int count = 0;
		File file = null;
		FileOutputStream fileOutputStream = null;
		try {
			if(is != null){
				// Saved under the external storage root; an existing file of that name is
				// overwritten.
				file = new File(Environment.getExternalStorageDirectory(), fileName);
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int ch = -1;
				count = 0;
				while((ch = is.read(buf)) != -1){
					fileOutputStream.write(buf, 0, ch);
					count += ch;
				}
			}			
			fileOutputStream.flush();			
			if(fileOutputStream != null){
				fileOutputStream.close();
			}	
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The nested finally closes the input stream even if closing the output throws.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}		
	}

	/**
	 * 安装下载好的程序
	 * @param context
	 * @param filePath
	 */
	public void updateProgram(Context context,String filePath)
	{
		// Uses the fileName left by the last three-argument download or setFileName; filePath must
		// be the directory it was saved in.
		File file = new File(filePath,fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		context.startActivity(intent);
	}

	public void downFile(String url, String path, String fileName)
			throws IOException {
		if (fileName != null && !fileName.equals("")) {
			this.fileName = fileName;
		} else {
			this.fileName = url.substring(url.lastIndexOf("/") + 1);// 获取文件名称
		}
		File file = new File(path + File.separator + this.fileName);
		// Any existing file counts as already downloaded, whatever its size.
		if (!file.exists()) {	// 如果文件已经存在，就不再进行下载
			String s = URLEncoder.encode(url, "utf-8")
					.replaceAll("\\+", "%20").replaceAll("%3A", ":")
					.replaceAll("%2F", "/").replaceAll("%3F", "?")
					.replaceAll("%3D", "=").replaceAll("%26", "&")
					.replaceAll("%25", "%"); // 添空格
			URL Url = new URL(s);
			URLConnection conn = Url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();// 建立一个网络输入流
			this.fileSize = conn.getContentLength();// 得到文件的大小
			// An unknown (-1) or zero length fails before the local file is created.
			if (fileSize <= 0) {
				throw new IOException("无法获知文件大小 ");
			}
			if (is == null) {
				throw new RuntimeException("无法获取文件");
			}
			FileOutputStream FOS = new FileOutputStream(file);// 建立一个本地文件
			// Try-with-resources on existing variables closes both streams in reverse order.
			try (is; FOS) {
				byte buf[] = new byte[1024];
				int downLoadFilePosition = 0;
				int numread;
				while ((numread = is.read(buf)) != -1) {// 循环读出,并写入本地文件
					FOS.write(buf, 0, numread);
					downLoadFilePosition += numread;
				}
			} catch (Throwable t) {
				file.delete();
				throw t;
			}
		}
	}
	
	
	public void downFileNew(String url, String path, String fileName)
			throws IOException {
		if (fileName != null && !fileName.equals("")) {
			this.fileName = fileName;
		} else {
			this.fileName = url.substring(url.lastIndexOf("/") + 1);// 获取文件名称
		}
		// Path and name are joined without a separator, so path must end with one.
		File file = new File(path+this.fileName );
		Log.i("tag", "path + this.fileName--"+path + this.fileName);
		if (!file.exists()) {	// 如果文件已经存在，就不再进行下载
			URL Url = new URL( url);
			URLConnection conn = Url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();// 建立一个网络输入流
			this.fileSize = conn.getContentLength();// 得到文件的大小
			if (fileSize <= 0) {
				throw new RuntimeException("无法获知文件大小 ");
			}
			if (is == null) {
				throw new RuntimeException("无法获取文件");
			}
			FileOutputStream FOS = new FileOutputStream(path+this.fileName);// 建立一个本地文件
			// Failures here propagate without deleting the file, so a later call with the same
			// name finds it present and skips downloading.
			try (is; FOS) {
				byte buf[] = new byte[1024];
				int downLoadFilePosition = 0;
				int numread;
				while ((numread = is.read(buf)) != -1) {// 循环读出,并写入本地文件
					FOS.write(buf, 0, numread);
					downLoadFilePosition += numread;
				}
			}
		}
	}

	/**
	 * @return 获取保存在本地的文件名
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
