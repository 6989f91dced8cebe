/*
 * Turns a JSON response into an instance of a given class with the org.codehaus Jackson
 * ObjectMapper. parseStreamToObject reads text from the stream, and parseStringToObject first
 * reads a JsonNode tree and then binds that tree to the target class.
 */
package com.calrator.wader.struct.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * json的解析工具类
 */
public class JsonParserUtil {
	
	public static Object parseStreamToObject(InputStream is, Class<?> clz)
			throws IOException {
		String temp = parseStreamToString(is);
		return parseStringToObject(temp, clz);
	}

	// 只读取流中的第一行
	public static String parseStreamToString(InputStream is) throws IOException {
		String strResult = null;
		if (is != null) {
			// The JSON must arrive on one line. A null or empty stream yields null, and the reader
			// uses the default charset and is left open.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			strResult = br.readLine();
		}
		return strResult;
	}

	public static Object parseStringToObject(String str, Class<?> clz)
			throws JsonParseException, JsonMappingException, IOException {
		Log.i("json",str);
		ObjectMapper mapper = new ObjectMapper();
		JsonNode tree = mapper.readValue(str, JsonNode.class);
		return mapper.readValue(tree, clz);
	}


}
