/*
 * Worker loop of the pool: takes tasks from its TaskQueue until the queue stays empty, too many
 * threads sit idle, or it is told to stop. The idle count is raised while the thread is between
 * tasks and lowered while a task runs. That count drives both thread creation in addTask and
 * shrinking.
 */
package com.calrator.wader.struct.threadpool;

import android.util.Log;

public class TaskThread extends Thread {
    
    private final String TAG = "TaskThread";
    
    private TaskQueue taskQueue = null;
    private boolean shouldTerminate = false;
    
    public TaskThread(TaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }
    
    @Override
    public void run() {
        Log.d(TAG, "run");
        TaskObject taskObject;
        taskQueue.increaseIdleCount();
        do {
            try {
                taskObject = taskQueue.obtainTask(this);
            } 
            catch (InterruptedException ex) 
            {
                Log.d(TAG, "Exception occur while obtainTask ：" + ex.toString());
                // An interrupt while waiting for a task always ends the thread.
                break;
            }
            if (taskObject != null)
            {
                try
                {
                    taskQueue.decreaseIdleCount();
                    taskObject.runTask();
                    taskObject.setTaskState(TaskObject.TASK_STATE_FINISHED);
                    taskQueue.increaseIdleCount();
                    // A runTask that throws InterruptedException, as after a running timeout,
                    // skips this report; TimeoutTask sends its own.
                    taskObject.taskResponse(TaskObject.TASK_RESPONSE_SUCCESS);
                } catch (InterruptedException ex) {
                    Log.d(TAG, "While task running , user terminate the task ：" + ex.toString());
                    taskQueue.increaseIdleCount();
                    // After an interrupted task the thread keeps going unless it is flagged to
                    // stop or idle threads already reach the limit.
                    if (isShouldTerminate() || taskQueue.shouldKillIdleThread()) {
                        break;
                    }
                } catch (RuntimeException ex) {
                    // a failed task ends as finished, and its thread goes back to the pool
                    Log.d(TAG, "task failed ：" + ex.toString());
                    // A failed task gets no taskResponse call.
                    taskObject.setTaskState(TaskObject.TASK_STATE_FINISHED);
                    taskQueue.increaseIdleCount();
                }
            }
            else
            {
                if (isShouldTerminate() || taskQueue.shouldKillIdleThread()) {
                    break;
                }
            }
        }
        while (true);
        // Drops the idle count the loop left raised, then leaves the queue's thread list and
        // count.
        taskQueue.decreaseIdleCount();
        taskQueue.deleteThread(this);
        Log.d(TAG, "Thread is terminate !");
    }
    
    public void setShouldTerminate(boolean shouldTerminate) {
        synchronized (this) {
            this.shouldTerminate = shouldTerminate;
        }
    }
    
    public synchronized boolean isShouldTerminate() {
        return shouldTerminate;
    }
}
