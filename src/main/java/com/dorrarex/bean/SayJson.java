/*
 * Pairs a reply code with one Say. data stays null until it is set.
 */
package com.dorrarex.bean;

/**
 * 专家解答的返回
 */
public class SayJson {

	private String code;// 返回码
	private Say data;// 专家解答

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Say getData() {
		return data;
	}

	public void setData(Say data) {
		this.data = data;
	}
}
