/*
 * Holds one process-wide cached executor, reached through getInstance, and the thread factory that
 * TaskQueue also uses. post hands work to that executor, which reuses an idle thread or makes a
 * new daemon thread.
 */
package com.ixtenor.acommon.lang;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background threads, created as needed and reused while idle.
 */
public class ThreadPool {

    /**
     * The holder class is initialized only on the first getInstance call, so the pool is created
     * lazily, and Java's class-initialization locking makes sure it is created once.
     */
    private static class InstanceHolder {
        private static final ThreadPool INSTANCE = new ThreadPool();
    }

    public static ThreadPool getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(newThreadFactory("acommon-pool"));

    private ThreadPool() {
    }

    public void post(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    static ThreadFactory newThreadFactory(final String name) {
        // Each factory has its own counter, so every name prefix numbers its threads from 1, e.g.
        // acommon-pool-1, acommon-pool-2.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                // Background work must not keep the process alive.
                thread.setDaemon(true);
                return thread;
            }
        };
    }

}
