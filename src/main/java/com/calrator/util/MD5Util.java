/*
 * Hashes the string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters.
 * getSignature gives exactly the same value.
 */
package com.calrator.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具：32位小写十六进制摘要
 */
public class MD5Util {

	public static String parseToMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff makes each byte 0..255, so -1 prints as ff rather than ffffffff and
				// every byte gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java requires both MD5 and UTF-8, so these checked exceptions become unchecked ones.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 签名：待签名文本的MD5值
	 */
	public static String getSignature(String str) {
		return parseToMD5(str);
	}
}
