/*
 * Decides whether to show the guide pages, using the version code saved when they were last shown.
 * The values are read from StorageManager in the constructor. setNavShown records the current
 * version code and time and queues both writes on a single-worker queue.
 */
package com.milera.huawo.data;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.data.StorageManager;
import com.ixtenor.acommon.lang.TaskQueue;
import com.ixtenor.acommon.util.ParseUtil;

public class SplashManager {

    private static final String TAG = "SplashManager";
    private static final String KEY_LAST_SHOW_NAV_VERSION = "last_show_nav_version_1";
    private static final String KEY_LAST_SHOW_NAV_TIME = "last_show_nav_time_1";

    /**
     * Means "never shown"; it is the fallback passed to ParseUtil when the stored value is read.
     */
    private static final int SHOW_NAV_VERSION_FIRST = -1;

    private static class InstanceHolder {
        private static final SplashManager sInstance = new SplashManager();
    }

    public static SplashManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private final TaskQueue mTaskQueue = new TaskQueue(1);
    private final StorageManager mStorageManager = StorageManager.getInstance();

    private int mLastShowNavVersion; // 已经显示过的最新引导页
    private long mLastShowNavTime; // 最后一次显示引导页的时刻

    private SplashManager() {
        mLastShowNavVersion = ParseUtil.getInt(mStorageManager.getSetting(KEY_LAST_SHOW_NAV_VERSION), SHOW_NAV_VERSION_FIRST);
        mLastShowNavTime = ParseUtil.getLong(mStorageManager.getSetting(KEY_LAST_SHOW_NAV_TIME), 0);
    }

    /**
     * <p>是否有新的引导页
     *
     * <p>根据当前的 mLastShowNavVersion 来判断。
     *
     * @return true 表示有新的引导页，应该显示引导页，否则不显示引导页。
     */
    public boolean hasAnyNewNav() {
        // Only the never-shown state returns true; once any version code is saved, for example 12,
        // this returns false, even after later upgrades.
        return mLastShowNavVersion <= SHOW_NAV_VERSION_FIRST;
    }

    public void setNavShown() {
        // Android version codes are positive, so after this hasAnyNewNav returns false.
        mLastShowNavVersion = App.getBuildConfigAdapter().getVersionCode();
        mLastShowNavTime = System.currentTimeMillis();

        postToSave();
    }

    private void postToSave() {
        mTaskQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                // Values are read when the task runs, so a later setNavShown is never overwritten
                // by an earlier queued write.
                mStorageManager.setSetting(KEY_LAST_SHOW_NAV_VERSION, String.valueOf(mLastShowNavVersion));
                mStorageManager.setSetting(KEY_LAST_SHOW_NAV_TIME, String.valueOf(mLastShowNavTime));
            }
        });
    }

}
