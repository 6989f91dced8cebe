/*
 * Holds pending tasks and grows a pool of TaskThread workers on demand, up to maxCount. addTask
 * queues a task, arms its timeout and either starts a thread or wakes a waiting one. Threads call
 * obtainTask in a loop and report idle changes and their own exit back here. The tasks list
 * doubles as the monitor that threads wait on, while syncObject guards the thread and idle
 * counters.
 */
package com.calrator.wader.struct.threadpool;

import android.util.Log;

import com.calrator.wader.struct.diyclasses.List;

import java.util.Timer;

public class TaskQueue {

    private final String TAG = "TaskQueue";
    
    private List tasks = null;
    private List threads = null;
    private int threadCount = 0 ;
    private int idleCount = 0 ;
    private int maxCount = 10 ;
    private int maxIdleTime = 1000 * 10 ;
    private Object syncObject = null;
    /**
     * A static daemon timer: one background thread fires the timeouts of every queue and does not
     * keep the process alive.
     */
    private static final Timer timer = new Timer(true);

    /*------------------------------------------------------------------------------------------*/
    //                    Constructors
    public TaskQueue(int maxCount) {
        tasks = new List();
        threads = new List();
        syncObject = new Object();
        this.maxCount = maxCount;
    }
    
    public void addTask(TaskObject taskObject) {
        Log.d(TAG, "addTask");
        boolean addThread = false;
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // waiting before it is queued, so a thread that takes it at once marks it running after this
        taskObject.setTaskState(TaskObject.TASK_STATE_WAITING);
        synchronized (tasks) {
            switch (taskObject.getTaskPriority()) {
                case TaskObject.TASK_PRIORITY_HIGH:
                    // Any priority other than these two leaves the task out of the queue, though
                    // its timeout is still armed.
                    tasks.insertAtFront(taskObject);
                    break;
                case TaskObject.TASK_PRIORITY_LOW:
                    tasks.addElement(taskObject);
                    break;
            }
        }
        timer.schedule(new TimeoutTask(this, taskObject), taskObject.getMaxWaitTime());
        synchronized (syncObject) {
            // The count is raised under the lock before the thread starts, so concurrent adds
            // cannot pass maxCount. With maxCount 10 and 10 threads busy, no thread is made and
            // the task waits for one to free up.
            if (idleCount < 1 && threadCount < maxCount)
            {
                addThread = true;
                ++threadCount;
            }
        }
        if (addThread)
        {
            TaskThread taskThread = new TaskThread(this);
            synchronized (threads) {
                threads.addElement(taskThread);
            }
            taskThread.start();
        }
        else
        {
            synchronized (tasks) {
                // notify wakes one thread blocked in obtainTask. If none is waiting, the task
                // stays queued until a thread next asks.
                tasks.notify();    
            }
        }
    }
    
    public void terminateAllThread() {
        TaskThread taskThread = null;
        synchronized (threads) {
            taskThread = (TaskThread) threads.firstElement();
            while (taskThread != null)
            {
                taskThread.setShouldTerminate(true);
                taskThread.interrupt();
                taskThread = (TaskThread) threads.getNext();
            }
        }
        synchronized (tasks) {
            TaskObject taskObject = (TaskObject) tasks.firstElement();
            while (taskObject != null)
            {
                // Queued tasks are told to cancel but are not removed from the list here.
                taskObject.cancelTask();
                taskObject = (TaskObject) tasks.getNext();
            }
        }
    }
    /*------------------------------------------------------------------------------------------*/
    
    public void setMaxIdleTime(int maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }
    
    protected void increaseIdleCount() {
        synchronized (syncObject) {
            ++idleCount;
        }
    }
    
    protected void decreaseIdleCount() {
        synchronized (syncObject) {
            --idleCount;
        }
    }
    
    protected TaskObject obtainTask(TaskThread taskThread) throws InterruptedException {
        Log.d(TAG, "obtainTask");
        TaskObject taskObject = null;
        synchronized (tasks) {
            // An empty queue waits up to maxIdleTime (10 000 ms by default) or until addTask
            // notifies. The second check covers waits that time out or wake to nothing, in which
            // case null is returned.
            if (tasks.isEmpty()) {
                Log.d(TAG, "taskqueue is null,wait " + maxIdleTime/1000 + "seconds");
                tasks.wait(maxIdleTime);
            }
            if (!tasks.isEmpty()) {
                taskObject = (TaskObject) tasks.delFromFront();
            }
        }
        if (taskObject != null) {
            Log.d(TAG, "getted a task from taskQueue.");
            taskObject.setTaskThread(taskThread);
            // Marked running outside the lock, so a timeout firing in between still sees waiting;
            // its removeTask then fails and the task runs.
            taskObject.setTaskState(TaskObject.TASK_STATE_RUNNING);
        }
        return taskObject;
    }
    
    protected boolean removeTask(TaskObject taskObject) {
        boolean result = false;
        if (taskObject == null)
        {
            result = false;
        }
        else
        {
            synchronized (tasks) {
                // Returns true only if the task was still queued; the cancel state is set either
                // way.
                if (!tasks.isEmpty())
                    result = tasks.removeElement(taskObject);
            }
            taskObject.setTaskState(TaskObject.TASK_STATE_CANCEL);
        }
        return result;
    }
    
    protected boolean terminateTaskRunning (TaskThread taskThread, TaskObject taskObject) {
        boolean result = false;
        if (taskThread == null) {
            result = false;
        }
        else {
            if (taskObject != null)
                taskObject.setTaskState(TaskObject.TASK_STATE_CANCELRUNNING);
            taskThread.setShouldTerminate(false);
            taskThread.interrupt();
            result = true;
        }
        return result;
    }
    
    protected void deleteThread(TaskThread taskThread) 
    {
        synchronized (syncObject)
        {
            --threadCount;
        }
        synchronized (threads) {
            threads.removeElement(taskThread);
        }
    }
    
    public  int getThreadCount() {
        return threadCount;
    }
    
    public int getIdleCount() {
        return idleCount;
    }
    
    public boolean shouldKillIdleThread() {
        // Integer division: with maxCount 10 the limit is 3, so an idle thread exits while 3 or
        // more threads, itself included, count as idle. Below 3 the limit is 0 and idle threads
        // always exit.
        return (idleCount >= (maxCount / 3));
    }
    
}
