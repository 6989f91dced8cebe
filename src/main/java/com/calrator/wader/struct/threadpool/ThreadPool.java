/*
 * Keeps one lazily created shared holder of a TaskQueue built with MAX_THREAD_COUNT. close ends
 * that queue's threads and puts a new queue in its place, so the pool stays usable afterwards.
 */
package com.calrator.wader.struct.threadpool;

/**
 * 线程池：所有请求共用的任务队列
 */
public class ThreadPool {

    private static final int MAX_THREAD_COUNT = 10;
    private static ThreadPool instance;

    private TaskQueue taskQueue = new TaskQueue(MAX_THREAD_COUNT);

    private ThreadPool() {
    }

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    /**
     * Synchronized with close, so a caller gets either the old queue or the new one. A reference
     * fetched before close still points at the terminated queue.
     */
    public synchronized TaskQueue getTaskQueue() {
        return taskQueue;
    }

    /**
     * 停止等待中和执行中的任务；之后的任务交给新的队列，线程池仍可使用
     */
    public synchronized void close() {
        taskQueue.terminateAllThread();
        taskQueue = new TaskQueue(MAX_THREAD_COUNT);
    }
}
