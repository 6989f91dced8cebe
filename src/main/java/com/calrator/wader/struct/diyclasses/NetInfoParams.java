/*
 * Answers questions about the current network through one shared instance. getInstance stores the
 * system ConnectivityManager on its first call and always returns the same object. Each query
 * method then asks that manager again for the active network's info, so every answer reflects the
 * moment of the call.
 */
package com.calrator.wader.struct.diyclasses;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 当前网络信息
 * 
 */
public class NetInfoParams {
	/**
	 * Cached on the first getInstance call and reused for every later context.
	 */
	private static ConnectivityManager cwjManager = null;
	private static final NetInfoParams instance = new NetInfoParams();

	private NetInfoParams() {

	}

	/** 获取实例对象 */
	public static NetInfoParams getInstance(Context context) {
		if (cwjManager == null) {
			cwjManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return instance;
	}

	/** 是否可用 */
	public boolean isAvailable() {
		// The instance methods read the static manager, so getInstance must have run first.
		return cwjManager.getActiveNetworkInfo().isAvailable();
	}

	/** 是否已连接 */
	public boolean isConnected() {
		// Each method fetches the active network again, so two calls in a row can describe
		// different networks if the connection changes in between.
		return cwjManager.getActiveNetworkInfo().isConnected();
	}

	/** 网络类型 */
	public int getType() {
		// Returns ConnectivityManager's type constant, such as TYPE_WIFI or TYPE_MOBILE.
		return cwjManager.getActiveNetworkInfo().getType();
	}

	/** 网络类型名称 */
	public String getTypeName() {
		return cwjManager.getActiveNetworkInfo().getTypeName();
	}
}
