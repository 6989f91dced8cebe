/*
 * Downloads a file from a URL to a fixed external-storage path on a background thread. A
 * non-cancelable progress dialog opens as soon as the task is constructed, with its maximum set to
 * the expected length. Progress is published as a running byte total. When the task finishes, the
 * dialog is dismissed and the handler receives what 1 on success or 2 on failure.
 */
package com.dorrarex.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.dorrarex.ui.diyview.WaderDownloadProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 终端下载
 */

public class TerminalDownLoadTask extends AsyncTask<Void, Integer, Boolean> {
	private String apkUrl;
	/**
	 * Becomes true only after the whole stream is written and both streams are closed without an
	 * exception.
	 */
	private boolean flag = false;
	private Handler handler;
	private WaderDownloadProgressDialog progressDialog;

	public TerminalDownLoadTask(int length, Context context, Handler handler, String apkUrl) {
		this.handler = handler;
		this.apkUrl = apkUrl;
		progressDialog = new WaderDownloadProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("文件下载");
		progressDialog.show();
		progressDialog.setDMax(length);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return downLoad();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The value is the cumulative byte count, matching the length given to setDMax.
		progressDialog.setDProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		if (result) {
			handler.sendMessage(handler.obtainMessage(1));
		} else {
			handler.sendMessage(handler.obtainMessage(2));
		}
	}

	private Boolean downLoad() {
		try {

			System.out.println("@@@@@@@@@@@@@@APKUrl: " + apkUrl);
			URL url = new URL(apkUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			File file = new File("/sdcard/DorraRexLunJian.apk");
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int ch = 0;
			int count = 0;
			// The total grows by each chunk's actual size; for example, reads of 1024, 1024 and
			// 500 bytes publish 1024, 2048 and 2548.
			while ((ch = is.read(buffer)) != -1) {
				fos.write(buffer, 0, ch);
				count += ch;
				publishProgress(count);
			}
			is.close();
			fos.close();
			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception leaves flag false, which onPostExecute turns into message 2.
		return flag;
	}

}
