package com.ixtenor.acommon.lang;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the calling thread in the order they were enqueued, at most maxConcurrent at a
 * time; with 1 each task starts only after the previous one has finished.
 */
public class TaskQueue {

    private final ThreadPoolExecutor mExecutor;

    public TaskQueue(int maxConcurrent) {
        mExecutor = new ThreadPoolExecutor(maxConcurrent, maxConcurrent, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), ThreadPool.newThreadFactory("acommon-queue"));
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void enqueue(Runnable runnable) {
        mExecutor.execute(runnable);
    }

}
