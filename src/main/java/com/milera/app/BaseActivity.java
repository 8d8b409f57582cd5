package com.milera.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.IOUtil;

import java.io.Closeable;
import java.util.WeakHashMap;

public class BaseActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName() + "@" + hashCode();

    /**
     * Weak keys, as in BaseFragment: a closeable no longer referenced elsewhere can be collected
     * unclosed. The Integer value is never read.
     */
    private WeakHashMap<Closeable, Integer> mAutoCloseRefs = new WeakHashMap<>();

    private boolean mPaused;
    private boolean mAppCompatResumed;

    protected <T extends Closeable> T addAutoCloseRef(T closeable) {
        mAutoCloseRefs.put(closeable, 0);
        return closeable;
    }

    /**
     * Not finishing and not destroyed.
     */
    public boolean isAvailable() {
        return AvailableUtil.isAvailable(this);
    }

    /**
     * True between onPause and the next onResume.
     */
    public boolean isPaused() {
        return mPaused;
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isAppCompatResumed() {
        return mAppCompatResumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonLog.d(TAG + " onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        mAppCompatResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        mAppCompatResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonLog.d(TAG + " onDestroy");
        for (Closeable closeable : mAutoCloseRefs.keySet()) {
            IOUtil.closeQuietly(closeable);
        }
        mAutoCloseRefs.clear();
    }

}
