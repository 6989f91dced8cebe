/*
 * Keeps request parameters in two parallel lists, params and paramKeys, where index i of both
 * belongs to the same parameter, so every add, remove and clear updates both. Keys stay unique:
 * adding an existing key replaces that parameter and keeps its position. Key lookups scan
 * paramKeys linearly, and a parameter counts as a file when its file type is non-null.
 */
package com.calrator.wader.struct.diyclasses;

import java.util.ArrayList;

/**
 * 请求参数，封装了一个 RequestParam数组，并提供了简单的存取操作。
 */
public class RequestParams {

	private java.util.List<RequestParam> params = new ArrayList<RequestParam>();
	private java.util.List<String> paramKeys = new ArrayList<String>();

	/**
	 * 添加一个请求参数
	 * 
	 * @param key
	 * @param value
	 */
	public void add(String key, String value) {
		RequestParam param = new RequestParam();
		param.setKey(key);
		param.setValue(value);
		int location = getLocation(key);
		if (location == -1) {
			params.add(param);
			paramKeys.add(key);
		} else {
			params.set(location, param);
		}
	}

	/**
	 * 添加一个文件变更请求参数，此参数包含文件数据
	 * 
	 * @param key
	 * @param value
	 * @param fileType
	 * @param fileContent
	 */
	public void add(String key, String value, String fileType,
			byte[] fileContent) {
		RequestParam param = new RequestParam();
		param.setKey(key);
		param.setValue(value);
		param.setFileType(fileType);
		param.setFileByte(fileContent);
		int location = getLocation(key);
		if (location == -1) {
			params.add(param);
			paramKeys.add(key);
		} else {
			params.set(location, param);
		}
	}

	/**
	 * 添加一个文件变更请求参数，此参数包含文件的本地路径
	 * 
	 * @param key
	 * @param value
	 * @param fileType
	 * @param filePath
	 */
	public void add(String key, String value, String fileType, String filePath) {
		RequestParam param = new RequestParam();
		param.setKey(key);
		param.setValue(value);
		param.setFileType(fileType);
		param.setFilePath(filePath);
		int location = getLocation(key);
		if (location == -1) {
			params.add(param);
			paramKeys.add(key);
		} else {
			params.set(location, param);
		}
	}

	/**
	 * 添加一项RequestParam
	 * 
	 * @param param
	 */
	public void add(RequestParam param) {
		// Rebuilds the entry from the key, value, file type, file bytes and file path.
		this.add(param.getKey(), param.getValue(), param.getFileType(),
				param.getFileByte());
		// The byte overload takes no path, so the path is copied onto the stored entry afterwards
		// by finding it again by key; a new RequestParam is stored, not param itself.
		getParam(param.getKey()).setFilePath(param.getFilePath());
	}

	/**
	 * 将给定的RequestParams中的所有参数添加到本实例中。
	 * 
	 * @param requestParams
	 */
	public void addAll(RequestParams requestParams) {
		// Entries are copied in order through add(RequestParam), so keys already present here are
		// overwritten by the incoming values.
		int size = requestParams.size();
		for (int i = 0; i < size; i++) {
			this.add(requestParams.getParam(i));
		}
	}

	/**
	 * 根据给定的参数位置移除请求参数
	 * 
	 * @param location
	 * @return
	 */
	public boolean remove(int location) {
		// Removing at an index shifts later entries down in both lists alike, which keeps the
		// pairing intact.
		if (location >= 0 && location < this.size()) {
			params.remove(location);
			paramKeys.remove(location);
			return true;
		}
		return false;
	}

	/**
	 * 根据给定的参数Key移除请求参数
	 * 
	 * @param key
	 * @return
	 */
	public boolean remove(String key) {
		// An unknown key gives -1, which the range check in remove(int) turns into false.
		int location = getLocation(key);
		return remove(location);
	}

	/**
	 * 获取一个RequestParam
	 * 
	 * @param location
	 * @return
	 */
	public RequestParam getParam(int location) {
		// Checking bounds against paramKeys is enough because it always has the same length as
		// params.
		if (location >= 0 && location < paramKeys.size()) {
			return params.get(location);
		}
		return null;
	}

	/**
	 * 根据给定的参数Key获取一个RequestParam
	 * 
	 * @param key
	 * @return
	 */
	public RequestParam getParam(String key) {
		int location = getLocation(key);
		return getParam(location);
	}

	/**
	 * 根据给定的参数名称获取其所在的位置
	 * 
	 * @param key
	 * @return
	 */
	public int getLocation(String key) {
		int size = this.paramKeys.size();
		for (int i = 0; i < size; i++) {
			if (paramKeys.get(i).equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 根据给定的参数位置获取其Key
	 * 
	 * @param location
	 * @return
	 */
	public String getKey(int location) {
		// An out-of-range position gives an empty string, not null.
		return (location >= 0 && location < this.size()) ? paramKeys
				.get(location) : "";
	}

	/**
	 * 判断是否有文件参数
	 * 
	 * @return
	 */
	public boolean hasFile() {
		// Stops at the first parameter with a file type, while getFilesNum counts all of them.
		boolean hasFile = false;
		int size = this.paramKeys.size();
		for (int i = 0; i < size; i++) {
			if (params.get(i).getFileType() != null) {
				hasFile = true;
				break;
			}
		}
		return hasFile;
	}

	/**
	 * 获取文件数量
	 * 
	 * @return
	 */
	public int getFilesNum() {
		int count = 0;
		int size = paramKeys.size();
		for (int i = 0; i < size; i++) {
			if (params.get(i).getFileType() != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 返回请求参数的个数
	 * 
	 * @return
	 */
	public int size() {
		return paramKeys.size();
	}

	public void clear() {
		params.clear();
		paramKeys.clear();
	}
}
