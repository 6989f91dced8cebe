/*
 * Wraps an indeterminate, cancelable ProgressDialog. The constructor takes the title and message
 * as resource ids. showProgress and closeProgress act only when the dialog is not already in that
 * state, and ignore any RuntimeException.
 */
package com.dorrarex.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

	private ProgressDialog pd;

	public DialogUtil(Context ctx, int title, int res) {
		pd = new ProgressDialog(ctx);
		// Passing -100 for either id leaves that part unset, so a dialog can have only a title or
		// only a message.
		if (title != -100) {
			pd.setTitle(title);
		}
		if (res != -100) {
			// getText is used rather than getString, so any styling in the string resource is
			// kept.
			pd.setMessage(ctx.getResources().getText(res));
		}
		pd.setCancelable(true);
		pd.setIndeterminate(true);
	}

	public void setMessage(String message) {
		if (pd != null) {
			pd.setMessage(message);
		}
	}

	public void setTitle(String title) {
		if (pd != null) {
			pd.setTitle(title);
		}
	}

	public void showProgress() {
		if (pd != null && !pd.isShowing()) {
			try {
				pd.show();
			}
			catch (RuntimeException e) {
				// 忽略显示对话框时的异常
			}
		}
	}

	public void closeProgress() {
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			}
			catch (RuntimeException e) {
				// 忽略关闭对话框时的异常
			}
		}
	}
}
