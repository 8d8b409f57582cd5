/*
 * Adds to the support Fragment a paused flag, kept by onResume and onPause, and an availability
 * check that is handed to AvailableUtil.
 */
package com.ixtenor.acommon.app;

import android.support.v4.app.Fragment;

import com.ixtenor.acommon.util.AvailableUtil;

public class CommonFragment extends Fragment {

    /**
     * Starts as false, so a fragment that has not resumed yet reports that it is not paused.
     */
    private boolean mPaused;

    /**
     * True between onPause and the next onResume.
     */
    public boolean isPaused() {
        return mPaused;
    }

    public boolean isAvailable() {
        return AvailableUtil.isAvailable(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

}
