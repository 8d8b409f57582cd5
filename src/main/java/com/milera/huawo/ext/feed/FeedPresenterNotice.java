/*
 * Loads the notice feed for the signed-in user and pages through it, and with each first load
 * shows an order badge item taken from OrderBadgeManager. onInitBackground fills the session, API
 * and badge fields that both subscription builders read later. createInitDataSubscription first
 * shows the cached badge and starts a badge reload, then requests the first page by user id and
 * auth token. createMoreDataSubscription requests the page at the stored next URL. Each response
 * is validated on the main thread and passed to setFeedData or appendFeedData, both with the first
 * argument 560, together with the page's results and next link.
 */
package com.milera.huawo.ext.feed;

import android.support.annotation.NonNull;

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
import com.milera.huawo.ext.api.entity.Notice;
import com.milera.huawo.ext.api.entity.OrderBadgeResponse;

import java.util.Arrays;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 通知
 */
public class FeedPresenterNotice extends FeedPresenter {

    private static final String TAG = "FeedPresenterNotice";

    public FeedPresenterNotice(FeedView view) {
        super(view);
    }

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;
    private OrderBadgeManager mOrderBadgeManager;
    /**
     * Holds the newest badge listener; each listener compares itself with this field so that only
     * the reply to the latest loadBadge call reaches the view.
     */
    private OrderBadgeManager.OnBadgeLoadListener mOnBadgeLoadListener;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        // createInitDataSubscription, createMoreDataSubscription and loadAndReplaceOrderBadge all
        // dereference these fields, so they depend on this method having run first.
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mOrderBadgeManager = OrderBadgeManager.getInstance();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // Runs before the notice request is built, so the badge row shows the cached value while
        // the notices are still loading.
        loadAndReplaceOrderBadge();
        // The request runs on the IO scheduler and every callback below runs on the Android main
        // thread, so the presenter state and the view can be touched directly.
        return mDefaultApiService
                .getNotices(
                        mSessionManager.getUserId(),
                        mSessionManager.getAuth()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<Notice>>>() {
                    @Override
                    public void onCompleted() {
                        onInitDataLoadCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onInitDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<Notice>> response) {
                        // If this check or the foreground check throws, RxJava 1's subscribe
                        // wrapper catches the exception and calls onError, so the page goes to
                        // onInitDataLoadError and is never shown.
                        AvailableUtil.mustAvailable(FeedPresenterNotice.this);
                        mustForegroundOrThrow();

                        // The whole response is serialised to JSON only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            // A failed validation is replaced by a SimpleMessageException with a
                            // fixed message; because it is thrown from onNext, it also ends up in
                            // onError.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // 服务器忙
                            throw new SimpleMessageException("\u670d\u52a1\u5668\u5fd9");
                        }

                        // Replaces the list with this page and keeps response.response.next, which
                        // createMoreDataSubscription later reads back through getNextUrl.
                        setFeedData(560, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Captured before the request so the response can be matched against the next URL that is
        // current when it arrives.
        final String nextUrl = getNextUrl();
        return mDefaultApiService
                .getNoticesWithUrl(
                        nextUrl,
                        mSessionManager.getAuth()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<Notice>>>() {
                    @Override
                    public void onCompleted() {
                        onMoreDataLoadComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onMoreDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<Notice>> response) {
                        AvailableUtil.mustAvailable(FeedPresenterNotice.this);
                        mustForegroundOrThrow();
                        // This compares references with the captured value: if the base presenter
                        // stored another next URL in the meantime, for example after a reload, the
                        // page is dropped without appending and onCompleted still follows.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }
                        // A page that arrives after the more-loading state was cleared is
                        // discarded in the same way.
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

                        // Uses the same first argument as the initial load, so appended items sit
                        // in the same kind of row, and replaces the stored next link with this
                        // page's.
                        appendFeedData(560, response.response.results, response.response.next);
                    }
                });
    }

    /**
     * 加载订单统计，如果服务器返回的数据和已有的数据不相同则更新数据
     */
    private void loadAndReplaceOrderBadge() {
        // Without a view nothing is shown and no badge reload is started.
        FeedView view = getView();
        if (view != null) {
            // Wraps the manager's current badge in a one-element list so the row appears at once,
            // before the server replies.
            view.setFeedData(460, Arrays.<OrderBadgeResponse>asList(mOrderBadgeManager.getBadge()));

            // A new listener is created on every call and overwrites the field, which makes any
            // listener from an earlier call stale.
            mOnBadgeLoadListener = new OrderBadgeManager.OnBadgeLoadListener() {
                @Override
                public void onBadgeLoad(@NonNull OrderBadgeResponse badge) {
                    // A reply to an older loadBadge call fails this identity test and is ignored,
                    // so a slow earlier reply cannot overwrite a newer one.
                    if (mOnBadgeLoadListener == this) {
                        // 没有重新调用 loadBadge 方法，数据是最新的
                        FeedView view = getView();
                        if (view != null) {
                            view.setFeedData(460, Arrays.asList(badge));
                        }
                    }
                }
            };

            mOrderBadgeManager.loadBadge(
                    mDefaultApiService,
                    mSessionManager,
                    mOnBadgeLoadListener);
        }
    }

}
