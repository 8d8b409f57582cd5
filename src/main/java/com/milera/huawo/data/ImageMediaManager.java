/*
 * Keeps one process-wide image list, loaded on demand. query returns an Observable whose map step
 * reads the cache under mLock and, on a miss, calls MediaUtil.queryImageMedia outside the lock.
 * The result is cached only if no newer query call has replaced mQueryTag meanwhile. The cache
 * holds the list strongly for about ten seconds and then only weakly. addToCache appends to
 * whatever list the cache still holds. Every read or replacement of mImageCache happens inside
 * mLock.
 */
package com.milera.huawo.data;

import android.support.annotation.NonNull;

import com.ixtenor.acommon.lang.Available;
import com.ixtenor.acommon.lang.ThreadPool;
import com.ixtenor.acommon.lang.Threads;
import com.ixtenor.acommon.util.AvailableUtil;
import com.milera.huawo.util.MediaUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Func1;

public class ImageMediaManager {

    private final Object mLock = new Object();

    /**
     * Identity token of the latest query call; each earlier call's Available compares against it
     * to learn it has been superseded.
     */
    private Object mQueryTag;
    /**
     * Never null: an empty reference means "nothing cached", so readCache can call get() without a
     * null check.
     */
    @NonNull
    private Reference<MediaUtil.ImageInfos> mImageCache = new TimeOutWeakReference<>(null);

    private static class InstanceHolder {
        private static final ImageMediaManager sInstance = new ImageMediaManager();
    }

    public static ImageMediaManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private ImageMediaManager() {

    }

    /**
     * Appends to the cached list in place so a later cached query sees the image without a rescan;
     * if the reference is empty or already collected, the image is simply not recorded.
     */
    public void addToCache(MediaUtil.ImageInfo imageInfo) {
        synchronized (mLock) {
            MediaUtil.ImageInfos imageInfos = readCache();
            if (imageInfos != null) {
                imageInfos.addData(imageInfo);
            }
        }
    }

    /**
     * The tag is swapped when query is called, not when the Observable is subscribed; calling
     * query twice and subscribing to the first makes that first scan count as superseded.
     */
    public Observable<MediaUtil.ImageInfos> query(final boolean useCache) {
        final Object queryTag = new Object();
        mQueryTag = queryTag;

        final Available available = new Available() {
            @Override
            public boolean isAvailable() {
                return mQueryTag == queryTag;
            }
        };

        return Observable.just(ImageMediaManager.this)
                .map(new Func1<ImageMediaManager, MediaUtil.ImageInfos>() {
                    @Override
                    public MediaUtil.ImageInfos call(ImageMediaManager imageMediaManager) {
                        MediaUtil.ImageInfos imageInfos;
                        synchronized (mLock) {
                            // Dropping the reference forces readCache to return null, so a fresh
                            // media scan runs.
                            if (!useCache) {
                                clearCache();
                            }

                            imageInfos = readCache();
                        }

                        if (imageInfos == null) {
                            imageInfos = MediaUtil.queryImageMedia(available);
                            // A scan overtaken by a newer query emits null and is not cached, so
                            // it cannot replace the newer caller's result.
                            if (!AvailableUtil.isAvailable(available)) {
                                imageInfos = null;
                            } else {
                                synchronized (mLock) {
                                    setCache(imageInfos);
                                }
                            }
                        }
                        return imageInfos;
                    }
                });
    }

    private MediaUtil.ImageInfos readCache() {
        return mImageCache.get();
    }

    private void clearCache() {
        mImageCache = new TimeOutWeakReference<>(null);
    }

    private void setCache(MediaUtil.ImageInfos imageInfos) {
        mImageCache = new TimeOutWeakReference<>(imageInfos);
    }

    // weak reference that also keeps a strong reference to the referent for a limited time
    private static class TimeOutWeakReference<T> extends WeakReference<T> {

        /**
         * While this is set the referent stays strongly reachable and cannot be collected even
         * though the base reference is weak.
         */
        private Object mStrongRef;

        public TimeOutWeakReference(T referent) {
            super(referent);

            mStrongRef = referent;
            if (mStrongRef != null) {
                // Only a non-null referent starts a timer, so the empty references made by
                // clearCache cost no pool task.
                startTimeOut(10000);
            }
        }

        private void startTimeOut(final long timeout) {
            ThreadPool.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // After sleeping 10000 ms on a pool thread the strong link is dropped; from
                    // then on the GC may reclaim the list and readCache returns null.
                    Threads.sleepQuietly(timeout);
                    mStrongRef = null;
                }
            });
        }

    }

}
