package com.dorrarex.utils;

import java.util.regex.Pattern;

/**
 * 格式校验工具类
 */
public class PatternUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	/**
	 * Accepts exactly 11 digits, where the first is 1 and the second is 3 to 9.
	 */
	private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Needs at least one digit, so an empty string, "-5" and "12a" all fail. A null argument
	 * throws.
	 */
	private static final Pattern NUMBER = Pattern.compile("^\\d+$");

	/** 是否邮箱地址 */
	public static boolean patternEmail(String str) {
		return EMAIL.matcher(str).matches();
	}

	/** 是否手机号码 */
	public static boolean patternPhoneNumber(String str) {
		return PHONE_NUMBER.matcher(str).matches();
	}

	/** 是否全为数字 */
	public static boolean isNumber(String str) {
		return NUMBER.matcher(str).matches();
	}
}
