/*
 * Writes a bitmap as JPEG at quality 90 into a directory, creating the directory if needed, and
 * returns the written file's path, or null on failure.
 */
package com.dorrarex.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 把图片以JPEG保存到目录下，返回文件路径；保存失败返回null
	 */
	public static String saveBitmap(String dir, String fileName, Bitmap bitmap) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		try {
			// A file with the same name is overwritten. If the directory could not be created,
			// this throws and the method returns null.
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}
}
