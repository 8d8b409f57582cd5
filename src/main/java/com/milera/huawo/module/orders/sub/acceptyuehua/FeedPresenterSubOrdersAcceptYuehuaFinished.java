/*
 * Loads a paged feed of OrderNotice items from the getOrdersAcceptFinished endpoints into the
 * FeedPresenter base. onInitBackground must run first, because both subscription builders use the
 * API service and session it stores. The first page is keyed by user id and auth and is handed to
 * setFeedData. Following pages use the next URL held by the base and are handed to appendFeedData.
 * Fetching happens on the io scheduler, while all callbacks arrive on the Android main thread.
 */
package com.milera.huawo.module.orders.sub.acceptyuehua;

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
import com.milera.huawo.ext.api.entity.MessageResponse;
import com.milera.huawo.ext.api.entity.OrderNotice;
import com.milera.huawo.ext.feed.FeedPresenter;
import com.milera.huawo.ext.feed.FeedView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedPresenterSubOrdersAcceptYuehuaFinished extends FeedPresenter {

    private static final String TAG = "FeedPresenterSubOrdersAcceptYuehuaFinished";

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    public FeedPresenterSubOrdersAcceptYuehuaFinished(FeedView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // The first page is requested with the session's user id and auth; later pages send only
        // the next URL and auth.
        return mDefaultApiService.getOrdersAcceptFinished(mSessionManager.getUserId(), mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<OrderNotice>>>() {
                    @Override
                    public void onCompleted() {
                        onInitDataLoadCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onInitDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<OrderNotice>> response) {
                        // Any exception thrown here is caught by RxJava's SafeSubscriber and
                        // passed to onError, which reports it through onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersAcceptYuehuaFinished.this);
                        mustForegroundOrThrow();
                        // The JSON dump of the response is built only when the build reports
                        // debug.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            // On a failed validation the response is not used, and a
                            // SimpleMessageException with a fixed text replaces the
                            // ValidateException.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            throw new SimpleMessageException("服务器忙");
                        }
                        setFeedData(501, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Read once before the request; the callback later checks that the presenter still holds
        // this same String.
        final String nextUrl = getNextUrl();

        return mDefaultApiService.getOrdersAcceptFinishedWithUrl(nextUrl, mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<OrderNotice>>>() {
                    @Override
                    public void onCompleted() {
                        onMoreDataLoadComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onMoreDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<OrderNotice>> response) {
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersAcceptYuehuaFinished.this);
                        mustForegroundOrThrow();
                        // Identity comparison: a page is ignored unless the base's next URL is
                        // still the exact object captured when this request started.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }

                        // Results are also ignored once the base stops reporting a more-load, so a
                        // canceled load leaves the list as it is.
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

                        // The results go after the current items, and the response's next link is
                        // passed on for the following page.
                        appendFeedData(501, response.response.results, response.response.next);
                    }
                });
    }
}
