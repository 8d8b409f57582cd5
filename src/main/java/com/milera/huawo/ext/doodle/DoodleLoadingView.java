/*
 * Full-cover loading overlay for the doodle view, used through DoodleView.LoadingView. showLoading
 * makes the frame visible and shows the progress bar taken from its first child after inflation.
 * hideLoading sets the frame GONE and hides that bar, and isLoading just reads the visibility.
 * While visible it consumes every touch.
 */
package com.milera.huawo.ext.doodle;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixtenor.acommon.lang.CommonLog;

public class DoodleLoadingView extends FrameLayout implements DoodleView.LoadingView {

    private static final String TAG = "DoodleLoadingView";

    public DoodleLoadingView(Context context) {
        super(context);
        init();
    }

    public DoodleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DoodleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DoodleLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private ContentLoadingProgressBar mContentLoadingProgressBar;

    private void init() {
        // do nothing
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a ContentLoadingProgressBar, or this cast throws; with no
        // children the field stays null.
        mContentLoadingProgressBar = (ContentLoadingProgressBar) getChildAt(0);
    }

    /**
     * Returning true without calling super means no child, the progress bar included, ever
     * receives the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // intercept all event
        return true;
    }

    @Override
    public void showLoading() {
        CommonLog.d(TAG + " showLoading");
        setVisibility(VISIBLE);
        // The bar is null when the view was built in code without inflation, so only the
        // visibility changes then.
        if (mContentLoadingProgressBar != null) {
            mContentLoadingProgressBar.show();
        }
    }

    @Override
    public boolean isLoading() {
        // INVISIBLE also counts as not loading, and any outside setVisibility call changes this
        // result.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void hideLoading() {
        CommonLog.d(TAG + " hideLoading");
        setVisibility(GONE);
        if (mContentLoadingProgressBar != null) {
            mContentLoadingProgressBar.hide();
        }
    }

}
