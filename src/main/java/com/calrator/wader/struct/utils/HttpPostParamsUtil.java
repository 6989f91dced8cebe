/*
 * Writes a multipart/form-data request body to an OutputStream. paramsToUpload walks RequestParams
 * in order, sends text fields through paramToUpload and file fields through fileContentToUpload,
 * and then writes the closing delimiter once. MP_BOUNDARY is BOUNDARY with two more leading
 * hyphens, the multipart delimiter form, and END_MP_BOUNDARY adds the two closing hyphens.
 */
package com.calrator.wader.struct.utils;

import com.calrator.wader.struct.diyclasses.RequestParam;
import com.calrator.wader.struct.diyclasses.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 参数转化为字节码的工具类
 */
public class HttpPostParamsUtil {

	private static final String TAG = "HttpPostParamsUtil";
	public static final String BOUNDARY = "----------7db1d4f420794";
	public static final String MP_BOUNDARY = "------------7db1d4f420794";
	public static final String END_MP_BOUNDARY = "------------7db1d4f420794--";


	public static void paramsToUpload(OutputStream out, RequestParams params) throws IOException {
		android.util.Log.d(TAG, "paramsToUpload");
		if (params == null) {
			android.util.Log.d(TAG, "params is null");
			return;
		}
		try {
			// Parts go out in list order, and the end delimiter is written only after the last
			// one.
			for (int loc = 0; loc < params.size(); loc++) {
				RequestParam tempParam = params.getParam(loc);
				// 如果这个post是一个文件，则需要读取文件转为字节流
				if (tempParam.getFileType() != null) {
					// 如果带有文件路径，则读取文件的字节流
					if (tempParam.getFilePath() != null) {
						// When a path is set, the whole file is read into memory in 512-byte
						// chunks and stored on the param with setFileByte, which replaces any
						// bytes it held. Without a path, the bytes already set on the param are
						// sent.
						FileInputStream fis = new FileInputStream(tempParam.getFilePath());
						byte[] cache = new byte[512];
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						while (true) {
							int num = fis.read(cache, 0, cache.length);
							if(num == -1) {
								tempParam.setFileByte(baos.toByteArray());
								break;
							}
							baos.write(cache, 0, num);
						}
						fis.close();
					}
					fileContentToUpload(out, tempParam.getKey(), tempParam.getValue(), tempParam.getFileType(),
							tempParam.getFileByte());
				} else {
					paramToUpload(out, tempParam.getKey(), tempParam.getValue());
				}
			}
			// The closing delimiter is written without a trailing CRLF.
			out.write(END_MP_BOUNDARY.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			// 请求体不完整，不能发送
			throw e;
		}
		android.util.Log.d(TAG, END_MP_BOUNDARY);
	}

	/**
	 * 某个字段转换为字节码的方法
	 * 
	 * @param out
	 *            媒介信息
	 * @param key
	 *            字段的键
	 * @param value
	 *            字段的值
	 */
	public static void paramToUpload(OutputStream out, String key, String value) {
		// Null or empty keys are skipped, so those fields never appear in the body; a null value
		// is appended as the text null.
		if(key==null || key.equals(""))
			return;
		StringBuilder temp = new StringBuilder();
		temp.append(MP_BOUNDARY).append("\r\n");
		// Part layout: delimiter line, disposition header, blank line, value, CRLF.
		temp.append("content-disposition: form-data; name=\"").append(key).append("\"\r\n\r\n").append(value)
				.append("\r\n");
		// 只记录字段名，不记录字段值
		android.util.Log.d(TAG, "post param: " + key);
		byte[] res = temp.toString().getBytes();
		try {
			// A write failure is only printed, so paramsToUpload goes on with the next part.
			out.write(res);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 小文件转字节码的方法,如果是大文件方法内部容易出现OutOfMemoryError
	 * 
	 * @param out
	 *            媒介对象
	 * @param key
	 *            字段键
	 * @param value
	 *            字段值
	 * @param fileType
	 *            文件类型
	 * @param file
	 *            文件的字节流
	 */
	public static void fileContentToUpload(OutputStream out, String key, String value, String fileType, byte[] file) {
		StringBuilder temp = new StringBuilder();
		temp.append(MP_BOUNDARY).append("\r\n");
		// value becomes the filename attribute. The header block ends with a blank line before the
		// raw bytes, and a CRLF after the bytes puts the next delimiter on its own line.
		temp.append("Content-Disposition: form-data; name=\"").append(key).append("\"; filename=\"").append(value)
				.append("\"\r\n");
		temp.append("Content-Type: ").append(fileType).append("\r\n\r\n");
		android.util.Log.d(TAG, "post param: \n" + temp.toString());
		byte[] res = temp.toString().getBytes();
		try {
			out.write(res);
			out.write(file);
			android.util.Log.d(TAG, "file content");
			out.write("\r\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void imageContentToUpload(OutputStream out, String key, String value, byte[] file) {
		// Images are sent with the generic application/octet-stream type.
		fileContentToUpload(out, key, value, "application/octet-stream", file);
	}
}
