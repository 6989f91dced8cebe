/*
 * Pairs a reply code with an ApkBean. data stays null until it is set.
 */
package com.dorrarex.bean;

/**
 * 新版本信息的返回
 */
public class ApkBeanJson {

	private String code;// 返回码
	private ApkBean data;// 新版本信息

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ApkBean getData() {
		return data;
	}

	public void setData(ApkBean data) {
		this.data = data;
	}
}
