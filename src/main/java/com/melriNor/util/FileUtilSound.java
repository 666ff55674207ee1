/*
 * Writes an input stream to a file under the Const.IMGFILE base path, first creating one
 * subdirectory level. Paths are joined by plain concatenation, so separators must be part of the
 * arguments. writeToSDCard returns the written file, or null when a write fails, and closes both
 * streams in its finally block.
 */
package com.melriNor.util;

import com.melriNor.manager.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtilSound {

	private String SDCARDPATH = Const.IMGFILE;

	public String getSDCARDPATH() {
		return SDCARDPATH;
	}

	public File creatSDFile(String fileName) {
		return new File(SDCARDPATH + fileName);
	}

	public void createSDDir(String dirName) {
		File dir = new File(SDCARDPATH + dirName);
		if (!dir.exists()) {
			// mkdir creates one level only, so it does nothing if the base path itself is missing.
			dir.mkdir();
		}
	}

	public boolean isFileExist(String fileName) {
		return new File(SDCARDPATH + fileName).exists();
	}

	public File writeToSDCard(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// Example: path "voice/" and name "a.bin" give the base path plus "voice/a.bin";
			// without the trailing slash the names run together.
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[1024];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write deletes the partial file and the method returns null.
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				input.close();
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
