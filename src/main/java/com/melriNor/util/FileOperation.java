/*
 * Writes and reads whole text files in a storage directory chosen per call: a fixed folder on
 * mounted external storage, else the app cache directory. InSD and OutSD each call CreateSD first,
 * which sets FILE and creates the directory. FILE is therefore valid only after one of them has
 * run. copyFile is a separate static byte copy between two paths.
 */
package com.melriNor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FileOperation {

	/**
	 * Directory path ending with a separator; empty until CreateSD runs.
	 */
	private String FILE = "";

	public static boolean isSDcard() {

		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

	}

	/**
	 * 置如SD卡里
	 * 
	 * @param filename
	 * @param value
	 * @param context
	 * @throws IOException
	 */
	public void InSD(String filename, String value, Context context) throws IOException {
		CreateSD(context);
		FileWriter file;
		// Any old file is deleted, then the value is written in full.
		if (new File(FILE + filename).exists()) {
			new File(FILE + filename).delete();
		}
		new File(FILE + filename);
		file = new FileWriter(new File(FILE + filename));
		file.write(value);
		file.close();
	}

	/**
	 * 判断有无SD卡，确定并创建存储目录
	 * 
	 * @param context
	 */
	public void CreateSD(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FILE = Environment.getExternalStorageDirectory().toString() + "/come.eswine/PublicWine/";
		} else {
			FILE = context.getCacheDir().toString() + File.separator;
		}
		if (!new File(FILE).exists()) {
			new File(FILE).mkdirs();
		}
	}

	/**
	 * 从SD卡取出
	 * 
	 * @param filename
	 * @param context
	 * @return
	 * @throws IOException
	 */
	public String OutSD(String filename, Context context) throws IOException {
		CreateSD(context);
		String value = null;
		// A missing file returns null instead of throwing.
		if(new File(FILE + filename).exists()==false){
			return value;
		}
		FileInputStream fin = new FileInputStream(new File(FILE + filename));
		// The buffer is sized from available() and filled by one read before decoding as UTF-8.
		int length = fin.available();
		byte[] buffer = new byte[length];
		fin.read(buffer);
		value = EncodingUtils.getString(buffer, "UTF-8");
		fin.close();
		return value;
	}
	
	 public static boolean copyFile(String srcFileName, String destFileName,
	     boolean overlay) {
	    File srcFile = new File(srcFileName);
	    // 判断源文件是否存在
	    if (!srcFile.exists()) {
	     return false;
	    } 
	    // 判断目标文件是否存在
	    File destFile = new File(destFileName);
	    // When the parent exists, an existing target with overlay false returns false without
	    // copying; when it does not, the parent directories are created.
	    if (destFile.getParentFile().exists()) {
	     // 不覆盖时不删除已存在的目标文件
	     if (!overlay && destFile.exists()) {
	      return false;
	     }
	    } else {
	     // 目标文件所在的目录不存在
	     destFile.getParentFile().mkdirs();
	    }
	    // 复制文件
	    int byteread = 0; // 读取的字节数
	    InputStream in = null;
	    OutputStream out = null; 
	    try {
	     in = new FileInputStream(srcFile);
	     out = new FileOutputStream(destFile); 
	     byte[] buffer = new byte[1024]; 
	     while ((byteread = in.read(buffer)) != -1) {
	      out.write(buffer, 0,byteread);
	     }
	     // Returns true after the full copy; the finally block then closes output and input, and a
	     // close error is only printed.
	     return true;
	    } catch (FileNotFoundException e) { 
	     return false;
	    } catch (IOException e) { 
	     return false;
	    } finally {
	     try {
	      if (out != null)
	       out.close();
	      if (in != null)
	       in.close();
	     } catch (IOException e) {
	      e.printStackTrace();
	     }
	    }
	 }

}
