/*
 * Pairs a reply code with a User record. data stays null until it is set.
 */
package com.dorrarex.bean;

/**
 * 用户信息的返回
 */
public class UserReusltJson {

	private String code;// 返回码
	private User data;// 用户信息

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public User getData() {
		return data;
	}

	public void setData(User data) {
		this.data = data;
	}
}
