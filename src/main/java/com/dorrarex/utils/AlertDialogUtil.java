/*
 * Builds a confirm/cancel AlertDialog once, in the constructor. The confirm button opens
 * AskActivity when pos is 1 or VoteActivity when pos is 2, using the stored context; any other pos
 * does nothing. The cancel button cancels the dialog. showProgress and closeProgress show or
 * dismiss it only when it is not already in that state, and print any exception instead of
 * throwing it.
 */
package com.dorrarex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorrarex.ui.ask.AskActivity;
import com.dorrarex.ui.vote.VoteActivity;

/**
 * 
 * 带确定、取消按钮的提示对话框
 * 
 * 
 */
public class AlertDialogUtil {
	private Context context = null;
	private AlertDialog.Builder builder = null;
	private AlertDialog alertDialog = null;

	public AlertDialogUtil(Context ctx, String message, String title, int pos) {
		context = ctx;
		builder = new AlertDialog.Builder(ctx);
		builder.setMessage(message);
		builder.setTitle(title);
		// Listeners must be on the builder before create(). Calling setBtnListener again later
		// changes only the builder, not the dialog already made.
		setBtnListener(pos);
		alertDialog = builder.create();
	}

	public void setBtnListener(final int pos) {
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				// For example, pos 3 leaves intent null, so the confirm button simply closes the
				// dialog.
				switch (pos) {
					case 1:
						intent = new Intent(context, AskActivity.class);
						break;
					case 2:
						intent = new Intent(context, VoteActivity.class);
						break;
				}
				if (intent != null)
					context.startActivity(intent);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
	}

	public void showProgress() {
		if (alertDialog != null && !alertDialog.isShowing()) {
			try {
				alertDialog.show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void closeProgress() {
		if (alertDialog != null && alertDialog.isShowing()) {
			try {
				alertDialog.dismiss();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
