/*
 * Holds string helpers for the form-encoded text the HTTP calls send and receive.
 */
package com.weibo.qq;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class TextUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Parses a form-encoded reply such as "a=1&b=2" into a key/value map; null gives an empty map.
	 */
	public static Map<String, String> splitResponse(String response) {
		Map<String, String> map = new HashMap<String, String>();
		if (isEmpty(response)) {
			return map;
		}
		// The reply is trimmed before splitting. A pair with no "=" or an empty name is skipped,
		// and a repeated key keeps its last value.
		for (String pair : response.trim().split("&")) {
			int idx = pair.indexOf('=');
			if (idx > 0) {
				// Only the first "=" splits a pair, so "t=a=b" maps "t" to "a=b". Decoding turns
				// "%20" and "+" into spaces.
				map.put(decode(pair.substring(0, idx)), decode(pair.substring(idx + 1)));
			}
		}
		return map;
	}

	static String decode(String str) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so this checked exception is rethrown unchecked
			// rather than declared.
			throw new IllegalStateException(e);
		}
	}
}
