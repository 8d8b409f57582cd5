/*
 * Fetches every OrderNotice for the session's user into a paged feed driven by FeedPresenter. The
 * service and session singletons are resolved in onInitBackground, and both subscription factories
 * dereference them later, so that hook must come first. The initial request uses user id and auth,
 * and its page replaces the feed through setFeedData. Follow-up requests go to getNextUrl, and a
 * page is appended only if that URL and the loading state are unchanged when it arrives. Work runs
 * on the io scheduler with delivery on the Android main thread.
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

public class FeedPresenterSubOrdersSendYuehuaAll extends FeedPresenter {

    private static final String TAG = "FeedPresenterSubOrdersSendYuehuaAll";
    /**
     * Stays null until onInitBackground runs.
     */
    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    public FeedPresenterSubOrdersSendYuehuaAll(FeedView feedView) {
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
        // observeOn moves every callback below onto the main thread, where the feed and its view
        // are updated.
        return mDefaultApiService.getOrdersAll(mSessionManager.getUserId(), mSessionManager.getAuth())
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
                        // If this check or the next one throws, RxJava's SafeSubscriber wrapper
                        // catches the exception inside onNext and forwards it to onError, so it
                        // surfaces through onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersSendYuehuaAll.this);
                        mustForegroundOrThrow();
                        // The JSON dump of the response is built only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // A validation failure surfaces as a fixed message, delivered to
                            // onInitDataLoadError via onError.
                            throw new SimpleMessageException("服务器忙");
                        }
                        // The whole feed is replaced with this page; 500 matches the value passed
                        // on the append path.
                        setFeedData(500, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Held in a final local so the subscriber can compare it against the presenter's next URL
        // when the response lands.
        final String nextUrl = getNextUrl();
        return mDefaultApiService.getOrdersAllWithUrl(nextUrl, mSessionManager.getAuth())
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
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersSendYuehuaAll.this);
                        mustForegroundOrThrow();

                        // The comparison uses != and so checks identity, not content: unless
                        // getNextUrl still yields the same String object, the response is dropped
                        // and nothing is appended.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }
                        // A load no longer marked as in progress, as after a cancel, has its
                        // response ignored.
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
                            // Goes through onError to onMoreDataLoadError.
                            throw new SimpleMessageException("服务器忙");
                        }
                        // Runs only after both staleness checks and validation succeed, adding the
                        // page after the items already shown.
                        appendFeedData(500, response.response.results, response.response.next);
                    }
                });
    }

}
