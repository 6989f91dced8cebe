/*
 * Holds one request parameter: a key and a string value, plus optional file fields giving a file
 * type and either the file's bytes or its path. Nothing here checks which of these fields are set.
 */
package com.calrator.wader.struct.diyclasses;

/**
 * 一个请求参数：普通参数只有key和value，文件参数另有文件类型和文件内容或路径
 */
public class RequestParam {

	private String key;
	private String value;
	private String fileType;
	private String filePath;
	/**
	 * The array reference is stored and returned as given, so later writes to it show up in this
	 * parameter.
	 */
	private byte[] fileByte;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public byte[] getFileByte() {
		return fileByte;
	}

	public void setFileByte(byte[] fileByte) {
		this.fileByte = fileByte;
	}
}
