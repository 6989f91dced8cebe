/*
 * Holds a reply's code, message and data text. When the code is "200", data carries the result;
 * otherwise it carries text to show.
 */
package com.dorrarex.bean;

/**
 * 请求结果（失败时data为提示文字）
 */
public class ResultJson {

	private String code;// 返回码，"200"为成功
	private String msg;// 消息
	/**
	 * Only a string. Any structured content must be parsed by the caller.
	 */
	private String data;// 数据或提示文字

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
