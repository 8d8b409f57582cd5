/*
 * Loads a paged feed of OrderNotice items from the getOrdersAcceptAccepted endpoints into the
 * FeedPresenter base. onInitBackground fetches the API service and the session, and both
 * subscription builders read those fields, so it must have run first. The first page is requested
 * by user id and auth and is handed to setFeedData. Later pages are requested from the next URL
 * the base holds and are handed to appendFeedData. Network work runs on the io scheduler, and
 * every callback runs on the Android main thread.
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

public class FeedPresenterSubOrdersAcceptYuehuaAccepted extends FeedPresenter {

    private static final String TAG = "FeedPresenterSubOrdersAcceptYuehuaAccepted";

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    public FeedPresenterSubOrdersAcceptYuehuaAccepted(FeedView view) {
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
        // Completion and errors are forwarded to the base's init callbacks; onNext only delivers
        // the data.
        return mDefaultApiService.getOrdersAcceptAccepted(mSessionManager.getUserId(), mSessionManager.getAuth())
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
                        // Anything thrown in onNext, including these checks and the
                        // SimpleMessageException below, is caught by RxJava's SafeSubscriber and
                        // delivered to onError, so it ends in onInitDataLoadError instead of
                        // escaping.
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersAcceptYuehuaAccepted.this);
                        mustForegroundOrThrow();
                        // The whole response is serialized to JSON only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            // A ValidateException is swapped for a SimpleMessageException with a
                            // fixed text, so the validator's own detail is not passed on.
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
        // Captured before the request so that onNext can tell whether the feed has moved on while
        // this page was loading.
        final String nextUrl = getNextUrl();

        return mDefaultApiService.getOrdersAcceptAcceptedWithUrl(nextUrl, mSessionManager.getAuth())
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
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersAcceptYuehuaAccepted.this);
                        mustForegroundOrThrow();
                        // A page is dropped when the presenter's next URL has been replaced since
                        // the request began. The check is on object identity, so the exact String
                        // captured above must still be held.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }

                        // The page is also dropped when the base no longer reports a more-load in
                        // progress, so a canceled load never appends.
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

                        // Adds this page's results after the existing items and passes on the
                        // response's next link for the following page.
                        appendFeedData(501, response.response.results, response.response.next);
                    }
                });
    }
}
