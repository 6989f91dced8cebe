/*
 * Carries a new version's name, installer size and download link as strings. The size stays text,
 * so callers must parse it before using it as a number.
 */
package com.dorrarex.bean;

/**
 * 新版本信息
 */
public class ApkBean {

	private String code;// 版本名
	private String size;// 安装包大小（字节）
	private String down;// 安装包下载地址

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}
}
