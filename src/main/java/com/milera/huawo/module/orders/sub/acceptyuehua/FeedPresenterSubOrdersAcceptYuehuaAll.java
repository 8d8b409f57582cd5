/*
 * Loads a paged feed of OrderNotice items from the getOrdersAcceptAll endpoints into the
 * FeedPresenter base. onInitBackground sets the API service and session fields that both
 * subscription builders read, so it must run before either of them. The first page, fetched by
 * user id and auth, goes to setFeedData. Each later page, fetched from the base's next URL, goes
 * to appendFeedData. Requests run on the io scheduler, and results are observed on the Android
 * main thread.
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

public class FeedPresenterSubOrdersAcceptYuehuaAll extends FeedPresenter {

    private static final String TAG = "FeedPresenterSubOrdersAcceptYuehuaAll";

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    public FeedPresenterSubOrdersAcceptYuehuaAll(FeedView view) {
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
        // onCompleted and onError map directly onto the base's init-load callbacks.
        return mDefaultApiService.getOrdersAcceptAll(mSessionManager.getUserId(), mSessionManager.getAuth())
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
                        // Throws from onNext are routed by RxJava's SafeSubscriber into onError,
                        // so these checks and the validation failure below all reach
                        // onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersAcceptYuehuaAll.this);
                        mustForegroundOrThrow();
                        // Serializing the full response is costly, so it happens only in debug
                        // builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            // A validation failure becomes a SimpleMessageException with a fixed
                            // message, and the ValidateException itself is discarded.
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
        // Kept as a final local so the callback can compare it with the presenter's current next
        // URL when the page arrives.
        final String nextUrl = getNextUrl();

        return mDefaultApiService.getOrdersAcceptAllWithUrl(nextUrl, mSessionManager.getAuth())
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
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersAcceptYuehuaAll.this);
                        mustForegroundOrThrow();
                        // If the base now holds a different String object for the next URL, this
                        // page belongs to an older feed state and is skipped.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }

                        // The page is skipped when the more-load is no longer running, for example
                        // after it was canceled, so nothing is appended late.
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

                        // Appends this page and hands over its next link so the following load can
                        // continue from it.
                        appendFeedData(501, response.response.results, response.response.next);
                    }
                });
    }
}
