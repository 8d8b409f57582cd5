/*
 * Loads the photo list for the feed. The first page is requested with the session's auth, and
 * later pages follow the next URL that the previous response returned. Both requests run on the io
 * scheduler and deliver on the Android main thread. There each response is checked for presenter
 * availability and foreground state, then validated. Its results either replace or extend the
 * photo group of FeedAdapterPhotoWall, and its next URL is stored for the following page. The api
 * service and session manager are set in onInitBackground, so both subscriptions rely on init
 * having run first.
 */
package com.milera.huawo.module.photowall;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.AvailableUtil;
import com.milera.app.SimpleMessageException;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.SimpleGson;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.MessageResponse;
import com.milera.huawo.ext.feed.FeedPresenter;
import com.milera.huawo.ext.feed.FeedView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedPresenterPhotoWall extends FeedPresenter {

    private static final String TAG = "FeedPresenterPhotoWall";

    private SessionManager mSessionManager;

    private DefaultApiService mDefaultApiService;

    public FeedPresenterPhotoWall(FeedView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        return mDefaultApiService.getPhotos(mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<Drawing>>>() {

                    @Override
                    public void onCompleted() {
                        onInitDataLoadCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onInitDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<Drawing>> response) {
                        // Both checks throw when the presenter is gone or in the background.
                        // RxJava's subscribe routes an exception from onNext to onError, so the
                        // load ends in onInitDataLoadError instead of touching a dead view.
                        AvailableUtil.mustAvailable(FeedPresenterPhotoWall.this);
                        mustForegroundOrThrow();

                        // The whole response is serialised to JSON only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            // A failed validation is replaced by a generic "server busy" message
                            // exception, which also reaches onError rather than filling the feed
                            // with bad data.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            throw new SimpleMessageException("服务器忙");
                        }

                        // results become the group's items, and next is stored as the URL that
                        // createMoreDataSubscription reads for the following page.
                        setFeedData(FeedAdapterPhotoWall.GROUP_MASTER_PHOTOWALL, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Captured once, before the request, so the response can be matched against the next URL
        // that is current when it arrives.
        final String nextUrl = getNextUrl();

        return mDefaultApiService.getPhotosWithUrl(nextUrl, mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<Drawing>>>() {

                    @Override
                    public void onCompleted() {
                        onMoreDataLoadComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onMoreDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<Drawing>> response) {
                        AvailableUtil.mustAvailable(FeedPresenterPhotoWall.this);
                        mustForegroundOrThrow();

                        // This is a reference comparison, not equals. The page is dropped unless
                        // the stored next URL is the very same string object. Any reload that
                        // stores a new string in between discards it, even when the text is equal.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }

                        // The page is also dropped when the more-loading flag was cleared
                        // meanwhile, so a late page is not appended after loading stopped.
                        if (!isMoreLoading()) {
                            CommonLog.d(TAG + " onNext loadMoreData more loading status changed(may cancel).");
                            return;
                        }

                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadMoreData(" + nextUrl + ") " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            throw new SimpleMessageException("服务器忙");
                        }

                        // New results are appended after the existing ones, and next replaces the
                        // stored URL. A later load-more then continues from this page.
                        appendFeedData(FeedAdapterPhotoWall.GROUP_MASTER_PHOTOWALL, response.response.results, response.response.next);
                    }
                });
    }

}
