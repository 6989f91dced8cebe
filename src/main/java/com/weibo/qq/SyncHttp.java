/*
 * Sends blocking GET, form POST and multipart POST requests and returns the response body decoded
 * as UTF-8 text. All three open an HttpURLConnection, write any request body and then hand the
 * connection to readBody. readBody rejects any status but 200 and always disconnects. The
 * multipart request reuses TextUtil.decode to turn a form-encoded parameter string back into
 * separate raw parts. Each part is followed by the uploaded files, read from disk.
 */
package com.weibo.qq;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Blocking HTTP calls that return the response body as text.
 */
public class SyncHttp {

	/**
	 * The multipart separator written before every part. It must match the boundary named in the
	 * Content-Type header.
	 */
	private static final String BOUNDARY = "----qqweibo7d4a6d158c9";

	public String httpGet(String url, String params) throws Exception {
		// An empty or null params string leaves the URL untouched, so no stray "?" is added.
		String fullUrl = TextUtil.isEmpty(params) ? url : url + "?" + params;
		HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
		return readBody(conn);
	}

	public String httpPost(String url, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		// A null params string is sent as an empty body instead.
		out.write((params == null ? "" : params).getBytes("UTF-8"));
		// The body is written and closed before readBody asks for the status.
		out.close();
		return readBody(conn);
	}

	/**
	 * Posts the form parameters and the files as multipart/form-data, each file under its
	 * parameter's name, read from the path that is its value.
	 */
	public String postWithFile(String url, String params, List<Parameter> files)
			throws Exception {
		// The params string is split on "&" and each value is URL-decoded, because multipart parts
		// carry raw text rather than form encoding.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (String pair : params.split("&")) {
			int idx = pair.indexOf('=');
			// A pair with no "=" or an empty name, such as "=x" or "flag", is skipped.
			if (idx <= 0) {
				continue;
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ TextUtil.decode(pair.substring(0, idx)) + "\"\r\n\r\n"
					+ TextUtil.decode(pair.substring(idx + 1)) + "\r\n").getBytes("UTF-8"));
		}
		for (Parameter file : files) {
			// Keeps what follows the last "/", for example "/sdcard/a/b.jpg" gives "b.jpg". A path
			// with no "/" gives lastIndexOf -1, so substring(0) keeps the whole path.
			String fileName = file.getValue().substring(file.getValue().lastIndexOf('/') + 1);
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ file.getName() + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file.getValue());
			copy(in, out);
			in.close();
			// Each file's bytes are followed by CRLF so the next boundary starts on its own line.
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary carries the trailing "--" that ends the multipart body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return readBody(conn);
	}

	/**
	 * Any status other than 200 becomes an IOException such as "HTTP 404", so callers only ever
	 * get a successful body.
	 */
	private String readBody(HttpURLConnection conn) throws IOException {
		try {
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, body);
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on the error path alike, so no connection stays open.
			conn.disconnect();
		}
	}

	/**
	 * Streams in 4096-byte chunks until read returns -1. It closes neither stream, so callers
	 * close them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int num;
		while ((num = in.read(buffer)) != -1) {
			out.write(buffer, 0, num);
		}
	}
}
