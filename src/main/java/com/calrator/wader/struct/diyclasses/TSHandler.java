/*
 * Android Handler base that calls prepareHandle for every message and then dispatches on
 * message.what. Network errors and running-task timeouts show a toast, waiting timeouts and JSON
 * parse errors are only logged, a parse success passes message.obj to handleJsonData, and any
 * other code goes to handleOther. Subclasses supply those three hooks, and the context is used
 * only to show the toasts.
 */
package com.calrator.wader.struct.diyclasses;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dorrarex.R;
import com.calrator.wader.struct.threadpool.TaskObject;

public abstract class TSHandler extends Handler {
	private final String TAG = "TSHandler";
	private Context context;

	public TSHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message message) {
		// Runs before the switch, so it also runs for codes that end in handleOther.
		this.prepareHandle();

		switch (message.what) {
		case FusionCode.NETWORK_ERROR:// 网络断开
			Log.d(TAG, "task fail because of net error.");
			Toast.makeText(this.context, R.string.net_error,
					100).show();
			break;

		case TaskObject.TASK_RESPONSE_TIMEOUT_RUNNING:// 任务运行超时
			Log.d(TAG, "task was cancelled when running.");
			Toast.makeText(this.context, R.string.task_run_timeout,
					100).show();

			break;
		case TaskObject.TASK_RESPONSE_TIMEOUT_ONRUN:// 任务等待超时
			Log.d(TAG, "task was cancelled when waitting.");

			break;
		case FusionCode.JSON_PARSE_ERROR:// json解析错误
			Log.d(TAG, "json parse error.");
			break;
		case FusionCode.JSON_PARSE_SUCCESS:// json解析成功
			Log.d(TAG, "task success, start hanlde json data");
			handleJsonData(message.obj);
			break;
		default:
			this.handleOther(message);
			break;
		}
	}

	public abstract void prepareHandle();

	public abstract void handleJsonData(Object obj);

	public abstract void handleOther(Message message);
}
