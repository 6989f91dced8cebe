/*
 * Turns a RequestParams list into a URL-encoded query string and appends that query to a URL. It
 * also normalises a URL by dropping its query, lowercasing scheme and host and removing a default
 * port. It can read one parameter back out of a query string. The charset constants choose the
 * encoding and default to UTF-8.
 */
package com.calrator.wader.struct.utils;

import com.calrator.wader.struct.diyclasses.RequestParam;
import com.calrator.wader.struct.diyclasses.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {



	public static final String CHARSET_UTF8 = "UTF-8";
	public static final String CHARSET_GBK = "GBK";

	public static String parameters2String(RequestParams requestParams) {
		return parameters2String(requestParams, CHARSET_UTF8);
	}

	public static String parameters2String(RequestParams requestParams,
			String encode) {
		try {
			StringBuilder sb = null;
			if (requestParams != null ) {
				int mSize = requestParams.size();
				if (mSize > 0) {
					sb = new StringBuilder();
					for (int i = 0; i < mSize; i++) {
						RequestParam temp = requestParams.getParam(i);
						String key = temp.getKey();
						String value = temp.getValue();
						// A null value is sent as empty, so pairs a=1 and b=null yield "a=1&b=".
						value = value == null ? "" : value;
						sb.append(URLEncoder.encode(key, encode)).append("=")
								.append(URLEncoder.encode(value, encode))
								.append("&");
					}
				}
			}
			if (sb != null) {
				// Each pair ends with "&", so cutting at the last one drops only that trailing
				// separator; null or empty params leave sb null and the method returns "".
				int idx = sb.toString().lastIndexOf("&");
				return sb.toString().substring(0, idx);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return "";
	}

	public static String constructUrl(String url, String params) {
		if (params != null && !params.equals("")) {
			if (url.indexOf("?") != -1) {
				url += "&";
			} else {
				url += "?";
			}
			url += params;
		}
		return url;
	}

	public static String formatRequestURL(String rawUrl) {
		String url = rawUrl;
		int idx = url.indexOf("?");
		if (-1 != idx) {
			url = url.substring(0, idx);
		}
		// Searching from index 8 skips the "//" after "http:" or "https:", so this finds the first
		// slash of the path, or the end if there is none.
		int idx_url = url.indexOf("/", 8);
		if (-1 == idx_url)
			idx_url = url.length();
		String baseURL = url.substring(0, idx_url).toLowerCase();
		idx = baseURL.indexOf(":", 8);
		if (-1 == idx)
			;
		else if (baseURL.startsWith("http://") && (baseURL.endsWith(":80")))
			baseURL = baseURL.substring(0, idx);
		else if (baseURL.startsWith("https://") && (baseURL.endsWith(":443")))
			baseURL = baseURL.substring(0, idx);
		return baseURL + url.substring(idx_url);
	}

	/**
	 * Matches the exact "key=" prefix and returns null if it is absent. With "a=1&b=2" and "b", it
	 * gives "2"; the value is everything after the first "=", so "a=" gives "".
	 */
	public static String getParameter(String rawUrl, String key) {
		String value = null;
		String[] tmps = rawUrl.split("&");
		for (String tmp : tmps) {
			if (tmp.startsWith(key + '=')) {
				value = tmp.substring(key.length() + 1).trim();
				break;
			}
		}
		return value;
	}
}
