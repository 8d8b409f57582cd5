/*
 * Keeps the splash on screen for at least two seconds, measured from construction, then routes
 * onward. When SplashManager reports a new nav page, the view is asked to show it and must call
 * notifyNavShown; otherwise routing happens at once. Routing opens the main screen for a valid
 * session and the sign screen otherwise.
 */
package com.milera.huawo.module.splash;

import com.ixtenor.acommon.lang.ThreadPool;
import com.ixtenor.acommon.lang.Threads;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.data.SplashManager;

public class SplashPresenter extends BasePresenter<SplashView> {

    private static final String TAG = "SplashPresenter";

    private SplashManager mSplashManager;
    private SessionManager mSessionManager;

    public SplashPresenter(SplashView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        mSplashManager = SplashManager.getInstance();
        mSessionManager = SessionManager.getInstance();
    }

    @Override
    public void onPrepared() {
        if (!isAvailable()) {
            return;
        }

        long splashShowTimeDuration = System.currentTimeMillis() - mSplashShowTimeStart;
        // Example: prepared 500 ms after construction leaves 1500 ms to wait; 2500 ms leaves -500,
        // so routing is immediate.
        final long splashShowTimeRemain = SPLASH_SHOW_TIME_INTERVAL - splashShowTimeDuration;

        if (splashShowTimeRemain <= 0) {
            checkNewNav();
        } else {
            ThreadPool.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The wait runs on a pool thread, and the follow-up is posted back to the UI
                    // thread because it touches the view.
                    Threads.sleepQuietly(splashShowTimeRemain);
                    Threads.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            checkNewNav();
                        }
                    });
                }
            });
        }
    }

    private void checkNewNav() {
        // The view can be gone after the delay, in which case nothing is routed.
        SplashView view = getView();
        if (view == null) {
            return;
        }

        boolean hasAnyNewNav = mSplashManager.hasAnyNewNav();
        if (hasAnyNewNav) {
            view.showNav();
        } else {
            dispatchNavShown();
        }
    }

    public void notifyNavShown(boolean skip) {
        // Records in SplashManager that the nav page was shown, then routes exactly as when there
        // is no nav.
        mSplashManager.setNavShown();

        dispatchNavShown();
    }

    // 发射已经显示引导页
    private void dispatchNavShown() {
        SplashView view = getView();
        if (view == null) {
            return;
        }

        if (mSessionManager.isSessionValid()) {
            view.openMain();
        } else {
            view.openSign();
        }
    }

    private static final long SPLASH_SHOW_TIME_INTERVAL = 2000;
    /**
     * Set when the presenter is constructed, so the two seconds count from that point, not from
     * onPrepared.
     */
    private long mSplashShowTimeStart = System.currentTimeMillis();

}
