/*
 * Holds a token and a secret as plain strings, with no checks. SubBase carries it as its data.
 */
package com.calrator.util;

/**
 * 签名服务发放的token和secret
 */
public class SignatureBean {

	private String token;
	private String secret;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
