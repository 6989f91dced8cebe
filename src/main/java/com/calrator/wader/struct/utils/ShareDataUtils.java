/*
 * Lazily created singleton over the private SharedPreferences file "sharedata", with typed getters
 * and setters. For missing keys the getters return 0, 0L, 0f, false or "", and the float and
 * boolean getters return boxed Float and Boolean values.
 */
package com.calrator.wader.struct.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareDataUtils {
	private final static String SP_NAME = "sharedata";

	private static ShareDataUtils instance;
	private SharedPreferences sp;

	private ShareDataUtils(Context context) {
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The first Context passed decides which preferences every later call uses; later context
	 * arguments are ignored.
	 */
	public static ShareDataUtils make(Context context) {
		if (instance == null) {
			instance = new ShareDataUtils(context);
		}
		return instance;
	}

	public void setSharedIntData(String key, int value) {
		// commit writes synchronously before returning; its success flag is discarded, here and in
		// every setter below.
		sp.edit().putInt(key, value).commit();
	}

	public int getSharedIntData(String key) {
		return sp.getInt(key, 0);
	}

	public void setSharedlongData(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public long getSharedlongData(String key) {
		return sp.getLong(key, 0);
	}

	public void setSharedFloatData(String key, float value) {
		sp.edit().putFloat(key, value).commit();
	}

	public Float getSharedFloatData(String key) {
		return sp.getFloat(key, 0);
	}

	public void setSharedBooleanData(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public Boolean getSharedBooleanData(String key) {
		return sp.getBoolean(key, false);
	}

	public void setSharedStringData(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getSharedStringData(String key) {
		return sp.getString(key, "");
	}

}
