/*
 * Holds a user profile from a sign-in source: the account id, nickname, real name, sex and the
 * source's name, all as unchecked strings.
 */
package com.dorrarex.bean;

/**
 * 第三方账号的用户信息
 */
public class SourceUser {

	private String id;// 第三方账号id
	private String nickname;// 昵称
	private String realName;// 真实姓名
	private String sex;// 性别
	/**
	 * Nothing limits this field to ask, qq or sina. Compare it as a string, since any other text
	 * is stored as given.
	 */
	private String type;// 账号来源：ask、qq或sina

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
