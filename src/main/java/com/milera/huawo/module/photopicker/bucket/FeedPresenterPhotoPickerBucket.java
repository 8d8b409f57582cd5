/*
 * Loads device images and turns them into album entries for a feed. The init subscription queries
 * ImageMediaManager on the io scheduler. Back on the main thread it builds one BucketInfo for all
 * images, then one per bucket, each with its first image as thumbnail and its image count, and
 * passes the list to setFeedData. onInitBackground must run before createInitDataSubscription
 * because the query uses the manager fetched there.
 */
package com.milera.huawo.module.photopicker.bucket;

import com.ixtenor.acommon.util.AvailableUtil;
import com.milera.huawo.data.ImageMediaManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.feed.FeedPresenter;
import com.milera.huawo.ext.feed.FeedView;
import com.milera.huawo.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedPresenterPhotoPickerBucket extends FeedPresenter {

    private static final String TAG = "FeedPresenterPhotoPickerBucket";
    
    private SessionManager mSessionManager;
    private ImageMediaManager mImageMediaManager;
    /**
     * Holds the most recent query result passed to onNext.
     */
    private MediaUtil.ImageInfos mRef;

    public FeedPresenterPhotoPickerBucket(FeedView feedView) {
        super(feedView);

    }

    @Override
    protected void onInitBackground() {
        // The managers are fetched here; createInitDataSubscription would throw
        // NullPointerException if it ran before this.
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mImageMediaManager = ImageMediaManager.getInstance();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // The query runs on an io thread, and results arrive on the main thread, where the view is
        // touched.
        return mImageMediaManager.query(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MediaUtil.ImageInfos>() {
                    @Override
                    public void onCompleted() {
                        FeedPresenterPhotoPickerBucket.this.onInitDataLoadCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        FeedPresenterPhotoPickerBucket.this.onInitDataLoadError(throwable);
                    }

                    @Override
                    public void onNext(MediaUtil.ImageInfos imageInfos) {
                        // Both checks throw if the presenter is no longer available or in the
                        // foreground. RxJava's subscribe wrapper then routes the exception to
                        // onError, so a stale result ends in onInitDataLoadError instead of
                        // updating the view.
                        AvailableUtil.mustAvailable(FeedPresenterPhotoPickerBucket.this);
                        mustForegroundOrThrow();

                        FeedView view = getView();
                        // A detached view drops the result without error.
                        if (view != null) {
                            mRef = imageInfos;

                            List<BucketInfo> datas = new ArrayList<>();

                            String thumb = null;
                            List<MediaUtil.ImageInfo> imageInfoList = imageInfos.getAll();
                            if (imageInfoList.size() > 0) {
                                thumb = imageInfoList.get(0).data;
                            }
                            // The first entry has a null name and stands for all images. Example:
                            // 120 images across 3 buckets gives 4 entries, the first with size
                            // 120. An empty library still yields this one entry, with a null thumb
                            // and size 0.
                            datas.add(new BucketInfo(null, thumb, imageInfoList.size()));

                            List<String> buckets = imageInfos.getBuckets();
                            for (String bucket : buckets) {
                                thumb = null;
                                imageInfoList = imageInfos.getImageInfo(bucket);
                                if (imageInfoList.size() > 0) {
                                    thumb = imageInfoList.get(0).data;
                                }
                                datas.add(new BucketInfo(bucket, thumb, imageInfoList.size()));
                            }

                            // The whole list is delivered in this one call;
                            // createMoreDataSubscription returns null rather than a paging
                            // request.
                            setFeedData(500, datas, null);
                        }
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        return null;
    }

    /**
     * An immutable row. A null name marks the all-images entry, and thumb is null when the bucket
     * has no images.
     */
    public static class BucketInfo {
        public final String name;
        public final String thumb;
        public final int size;

        public BucketInfo(String name, String thumb, int size) {
            this.name = name;
            this.thumb = thumb;
            this.size = size;
        }
    }

}
