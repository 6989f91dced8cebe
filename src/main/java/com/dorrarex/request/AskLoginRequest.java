/*
 * Keeps the HTTP method, the reply handler and the credentials given at construction. sendRequest
 * packs them into an AskLoginTask and queues it on the shared ThreadPool, so the result reaches
 * the handler later from that task rather than from this call.
 */
package com.dorrarex.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorrarex.task.AskLoginTask;
import com.calrator.wader.struct.threadpool.TaskQueue;
import com.calrator.wader.struct.threadpool.ThreadPool;

/**
 * 提问登陆请求
 */
public class AskLoginRequest {
	private final String TAG = "AskLoginRequest";

	private String requestType;
	private Handler handler;

	private String username;
	private String password;

	public AskLoginRequest(String requestType, Handler handler, String username, String password) {
		this.requestType = requestType;
		this.handler = handler;

		this.username = username;
		this.password = password;
	}

	public void sendRequest(Context context) {
		Log.d(TAG, "send request");
		// The task is built here, so its timestamp and signature date from this call rather than
		// from construction of the request.
		AskLoginTask askLoginTask = new AskLoginTask(requestType, username, password, handler, context);

		TaskQueue queue = ThreadPool.getInstance().getTaskQueue();
		queue.addTask(askLoginTask);
	}
}
