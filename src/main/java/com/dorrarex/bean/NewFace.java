/*
 * Pairs a reply code with the new face link as plain text. Both fields stay null until they are
 * set.
 */
package com.dorrarex.bean;

/**
 * 上传头像的结果
 */
public class NewFace {

	private String code;// 返回码
	private String data;// 新头像地址

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
