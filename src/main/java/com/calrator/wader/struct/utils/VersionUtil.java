/*
 * Reads the version code or version name of an installed package through PackageManager. If the
 * package is not found, the code falls back to -1 and the name to an empty string.
 */
package com.calrator.wader.struct.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtil {
	public static int getCurrentVersionCode(String packageName, Context context) {
		int versionCode = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return versionCode;
	}

	public static String getCurrentVersionName(String packageName, Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return version;
	}
}
