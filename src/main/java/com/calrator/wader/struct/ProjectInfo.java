package com.calrator.wader.struct;

import android.content.Context;

import com.calrator.wader.struct.utils.VersionUtil;

public class ProjectInfo {
	public static final String PROJECT_NAME = "DorraRexLunJian";
	public static final String PACKAGE_NAME = "com.dorrarex";
	public static final String SD_CARD_PATH = "/sdcard/";
	/**
	 * Resolves to "/sdcard/DorraRexLunJian"; the picture cache paths are built under this.
	 */
	public static final String CACHE_PATH = SD_CARD_PATH + PROJECT_NAME;
	public static final long CACHE_CLEAR_DURATION = 0L;

	public static int getCurrentVersionCode(Context context) {
		return VersionUtil.getCurrentVersionCode(PACKAGE_NAME, context);
	}

	public static String getCurrentVersionName(String packageName,
			Context context) {
		// Version lookups always use PACKAGE_NAME.
		return VersionUtil.getCurrentVersionName(PACKAGE_NAME, context);
	}

}
