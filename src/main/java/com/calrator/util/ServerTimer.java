/*
 * Makes one HTTP GET to a fixed address and returns the first line of the reply, trimmed, as text.
 */
package com.calrator.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向服务器询问当前时间（毫秒）
 */
public class ServerTimer {

	private static final String TIME_URL = "http://api.example/time.php";

	public String getTime() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(TIME_URL)
				.openConnection();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line = reader.readLine();
			reader.close();
			// An empty reply body becomes an IOException, so callers get either text or an
			// exception, never null.
			if (line == null) {
				throw new IOException("empty server time");
			}
			return line.trim();
		} finally {
			// The connection is released in finally whether reading succeeds or throws.
			conn.disconnect();
		}
	}
}
