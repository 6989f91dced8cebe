/*
 * Base for work run by the thread pool. Subclasses supply runTask, cancelTask and taskResponse.
 * The queue, its threads and the timeout timer move the task through the state codes below and
 * read its priority and wait limit. It also gives subclasses an HTTP client with fixed timeouts.
 */
package com.calrator.wader.struct.threadpool;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public abstract class TaskObject {
    
    /**
     * Set by TaskQueue and TaskThread: waiting when queued, running when taken, finished after
     * runTask, cancel when removed by a timeout, and cancel-running when interrupted by one.
     */
    public static final int TASK_STATE_INITIALIZE = 0;
    public static final int TASK_STATE_WAITING = 1;
    public static final int TASK_STATE_RUNNING = 2;
    public static final int TASK_STATE_FINISHED = 3;
    public static final int TASK_STATE_CANCEL = 4;          // 任务被取消
    public static final int TASK_STATE_CANCELRUNNING = 5;   // 任务执行中被取消
    
    /**
     * High puts a task at the front of the queue, low at its back.
     */
    public static final int TASK_PRIORITY_HIGH = 0;
    public static final int TASK_PRIORITY_LOW = 1;
    
    public static final int TASK_RESPONSE_SUCCESS = 0;
    public static final int TASK_RESPONSE_TIMEOUT_ONRUN = 1;
    public static final int TASK_RESPONSE_TIMEOUT_RUNNING = 2;
    
    private int taskState = TASK_STATE_INITIALIZE; 
    private int taskPriority = TASK_PRIORITY_LOW;  
    /**
     * In milliseconds: 50 s allowed to connect and 200 s of socket silence.
     */
    private final int SET_CONNECTION_TIMEOUT = 50000;
    private final int SET_SOCKET_TIMEOUT = 200000;
    private TaskThread taskThread = null;
    /**
     * Milliseconds, 60 000 by default. TaskQueue arms the timeout this long after addTask, and it
     * fires whether the task is still waiting or already running.
     */
    private int maxWaitTime = 1000 * 60;
    
    public TaskObject() {
    }
    
    protected TaskThread getTaskThread() {
        return taskThread;
    }
    
    protected void setTaskThread(TaskThread taskThread) {
        this.taskThread = taskThread;
    }
    
    public abstract void runTask() throws InterruptedException;
    public abstract void cancelTask();
    public abstract void taskResponse(int responseCase);
    
    public int getTaskState() {
        return taskState;
    }
    
    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }
    
    public int getTaskPriority() {
        return taskPriority;
    }
    
    public void setTaskPriority(int taskPriority) {
        this.taskPriority = taskPriority;
    }
    
    public int getMaxWaitTime() {
        return maxWaitTime;
    }
    
    public void setMaxWaitTime(int maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }
    
    protected HttpClient getHttpClient(Context context) {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, SET_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SET_SOCKET_TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParams);
        return client;
    }
    
}
