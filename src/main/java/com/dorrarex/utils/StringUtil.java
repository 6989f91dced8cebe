package com.dorrarex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 把换行替换为空格
	 */
	public static String filterEnter2Blank(String str) {
		// \r\n is tried first, so a Windows line break becomes one space, not two: "a\r\nb" gives
		// "a b".
		return str.replaceAll("\r\n|\r|\n", " ");
	}

	/**
	 * 以当前时间命名的文件名，例如 img_20120315143005.jpg
	 */
	public static String getDatedFName(String prefix) {
		// Uses second resolution in the default time zone, so two calls within the same second
		// give the same name.
		return prefix + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".jpg";
	}
}
