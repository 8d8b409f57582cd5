/*
 * Loads device images for one picker feed page. The image query runs on the IO scheduler and its
 * result is delivered on the main thread, where onNext fills the master group of
 * FeedAdapterPhotoPicker. Completion and errors are forwarded to the base presenter's load
 * callbacks. With no bucket name the feed shows a camera placeholder followed by every image; with
 * a bucket name it shows only that bucket's images.
 */
package com.milera.huawo.module.photopicker;

import com.ixtenor.acommon.util.AvailableUtil;
import com.milera.huawo.data.ImageMediaManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.feed.FeedPresenter;
import com.milera.huawo.ext.feed.FeedView;
import com.milera.huawo.util.MediaUtil;

import java.util.Arrays;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedPresenterPhotoPicker extends FeedPresenter {
    private static final String TAG = "FeedPresenterPhotoPicker";

    public FeedPresenterPhotoPicker(FeedView view) {
        super(view);
    }

    private SessionManager mSessionManager;
    private ImageMediaManager mImageMediaManager;

    /**
     * mImageMediaManager is assigned only here, so the init subscription below needs this method
     * to have run first.
     */
    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mImageMediaManager = ImageMediaManager.getInstance();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        return mImageMediaManager.query(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MediaUtil.ImageInfos>() {
                    @Override
                    public void onCompleted() {
                        onInitDataLoadCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onInitDataLoadError(e);
                    }

                    @Override
                    public void onNext(MediaUtil.ImageInfos response) {
                        // Both checks run before the view is touched; if the view is already gone,
                        // the result is dropped.
                        AvailableUtil.mustAvailable(FeedPresenterPhotoPicker.this);
                        mustForegroundOrThrow();

                        FeedView view = getView();
                        if (view == null) {
                            return;
                        }

                        mRef = response;
                        // Read under the same key that PhotoPickerActivity.showBucketContent puts
                        // into the fragment extras.
                        String bucketName = (String) view.getExtraParam("extra.BUCKET_NAME");
                        if (bucketName == null) {
                            // setFeedData replaces the group with the single "all" placeholder,
                            // which the adapter shows as the camera tile, and then appendFeedData
                            // adds every image after it.
                            setFeedData(FeedAdapterPhotoPicker.GROUP_MASTER_PHOTOPICKER, Arrays.asList("all"), null);
                            appendFeedData(FeedAdapterPhotoPicker.GROUP_MASTER_PHOTOPICKER, response.getAll(), null);
                        } else {
                            setFeedData(FeedAdapterPhotoPicker.GROUP_MASTER_PHOTOPICKER, response.getImageInfo(bucketName), null);
                        }

                    }
                });
    }

    private MediaUtil.ImageInfos mRef;

    @Override
    protected Subscription createMoreDataSubscription() {
        return null;
    }

}
