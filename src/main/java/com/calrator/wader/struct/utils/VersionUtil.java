package com.calrator.wader.struct.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtil {
	/**
	 * Returns -1 when the package is not installed.
	 */
	public static int getCurrentVersionCode(String packgeName, Context context) {
		int versionCode = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packgeName, 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return versionCode;
	}

	/**
	 * Returns "" when the package is not installed.
	 */
	public static String getCurrentVersionName(String packgeName, Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packgeName, 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return version;
	}
}
