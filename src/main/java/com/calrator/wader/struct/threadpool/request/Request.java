/*
 * Holds the settings of one HTTP call (URL, handler, method, parameters and target bean class),
 * and sendRequest turns them into a ConnectionTask added to the ThreadPool task queue. Results
 * arrive as messages on the handler. Setters must run before sendRequest to take effect.
 */
package com.calrator.wader.struct.threadpool.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.TaskQueue;
import com.calrator.wader.struct.threadpool.ThreadPool;
import com.calrator.wader.struct.threadpool.task.ConnectionTask;

/**
 * <p>
 * Description: 请求实体对象--用来发起请求
 * </p>
 * @ClassName: Request
 */
public class Request {
    private final String TAG = "Request";
    private String requestUrl;
    /**
     * Defaults to GET; ConnectionTask builds a request only for its GET, POST and DELETE
     * constants.
     */
    private String requestType = ConnectionTask.HTTP_METHOD_GET;
    private RequestParams params;
    private Handler handler;
    private Class<?> bean;
    private String responseDataType;
    
    /**
     * 请求实体对象的构造函数
     * @param requestUrl
     * @param handler
     */
    public Request(String requestUrl, Handler handler) {
        this.requestUrl = requestUrl;
        this.handler = handler;
    }
    
    /**
     * 发起请求
     * @param context
     * @return void
     */
    public void sendRequest(Context context) {
        Log.d(TAG, "send request");
        // The params object itself is handed over, and ConnectionTask adds the auth parameters to
        // it, so the RequestParams held here gains those entries once the task runs.
        ConnectionTask task = new ConnectionTask(context, requestUrl, params, requestType);
        task.setBean(bean);
        task.setHandler(handler);
        TaskQueue queue = ThreadPool.getInstance().getTaskQueue();
        queue.addTask(task);
    }
    
    public String getRequestType() {
        return requestType;
    }
    
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }
    
    public Class<?> getBean() {
        return bean;
    }
    
    public void setBean(Class<?> bean) {
        this.bean = bean;
    }
    
    public RequestParams getParams() {
        return params;
    }
    
    public void setParams(RequestParams params) {
        this.params = params;
    }
    
    public String getResponseDataType() {
        return responseDataType;
    }
    
    public void setResponseDataType(String responseDataType) {
        this.responseDataType = responseDataType;
    }
}
