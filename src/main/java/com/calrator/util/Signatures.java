/*
 * Decodes a '0'/'1' string into text, signs that text together with the key and a server timestamp
 * through MD5Util, and requests a reply over HTTP. getSignature decodes the text and builds the
 * URL, connect opens the URL, and mapper binds the JSON reply to SubBase. The query string carries
 * only the key, the signature and the timestamp.
 */
package com.calrator.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class Signatures {

	/**
	 * Decodes a string of '0'/'1' characters (8 bits per char) and requests a
	 * signature for it.
	 */
	public static SubBase getSignature(String str) throws IOException {
		int tem = 0, cot = 0, ascii = 0;
		String temp = "";

		// Bits are packed most significant first. A byte is flushed only when its ninth bit
		// arrives, so the last byte is appended after the loop.
		for (int i = 0; i < str.length(); i++) {
			Integer k = (int) str.charAt(i);
			if (cot == 8) {
				temp += (char) ascii;
				ascii = 0;
				cot = 0;
				tem++;
			}
			// A character code of 48 ('0') gives bit 0 and any other character gives 1, placed at
			// bit 7 - cot; "01000001" decodes to 65, which is 'A'.
			Integer p = k.toString().equals("48") ? 0 : 1;
			ascii += (p << 7 - cot);
			cot++;
		}
		temp += (char) ascii;
		String url_head = "http://api.example/";
		String key = "YOUR_API_KEY";

		String timestamp = new ServerTimer().getTime();
		String signature = MD5Util.getSignature(key + temp + timestamp);
		String responseURL = url_head + "?key=" + key + "&signature="
				+ signature + "&timestamp=" + timestamp;

		return connect(responseURL);
	}

	private static SubBase connect(String responseURL) throws IOException {
		URL url = new URL(responseURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		return (SubBase) mapper(conn.getInputStream());
	}

	public static Object mapper(InputStream is) throws JsonParseException,
			JsonMappingException, IOException {
		ObjectMapper m = new ObjectMapper();
		// The stream is parsed into a JsonNode tree first and then bound to SubBase from that
		// tree.
		JsonNode rootNode = m.readValue(is, JsonNode.class);
		SubBase obj = m.readValue(rootNode, SubBase.class);
		return obj;
	}

}
