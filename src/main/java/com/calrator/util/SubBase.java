/*
 * Pairs a reply code string with a SignatureBean payload. Both fields stay null until they are
 * set.
 */
package com.calrator.util;

/**
 * 签名服务的返回
 */
public class SubBase {

	private String code;
	private SignatureBean data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public SignatureBean getData() {
		return data;
	}

	public void setData(SignatureBean data) {
		this.data = data;
	}
}
