/*
 * Loads the session user's finished-orders OrderNotice list into a paged feed managed by
 * FeedPresenter. onInitBackground fills in the API service and session singletons, which the two
 * subscription factories rely on, so it must run before them. The first page is fetched with user
 * id and auth and handed to setFeedData to replace the feed. More pages are fetched from
 * getNextUrl and appended only when the captured URL and the loading state still match on arrival.
 * Requests execute on the io scheduler and callbacks run on the Android main thread.
 */
package com.milera.huawo.module.orders.sub.sendyuehua;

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

public class FeedPresenterSubOrdersSendYuehuaFinished extends FeedPresenter {

    private static final String TAG = "FeedPresenterSubOrdersSendYuehuaFinished";
    /**
     * Null until onInitBackground, and both factories use it.
     */
    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    public FeedPresenterSubOrdersSendYuehuaFinished(FeedView feedView) {
        super(feedView);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // The user id and auth identify the first page. Follow-up pages rely on the next URL and
        // resend only the auth.
        return mDefaultApiService.getOrdersFinished(
                mSessionManager.getUserId(), mSessionManager.getAuth())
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
                        // Throwing from onNext is safe here: the SafeSubscriber that subscribe
                        // wraps around this object catches it and calls onError, which reports
                        // through onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersSendYuehuaFinished.this);
                        mustForegroundOrThrow();
                        // The response is only turned into JSON for logging in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // The validation exception is swapped for a fixed message, which
                            // arrives at onInitDataLoadError via onError.
                            throw new SimpleMessageException("服务器忙");
                        }
                        // The feed is replaced with this page, using the same 500 that the append
                        // path passes.
                        setFeedData(500, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Fixed at subscription time, so a response can later be matched against the URL it was
        // requested for.
        final String nextUrl = getNextUrl();
        return mDefaultApiService.getOrdersFinishedWithUrl(nextUrl, mSessionManager.getAuth())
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
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersSendYuehuaFinished.this);
                        mustForegroundOrThrow();

                        // Identity check via !=: if getNextUrl now returns a different String
                        // object than the one captured, this page is stale and is skipped without
                        // changing the feed, though onCompleted still follows.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }
                        // If the more-loading flag was cleared meanwhile, for instance by a
                        // cancel, the result is discarded.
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
                            // Routed through onError to onMoreDataLoadError.
                            throw new SimpleMessageException("服务器忙");
                        }
                        // Appended only after the URL check, the loading check and validation have
                        // all passed.
                        appendFeedData(500, response.response.results, response.response.next);
                    }
                });
    }

}
