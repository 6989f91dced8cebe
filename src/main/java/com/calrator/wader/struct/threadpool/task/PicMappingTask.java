/*
 * Runs one picture mapping by passing itself, the source object and the listener handler to its
 * own PicTransmissionDispatcher, then posts whatever dispatches returns to the handler. The
 * setters fill the fields before the task is queued.
 */
package com.calrator.wader.struct.threadpool.task;

import android.os.Handler;

import com.calrator.wader.struct.threadpool.TaskObject;
import com.calrator.wader.struct.utils.PicTransmissionDispatcher;

/**
 * <p>
 * Description: 图片映射任务：交由PicTransmissionDispatcher处理源对象，并通过handler回调结果
 * </p>
 * @ClassName: PicMappingTask
 */
public class PicMappingTask extends TaskObject {
    
    private Object sourceObj; // 图片映射的源对象
    private Handler handler; // 回调的handler
    private Handler picListener; // 传给PicTransmissionDispatcher的监听handler
    /**
     * Each task owns a new dispatcher instance, so tasks share no dispatcher state.
     */
    private PicTransmissionDispatcher ptd = new PicTransmissionDispatcher();

    @Override
    public void runTask() throws InterruptedException {
        Object result = ptd.dispatches(this, sourceObj, picListener);
        // The result goes out as the message object with what value 0; a null handler throws
        // NullPointerException here.
        handler.sendMessage(handler.obtainMessage(0, result));

    }

    @Override
    public void cancelTask() {

    }

    @Override
    public void taskResponse(int resultCode) {
        handler.sendEmptyMessage(resultCode);
    }
    
    public Object getSourceObj() {
        return sourceObj;
    }
    
    public void setSourceObj(Object sourceObj) {
        this.sourceObj = sourceObj;
    }
    
    public Handler getHandler() {
        return handler;
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    /**
     * Description: 传给PicTransmissionDispatcher的监听handler
     * @return picListener
     */
    public Handler getPicListener() {
        return picListener;
    }
    
    /**
     * Description: 传给PicTransmissionDispatcher的监听handler
     * @param picListener
     */
    public void setPicListener(Handler picListener) {
        this.picListener = picListener;
    }
    
}
