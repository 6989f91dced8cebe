/*
 * Holds one request parameter as an immutable name/value pair of strings, set once at
 * construction.
 */
package com.weibo.qq;

/**
 * 一个请求参数：名称和值
 */
public class Parameter {

	private String name;
	private String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
