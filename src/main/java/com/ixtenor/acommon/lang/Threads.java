/*
 * Static helpers for picking a thread: UI work goes through one lazily made Handler on the main
 * looper, and background work goes to the shared ThreadPool.
 */
package com.ixtenor.acommon.lang;

import android.os.Handler;
import android.os.Looper;

public class Threads {

    private static Handler sUiHandler;

    /**
     * Synchronized so that concurrent first callers create only one Handler.
     */
    private static synchronized Handler getUiHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    /**
     * Runs at once on the UI thread, else posts to it.
     */
    public static void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postUi(runnable);
        }
    }

    public static void postUi(Runnable runnable) {
        getUiHandler().post(runnable);
    }

    public static void postBackground(Runnable runnable) {
        ThreadPool.getInstance().post(runnable);
    }

    public static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Catching the exception clears the interrupt flag, so it is set again for callers
            // further up the stack to see.
            Thread.currentThread().interrupt();
        }
    }

}
