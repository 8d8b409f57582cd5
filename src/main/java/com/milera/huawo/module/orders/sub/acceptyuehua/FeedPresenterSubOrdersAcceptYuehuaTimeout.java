/*
 * Loads the paged list of timed-out accepted orders for the current session into a feed. The base
 * feed presenter is expected to call onInitBackground first, which fetches the API service and
 * session singletons, then createInitDataSubscription for the first page and
 * createMoreDataSubscription for later pages. Each request runs on an IO thread and its callbacks
 * run on the main thread. There the reply is checked, then replaces or extends the feed data
 * together with the next-page URL, which later calls read back through getNextUrl.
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

public class FeedPresenterSubOrdersAcceptYuehuaTimeout extends FeedPresenter {

    private static final String TAG = "FeedPresenterSubOrdersAcceptYuehuaTimeout";

    public FeedPresenterSubOrdersAcceptYuehuaTimeout(FeedView view) {
        super(view);
    }

    /**
     * Both fields stay null until onInitBackground runs, and both subscription builders
     * dereference them, so neither builder may be called earlier.
     */
    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // The first page is requested by user id and auth token. The next-page URL in the reply is
        // stored by setFeedData and becomes the input of createMoreDataSubscription.
        return mDefaultApiService.getOrdersAcceptTimeout(mSessionManager.getUserId(), mSessionManager.getAuth())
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
                        // These guards run before the response is used. RxJava's subscribe wraps
                        // this subscriber, so an exception thrown in onNext, including the ones
                        // below, is passed to onError and from there to onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersAcceptYuehuaTimeout.this);
                        FeedPresenterSubOrdersAcceptYuehuaTimeout.this.mustForegroundOrThrow();

                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }
                        try {
                            // A failed validation is turned into a SimpleMessageException with a
                            // fixed message, so the error handler receives that instead of the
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
        // The URL is captured before the request so the reply can be matched against the feed's
        // state when it arrives.
        final String nextUrl = getNextUrl();
        //noinspection ConstantConditions
        return mDefaultApiService.getOrdersAcceptTimeoutWithUrl(nextUrl, mSessionManager.getAuth())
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
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersAcceptYuehuaTimeout.this);
                        FeedPresenterSubOrdersAcceptYuehuaTimeout.this.mustForegroundOrThrow();

                        // This compares by reference. If getNextUrl no longer returns the same
                        // String object, the reply belongs to a different state of the list and is
                        // dropped without appending.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }
                        // A reply that arrives after the more-loading state has been cleared is
                        // also discarded, so a cancelled load never appends.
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

                        // This appends rather than replaces. It passes the same 501 the first page
                        // uses and stores the new next URL for the following page.
                        appendFeedData(501, response.response.results, response.response.next);
                    }

                });
    }

}
