/*
 * Shows a Toast on the given context, with either a literal message or text loaded from a string
 * resource, for a long or short duration; each call builds and shows a new Toast.
 */
package com.calrator.wader.struct.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToastLong(Context context, int stringId) {
		Toast.makeText(context, context.getResources().getText(stringId), Toast.LENGTH_LONG).show();
	}

	public static void showToastShort(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastShort(Context context, int stringId){
		Toast.makeText(context, context.getResources().getText(stringId), Toast.LENGTH_SHORT).show();
	}
}
