/*
 * Loads the drawings of one user, whose id is taken from the view's "extra.USER_ID" extra, into
 * the feed view passed to FeedPresenter. onInitBackground sets up the session and API service
 * singletons, which both subscription builders depend on. The first page replaces the feed. Later
 * pages are requested through the next url that each response stores, and are appended. Network
 * calls run on the io scheduler, and results are handled on the main thread.
 */
package com.milera.huawo.ext.feed;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.ParseUtil;
import com.milera.app.SimpleMessageException;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.SimpleGson;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.MessageResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedPresenterDrawingUserDrawing extends FeedPresenter {

    private static final String TAG = "FeedPresenterDrawingUserDrawing";

    /**
     * Source of the auth value that is sent with each request. It stays null until
     * onInitBackground assigns it.
     */
    private SessionManager mSessionManager;

    private DefaultApiService mDefaultApiService;

    public FeedPresenterDrawingUserDrawing(FeedView feedView) {
        super(feedView);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        // These assignments must happen before either subscription builder runs, because those
        // builders use both fields without null checks.
        mSessionManager = SessionManager.getInstance();

        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
    }

    /**
     * Returns either -1 or a positive id. A missing view gives -1, and any parsed value of zero or
     * below is logged and turned into -1. For example, an extra of 0 gives -1.
     */
    private int getUserId() {
        int userId;
        FeedView feedView = getView();
        if (feedView == null) {
            userId = -1;
        } else {
            // String.valueOf turns a null extra into the text "null" instead of throwing. The
            // parse then falls back to the -1 default it is given.
            userId = ParseUtil.getInt(String.valueOf(feedView.getExtraParam("extra.USER_ID")), -1);
            if (userId <= 0) {
                CommonLog.e(TAG + " invalid user id " + userId);
                userId = -1;
            }
        }

        return userId;
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // The user id is read only here. Paging requests use only the next url that the server
        // returned.
        return mDefaultApiService.drawingList(getUserId(), mSessionManager.getAuth())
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
                    public void onNext(final ApiResponse<MessageResponse<Drawing>> response) {
                        // These checks throw when the presenter can no longer accept results.
                        // Under RxJava 1 subscribe, a throw from onNext is routed to onError and
                        // so ends in onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterDrawingUserDrawing.this);
                        mustForegroundOrThrow();

                        // The JSON dump of the whole response is built only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            throw new SimpleMessageException("服务器忙");
                        }

                        // setFeedData replaces the feed with this page and stores next for
                        // createMoreDataSubscription to read through getNextUrl.
                        setFeedData(550, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // The url is captured before the request, so the callback can detect whether paging moved
        // on during the request.
        final String nextUrl = getNextUrl();
        return mDefaultApiService.drawingListWithUrl(nextUrl, mSessionManager.getAuth())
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
                    public void onNext(final ApiResponse<MessageResponse<Drawing>> response) {
                        AvailableUtil.mustAvailable(FeedPresenterDrawingUserDrawing.this);
                        mustForegroundOrThrow();

                        // drop the result if the paging url is no longer the one this request used
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }

                        // The page is discarded if more-loading was cleared in the meantime, for
                        // example by a cancel. onCompleted still runs onMoreDataLoadComplete.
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

                        // appendFeedData adds the page after the existing items and replaces the
                        // stored next url, so the next call to this builder fetches the page after
                        // this one.
                        appendFeedData(550, response.response.results, response.response.next);
                    }
                });
    }

}
