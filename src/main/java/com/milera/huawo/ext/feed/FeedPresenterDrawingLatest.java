/*
 * Shows the latest drawings as a paged feed. onInitBackground obtains the session and API service
 * singletons that both loaders depend on. The first page comes from latestList with the session's
 * auth and is set under code 550, together with the server's next link. Each later page is fetched
 * from the captured next URL and appended under the same code. Requests run on the io scheduler
 * and callbacks run on the Android main thread, so feed updates happen there.
 */
package com.milera.huawo.ext.feed;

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

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 最新作品列表
 */
public class FeedPresenterDrawingLatest extends FeedPresenter {

    private static final String TAG = "FeedPresenterDrawingLatest";

    public FeedPresenterDrawingLatest(FeedView view) {
        super(view);
    }

    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // The auth is read from the session when the subscription is built, not when the response
        // arrives.
        return mDefaultApiService.latestList(mSessionManager.getAuth())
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
                        // If either guard throws, RxJava routes the exception to onError, so
                        // onInitDataLoadError handles it and the response is not shown.
                        AvailableUtil.mustAvailable(FeedPresenterDrawingLatest.this);
                        mustForegroundOrThrow();

                        // The full response is serialized to JSON only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // Validation failures are reported as the generic "server busy"
                            // message through onInitDataLoadError.
                            throw new SimpleMessageException("服务器忙");
                        }

                        setFeedData(550, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Captured up front so onNext can reject a page whose next URL is no longer the current
        // one.
        final String nextUrl = getNextUrl();
        return mDefaultApiService.latestListWithUrl(nextUrl, mSessionManager.getAuth())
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
                        AvailableUtil.mustAvailable(FeedPresenterDrawingLatest.this);
                        mustForegroundOrThrow();

                        // The check is by reference: the page is ignored unless getNextUrl still
                        // returns the same String object captured above.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }

                        // A load-more that has stopped being in progress, for example one
                        // cancelled while waiting, discards the page instead of appending it.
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

                        // Appends the page after earlier ones, under the same 550 code as the
                        // first page, and passes on the server's new next link.
                        appendFeedData(550, response.response.results, response.response.next);
                    }
                });
    }
}
