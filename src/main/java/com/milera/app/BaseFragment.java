/*
 * Fragment base that logs lifecycle steps under a per-instance tag. When its view is destroyed, it
 * quietly closes every Closeable registered through addAutoCloseRef, which returns its argument so
 * it can be used inline.
 */
package com.milera.app;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixtenor.acommon.app.CommonFragment;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.IOUtil;

import java.io.Closeable;
import java.util.WeakHashMap;

public class BaseFragment extends CommonFragment {

    private final String TAG = getClass().getSimpleName() + "@" + hashCode();

    /**
     * Weak keys let an object collected elsewhere drop out without being closed here; only the
     * keys matter.
     */
    private WeakHashMap<Closeable, Integer> mAutoCloseRefs = new WeakHashMap<>();

    protected <T extends Closeable> T addAutoCloseRef(T closeable) {
        mAutoCloseRefs.put(closeable, 0);
        return closeable;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonLog.d(TAG + " onCreate");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CommonLog.d(TAG + " onDestroyView");
        for (Closeable closeable : mAutoCloseRefs.keySet()) {
            IOUtil.closeQuietly(closeable);
        }
        // Clearing the map after closing means a later onDestroyView won't close these objects
        // again.
        mAutoCloseRefs.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonLog.d(TAG + " onDestroy");
    }

}
