/*
 * Shows a determinate horizontal progress bar. setDMax and setDProgress only forward to setMax and
 * setProgress, so progress is drawn against whatever maximum was last set.
 */
package com.dorrarex.ui.diyview;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度对话框：水平进度条，最大值为文件大小，进度为已下载的字节数
 */
public class WaderDownloadProgressDialog extends ProgressDialog {

	public WaderDownloadProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setIndeterminate(false);
	}

	public void setDMax(int max) {
		setMax(max);
	}

	public void setDProgress(int progress) {
		setProgress(progress);
	}
}
