/*
 * Wraps one indeterminate, cancelable ProgressDialog for the given Context, which callers open and
 * close through showProgress and closeProgress.
 */
package com.calrator.wader.struct.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 自动适配当前context的进度显示类
 * 
 */
public class DialogUtil {
	
	private ProgressDialog pd;

	public DialogUtil(Context parent, int title, int res) {
		pd = new ProgressDialog(parent);
		// -100 means no title or no message; any other value is used as a string resource id.
		if (title != -100) {
			pd.setTitle(title);
		}
		if (res != -100) {
			pd.setMessage(parent.getResources().getText(res));
		}
		pd.setCancelable(true);
		pd.setIndeterminate(true);
	}

	public void setMessage(String message) {
		if(pd != null)
			pd.setMessage(message);
	}

	public void setTitle(String title) {
		if(pd != null)
			pd.setTitle(title);
	}

	public void showProgress() {
		if (pd != null && !pd.isShowing()) {
			// The isShowing checks make repeated show or close calls do nothing, and
			// RuntimeExceptions from the dialog are swallowed.
			try {
				pd.show();
			} catch (RuntimeException e) {
				// 显示失败时忽略
			}
		}
	}

	public void closeProgress() {
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (RuntimeException e) {
			}
		}
	}
}
