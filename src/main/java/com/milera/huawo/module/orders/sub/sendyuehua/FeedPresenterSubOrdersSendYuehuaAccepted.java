/*
 * Loads OrderNotice entries for the session's user from the accepted-orders endpoint into a paged
 * feed run by FeedPresenter. onInitBackground resolves the API service and session singletons that
 * both subscription factories read, so it must run first. The first page is requested with the
 * user id and auth and installed with setFeedData. Later pages come from getNextUrl and are
 * appended only while the presenter is still waiting for that same page. Requests run on the io
 * scheduler and results arrive on the Android main thread.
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

public class FeedPresenterSubOrdersSendYuehuaAccepted extends FeedPresenter {

    private static final String TAG = "FeedPresenterSubOrdersSendYuehuaAccepted";
    /**
     * Null until onInitBackground assigns it, and both factories dereference it.
     */
    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    public FeedPresenterSubOrdersSendYuehuaAccepted(FeedView feedView) {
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
        // The first page is keyed by user id and auth, while later pages send only the next URL
        // and the auth.
        return mDefaultApiService.getOrdersAccepted(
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
                        // An exception thrown anywhere in onNext is caught by the SafeSubscriber
                        // that subscribe installs and routed to onError, landing in
                        // onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersSendYuehuaAccepted.this);
                        mustForegroundOrThrow();
                        // Serializing the response to JSON happens only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // The validation detail is dropped in favour of a fixed message, which
                            // reaches onInitDataLoadError through onError.
                            throw new SimpleMessageException("服务器忙");
                        }
                        // Replaces the feed with this page, and 500 is the same first argument the
                        // append path uses.
                        setFeedData(500, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Captured before the request so onNext can tell whether the feed has moved on while the
        // request was in flight.
        final String nextUrl = getNextUrl();
        return mDefaultApiService.getOrdersAcceptedWithUrl(nextUrl, mSessionManager.getAuth())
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
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersSendYuehuaAccepted.this);
                        mustForegroundOrThrow();

                        // This is a reference comparison: if getNextUrl no longer returns the very
                        // String object captured above, the page is discarded and the feed is left
                        // unchanged. onCompleted still runs afterwards.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }
                        // If the more-loading state has been cleared, for example by a cancel, the
                        // late result is ignored rather than appended.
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
                            // Thrown from onNext, this goes through onError to
                            // onMoreDataLoadError.
                            throw new SimpleMessageException("服务器忙");
                        }
                        // Reached only when both staleness checks and validation pass.
                        appendFeedData(500, response.response.results, response.response.next);
                    }
                });
    }

}
