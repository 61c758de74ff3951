/*
 * Writes bitmaps into one fixed directory, naming the file after the last segment of an address or
 * after a given name. Both entry points end in save, which creates the directory when needed and
 * picks PNG or JPEG from the name.
 */
package com.nornelio.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片本地缓存。文件名为地址最后一段的小写，所有读取图片的地方都按这个规则找文件。
 */
public class DownFile {

	private static final String DIR = "/data/data/com.nornelio/yami/";

	public DownFile() {
	}

	public void saveFile(Bitmap bitmap, String url) {
		if (url == null) {
			return;
		}
		// ".../S_12.JPG" becomes "s_12.jpg"; an address with no "/" is used whole, lowercased.
		String name = url.substring(url.lastIndexOf("/") + 1).toLowerCase();
		save(bitmap, name);
	}

	/**
	 * Unlike saveFile, the name is used exactly as given, without lowercasing.
	 */
	public void saveFileToName(Bitmap bitmap, String name) {
		save(bitmap, name);
	}

	/**
	 * 写入失败只打印，不影响图片显示。先写临时文件再改名，读取方不会读到半个文件。
	 */
	private void save(Bitmap bitmap, String name) {
		if (bitmap == null || name == null || name.length() == 0) {
			return;
		}
		File dir = new File(DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name);
		File temp = new File(dir, name + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			// Only names ending in lowercase ".png" are stored as PNG; everything else is JPEG at
			// quality 100.
			Bitmap.CompressFormat format = name.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, out);
			out.flush();
			out.close();
			out = null;
			if (!temp.renameTo(file)) {
				temp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
