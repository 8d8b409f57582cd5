/*
 * Loads a paged list of reward-offered orders using only the session's auth token, and puts a
 * publish entry item in front of it. Each initial load first sets a one-element list under 470 on
 * the view, then requests the first page. The page's results go to setFeedData, and later pages,
 * fetched from the stored next URL, go to appendFeedData, both with 570. Responses are validated
 * on the main thread, and a failed check becomes a SimpleMessageException that reaches the error
 * handlers through onError.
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
import com.milera.huawo.ext.api.entity.MessageResponse;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;

import java.util.Arrays;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedPresenterRewardOffered extends FeedPresenter {

    private static final String TAG = "FeedPresenterRewardOffered";

    public FeedPresenterRewardOffered(FeedView view) {
        super(view);
    }

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        // Both subscription builders dereference these fields, so they depend on this method
        // having run before the first load.
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // The entry item is set before the request is built, so it appears even when the request
        // then fails.
        showAndReplacePublishRewardOffered();
        // Unlike the other feeds, the first page is requested with the auth token alone. The
        // request runs on the IO scheduler and the callbacks run on the main thread.
        return mDefaultApiService
                .repayList(
                        mSessionManager.getAuth()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<OrdersRewardOffered>>>() {
                    @Override
                    public void onCompleted() {
                        onInitDataLoadCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onInitDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<OrdersRewardOffered>> response) {
                        // An exception from this check or the foreground check is caught by RxJava
                        // 1's subscribe wrapper and routed to onError, so it reaches
                        // onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterRewardOffered.this);
                        mustForegroundOrThrow();

                        // The response is serialised to JSON only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            // An invalid response is turned into a SimpleMessageException with a
                            // fixed message, which also reaches onError.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // 服务器忙
                            throw new SimpleMessageException("\u670d\u52a1\u5668\u5fd9");
                        }

                        // Replaces the order list with the first page and stores
                        // response.response.next for later paging.
                        setFeedData(570, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Captured so the reply can be checked against the next URL that is current when it
        // arrives.
        final String nextUrl = getNextUrl();
        return mDefaultApiService
                .repayListWithUrl(
                        nextUrl,
                        mSessionManager.getAuth()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<OrdersRewardOffered>>>() {
                    @Override
                    public void onCompleted() {
                        onMoreDataLoadComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onMoreDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<OrdersRewardOffered>> response) {
                        AvailableUtil.mustAvailable(FeedPresenterRewardOffered.this);
                        mustForegroundOrThrow();
                        // This is a reference comparison with the captured value; a page requested
                        // for a next URL that has since been replaced is dropped.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }
                        // A page is also dropped when more-loading has already ended, for example
                        // because it was cancelled.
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

                        // Appends with the same 570 as the initial load and replaces the stored
                        // next link with this page's.
                        appendFeedData(570, response.response.results, response.response.next);
                    }
                });
    }

    /**
     * 展示悬赏发布入口
     */
    private void showAndReplacePublishRewardOffered() {
        // Without a view nothing is set; the order request still goes ahead.
        FeedView view = getView();
        if (view != null) {
            // The list holds a single string entry, so the view receives exactly one item under
            // 470; the loaded orders are set under 570.
            view.setFeedData(470, Arrays.asList("publish reward offered"));
        }
    }

}
