package com.ixtenor.acommon.ext.mvp;

import android.support.annotation.Nullable;

import com.ixtenor.acommon.lang.Available;
import com.ixtenor.acommon.lang.ThreadPool;
import com.ixtenor.acommon.lang.Threads;
import com.ixtenor.acommon.util.AvailableUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * onInitBackground runs once on a background thread, started by the first runAfterInit (so only
 * after the subclass is fully constructed). Work given to runAfterInit before it has finished
 * waits and then runs in order: on the UI thread when asked, else on the init thread. Later work
 * runs at once (on the UI thread when asked).
 */
public abstract class CommonPresenter<V extends CommonView> implements Available, Closeable {

    private final V mView;

    private final Object mInitLock = new Object();
    private boolean mInitStarted;
    private boolean mInitDone;
    private final List<Object[]> mPending = new ArrayList<>();

    private volatile boolean mClosed;

    public CommonPresenter(V view) {
        mView = view;
    }

    /**
     * @return null once this presenter is closed or the view is no longer available
     */
    @Nullable
    public V getView() {
        return isAvailable() ? mView : null;
    }

    @Override
    public boolean isAvailable() {
        return !mClosed && AvailableUtil.isAvailable(mView);
    }

    /**
     * Background thread. Subclasses call super.
     */
    protected void onInitBackground() {
    }

    public void runAfterInit(boolean runOnUi, Runnable runnable) {
        synchronized (mInitLock) {
            if (!mInitDone) {
                mPending.add(new Object[]{runOnUi, runnable});
                if (!mInitStarted) {
                    mInitStarted = true;
                    ThreadPool.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            init();
                        }
                    });
                }
                return;
            }
        }
        dispatch(runOnUi, runnable);
    }

    private void init() {
        try {
            onInitBackground();
        } finally {
            while (true) {
                Object[] pending;
                synchronized (mInitLock) {
                    if (mPending.isEmpty()) {
                        mInitDone = true;
                        break;
                    }
                    pending = mPending.remove(0);
                }
                dispatch((Boolean) pending[0], (Runnable) pending[1]);
            }
        }
    }

    private void dispatch(boolean runOnUi, Runnable runnable) {
        if (runOnUi) {
            Threads.runOnUi(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public void close() throws IOException {
        mClosed = true;
    }

}
