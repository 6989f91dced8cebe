/*
 * Abstract base for beans that carry pictures; it resolves a picture by its field name through
 * reflection. For the name "icon" it reads the URL through a public getIcon(), reads the Bitmap
 * from a field iconBitmap declared on the runtime class, and writes it through a public
 * setIconBitMaP(Bitmap). Cache paths join ProjectInfo.CACHE_PATH, the field name and the MD5 of
 * the URL, and each lookup failure is caught rather than thrown.
 */
package com.calrator.wader.struct.bean;

import android.graphics.Bitmap;
import android.util.Log;

import com.calrator.util.MD5Util;
import com.calrator.wader.struct.ProjectInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseBean {
	/**
	 * 
	 * 是否有图片
	 * 
	 * @return
	 */
	public abstract boolean hasPic();

	/**
	 * Builds CACHE_PATH/field/md5(url).jpgh, so field "icon" gives
	 * "/sdcard/DorraRexLunJian/icon/<md5>.jpgh".
	 */
	public String getPicCachePath(String picFieldName) {
		StringBuilder picCachePath = new StringBuilder();
		String url = getPicUrlByName(picFieldName);
		Log.e("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", "URL: " + url);
		picCachePath.append(ProjectInfo.CACHE_PATH).append("/")
				.append(picFieldName).append("/")
				.append(MD5Util.parseToMD5(url)).append(".jpgh");
		return picCachePath.toString();
	}

	/**
	 * 给定一个url地址，返回它在本地缓存中的地址
	 * 
	 * @param url
	 * 
	 * @return
	 */
	public String getPicCachePath(String picFieldName, String url) {
		// Builds the same path as the one-argument overload, but from a URL passed in instead of
		// one read through the bean's getter.
		StringBuilder picCachePath = new StringBuilder();
		picCachePath.append(ProjectInfo.CACHE_PATH).append("/")
				.append(picFieldName).append("/")
				.append(MD5Util.parseToMD5(url)).append(".jpgh");
		return picCachePath.toString();
	}

	/**
	 * 通过名字getXXX(),返回图片的url
	 * 
	 * @param picFieldName
	 *            图片属性名字
	 * @return
	 */
	public String getPicUrlByName(String picFieldName) {
		String picPath = null;
		try {
			// getMethod sees only public methods; an empty name, a missing getter or a non-String
			// result is caught and printed, and the method returns null.
			Method m = this.getClass().getMethod(
					"get"
							+ Character.toUpperCase(picFieldName.charAt(0))
							+ picFieldName.substring(1,
									picFieldName.length()));
			picPath = (String) m.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picPath;
	}

	/**
	 * 通过图片参数名称获取里面的 bitmap
	 * 
	 * @param picParamName
	 * @return
	 */
	public Bitmap getPicBitmapByPicParamName(String picParamName) {
		try {
			// getDeclaredField ignores superclass fields, and without setAccessible a private
			// field makes get throw; both cases return null without logging.
			Field field = this.getClass().getDeclaredField(
					picParamName + "Bitmap");
			Bitmap bitmap = (Bitmap) field.get(this);
			return bitmap;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 通过图片参数名称设置里面的bitmap
	 * 
	 * @param picParamName
	 * @param bitmap
	 */
	public void setPicBitmapByPicParamName(String picParamName, Bitmap bitmap) {
		try {
			// Errors raised inside the setter arrive as InvocationTargetException and are only
			// printed, so the caller cannot tell whether the bitmap was stored.
			Method setBitMapMethod = this.getClass().getMethod(
					"set"
							+ Character.toUpperCase(picParamName.charAt(0))
							+ picParamName.substring(1, picParamName.length())
							+ "BitMaP", Bitmap.class);
			setBitMapMethod.invoke(this, bitmap);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过名字getXXX(),返回参数的值
	 * 
	 * @param paramName
	 *            参数名字
	 * @return
	 */
	public Object getFieldByName(String paramName) {
		Object o = null;
		try {
			// Unlike getPicUrlByName the result is not cast, and invoke returns primitive values
			// boxed.
			Method m = this.getClass().getMethod(
					"get"
							+ Character.toUpperCase(paramName.charAt(0))
							+ paramName.substring(1, paramName.length()));
			o = m.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
}
