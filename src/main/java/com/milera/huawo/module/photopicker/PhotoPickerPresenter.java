/*
 * Drives the photo picker screen: once prepared it shows the all-images feed, and afterwards it
 * handles back, the toolbar options toggle and bucket changes. Each click is queued through
 * runAfterInit and dropped when the view is gone or the mEventClick tag cannot be marked, so all
 * three clicks share one gate. Every bucket change, the first included, goes through
 * dispatchBucket, which hides the overlay, updates the label and swaps the content feed.
 */
package com.milera.huawo.module.photopicker;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.module.photopicker.bucket.FeedPresenterPhotoPickerBucket;

public class PhotoPickerPresenter extends BasePresenter<PhotoPickerView> {
    private static final String TAG = "PhotoPickerPresenter";

    public PhotoPickerPresenter(PhotoPickerView view) {
        super(view);
    }

    protected final EventTag mEventClick = EventTag.newTag();

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();

        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    @Override
    public void onPrepared() {
        PhotoPickerView view = getView();
        if (view == null) {
            return;
        }

        // A null bucket selects all images with the default label.
        dispatchBucket(null);
    }

    private boolean dispatchBucket(FeedPresenterPhotoPickerBucket.BucketInfo item) {
        boolean result = false;
        PhotoPickerView view = getView();
        if (view == null) {
            return result;
        }

        // A null item and a null name both mean all images: showOptionsText(null) restores the
        // default label, and showBucketContent(null) loads the feed without a bucket. The overlay
        // is hidden first in either case.
        if (item == null || item.name == null) {
            view.hideOptions();
            view.showOptionsText(null);
            view.showBucketContent(null);
        } else {
            view.hideOptions();
            view.showOptionsText(item.name);
            view.showBucketContent(item.name);
        }

        // True means the view was present and was updated; false comes only when the view is gone.
        result = true;

        return result;
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PhotoPickerView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                // Back closes an open bucket overlay first; only when the overlay is closed does
                // back leave the screen.
                if (view.isOptionsShown()) {
                    view.hideOptions();
                } else {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onOptionsClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PhotoPickerView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                // Toggles the overlay based on the title's selected state.
                if (view.isOptionsShown()) {
                    view.hideOptions();
                } else {
                    view.showOptions();
                }
            }
        });
    }

    public void changeToBucket(final FeedPresenterPhotoPickerBucket.BucketInfo item) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PhotoPickerView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                // Picking a bucket closes the overlay, and the activity keeps the loaded feed when
                // the same bucket is chosen again.
                dispatchBucket(item);
            }
        });
    }

}
