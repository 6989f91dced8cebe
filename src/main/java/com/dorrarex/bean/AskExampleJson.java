/*
 * Holds a reply code and a list of example question texts. The list starts empty, so an unset
 * reply gives no examples rather than null.
 */
package com.dorrarex.bean;

/**
 * 提问示例
 */
public class AskExampleJson {

	private String code;// 返回码
	private java.util.List<String> data = new java.util.ArrayList<String>();// 示例文字

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public java.util.List<String> getData() {
		return data;
	}

	public void setData(java.util.List<String> data) {
		this.data = data;
	}
}
