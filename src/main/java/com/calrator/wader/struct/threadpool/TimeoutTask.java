/*
 * Fires once per task, after its maxWaitTime, on the queue's shared timer, and ends a task that
 * has not finished. A queued task is pulled from the queue; a running one has its thread
 * interrupted. The task hears which case applied through taskResponse, while finished or cancelled
 * tasks are left alone.
 */
package com.calrator.wader.struct.threadpool;

import android.util.Log;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask {

    private final String TAG = "TimeoutTask";
    
    private TaskQueue taskQueue = null;
    private TaskObject taskObject = null;
    
    protected TimeoutTask(TaskQueue taskQueue, TaskObject taskObject) {
        this.taskQueue = taskQueue;
        this.taskObject = taskObject;
    }
    
    @Override
    public void run() {
        Log.d(TAG, "run");
        if (taskObject == null || taskQueue == null)
        {
            Log.d(TAG, "taskObject or taskQueue is null");
            return;
        }
        switch (taskObject.getTaskState()) {
            case TaskObject.TASK_STATE_WAITING:
                Log.d(TAG, "taskObject will be remove form the taskQueue when waitting.");
                // a thread may have taken it meanwhile: then it runs and no timeout is reported
                if (taskQueue.removeTask(taskObject))
                    taskObject.taskResponse(TaskObject.TASK_RESPONSE_TIMEOUT_ONRUN);
                break;
            case TaskObject.TASK_STATE_RUNNING:
                Log.d(TAG, "taskObject will be remove form the taskQueue when running.");
                taskQueue.terminateTaskRunning(taskObject.getTaskThread(), taskObject);
                // Reported even if terminateTaskRunning gets no thread or runTask ignores the
                // interrupt.
                taskObject.taskResponse(TaskObject.TASK_RESPONSE_TIMEOUT_RUNNING);
                break;
        }
    }

}
