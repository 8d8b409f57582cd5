/*
 * Loads the order-notice feed for the signed-in user and pages through it, following the same flow
 * as the other feed presenters but with no header item. onInitBackground fills the session and API
 * fields that both subscription builders read. The first page is requested by user id and auth
 * token and passed to setFeedData; later pages are requested from the next URL stored by the
 * previous page and appended, both with the first argument 580. Each response is checked on the
 * main thread, and any exception thrown there is delivered to the matching error handler.
 */
package com.milera.huawo.ext.feed;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.AvailableUtil;
import com.milera.app.SimpleMessageException;
import com.milera.huawo.data.OrderBadgeManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.SimpleGson;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.MessageResponse;
import com.milera.huawo.ext.api.entity.OrderNotice;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 订单通知
 */
public class FeedPresenterOrderNotice extends FeedPresenter {

    private static final String TAG = "FeedPresenterOrderNotice";

    public FeedPresenterOrderNotice(FeedView view) {
        super(view);
    }

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;
    private OrderBadgeManager mOrderBadgeManager;
    private OrderBadgeManager.OnBadgeLoadListener mOnBadgeLoadListener;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        // Both subscription builders dereference these fields, so they depend on this method
        // having run before any load starts.
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mOrderBadgeManager = OrderBadgeManager.getInstance();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // The request runs on the IO scheduler and the callbacks run on the Android main thread.
        return mDefaultApiService
                .getOrderNotices(
                        mSessionManager.getUserId(),
                        mSessionManager.getAuth()
                )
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
                        // An exception from this check or the foreground check is caught by RxJava
                        // 1's subscribe wrapper and passed to onError, which hands it to
                        // onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterOrderNotice.this);
                        mustForegroundOrThrow();

                        // The response is serialised to JSON only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            // An invalid response becomes a SimpleMessageException with a fixed
                            // message, which reaches onError in the same way.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // 服务器忙
                            throw new SimpleMessageException("\u670d\u52a1\u5668\u5fd9");
                        }

                        // Replaces the list with the first page and stores response.response.next
                        // for the next createMoreDataSubscription call.
                        setFeedData(580, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Kept so the callback can tell whether the page it receives still matches the current
        // next URL.
        final String nextUrl = getNextUrl();
        return mDefaultApiService
                .getOrderNoticesWithUrl(
                        nextUrl,
                        mSessionManager.getAuth()
                )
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
                        AvailableUtil.mustAvailable(FeedPresenterOrderNotice.this);
                        mustForegroundOrThrow();
                        // This is a reference comparison: if the stored next URL was replaced
                        // while the request was running, the page is dropped and the list is left
                        // unchanged.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }
                        // A page that arrives after the more-loading state was cleared, for
                        // example by a cancel, is dropped as well.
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
                            // 服务器忙
                            throw new SimpleMessageException("\u670d\u52a1\u5668\u5fd9");
                        }

                        // Appends the page with the same 580 as the initial load and replaces the
                        // stored next link.
                        appendFeedData(580, response.response.results, response.response.next);
                    }
                });
    }

}
