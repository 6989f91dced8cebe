/*
 * Builds a PicMappingTask from the stored handler and listener plus the given source object, and
 * adds it to the task queue from ThreadPool.getInstance(); the result arrives later through the
 * handler, not as a return value.
 */
package com.calrator.wader.struct.threadpool.request;

import android.os.Handler;

import com.calrator.wader.struct.threadpool.TaskQueue;
import com.calrator.wader.struct.threadpool.ThreadPool;
import com.calrator.wader.struct.threadpool.task.PicMappingTask;

/**
 * <p>
 * Description: 图片映射请求实体对象--用来请求图片映射
 * </p>
 * @ClassName: PicMappingRequest
 */
public class PicMappingRequest {
    private Handler handler;
    private Handler listener;
    
    /**
     * 发起一个图片映射的请求
     * @param sourceObj
     * @return void
     */
    public void mappingPic(Object sourceObj) {
        // Each call makes a new task holding the handler and listener set at that moment, so
        // changing them later leaves queued tasks untouched.
        PicMappingTask task = new PicMappingTask();
        task.setHandler(handler);
        task.setPicListener(listener);
        task.setSourceObj(sourceObj);
        TaskQueue queue = ThreadPool.getInstance().getTaskQueue();
        queue.addTask(task);
    }
    
    public Handler getHandler() {
        return handler;
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    /**
     * 设置传给图片映射任务的监听handler
     * @param handler
     * @return void
     */
    public void setListener(Handler listener) {
        this.listener = listener;
    }
    
}
