/*
 * Runs a user search for the key in the view's extras and shows the matching users page by page.
 * The request is made on an io thread and handled on the Android main thread, with the inherited
 * hooks told of completion or errors. The first page replaces the feed, and each further page is
 * fetched from getNextUrl and appended. onInitBackground fills the service fields, so it has to
 * run before either subscription is created.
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
import com.milera.huawo.ext.api.entity.User;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedPresenterUserSearch extends FeedPresenter {

    private static final String TAG = "FeedPresenterUserSearch";

    public FeedPresenterUserSearch(FeedView view) {
        super(view);
    }

    /**
     * Null until onInitBackground assigns it.
     */
    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
    }

    /**
     * Returns "" when there is no view; otherwise the "extra.SEARCH_KEY" extra is made into text,
     * so a missing extra is sent as the literal text "null".
     */
    private String getSearchKey() {
        FeedView view = getView();
        if (view == null) {
            return "";
        }

        return view.getExtraParam("extra.SEARCH_KEY") + "";
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // The key is read only at subscription time; a new key needs a new init subscription.
        return mDefaultApiService.usersSearch(getSearchKey(), mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<User>>>() {
                    @Override
                    public void onCompleted() {
                        onInitDataLoadCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onInitDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<User>> response) {
                        // Exceptions thrown here reach onError through RxJava's wrapping of the
                        // subscriber, so they end in onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterUserSearch.this);
                        mustForegroundOrThrow();

                        // debug
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        // error
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // Any validation failure is reported with this one fixed message,
                            // whatever its cause.
                            throw new SimpleMessageException("服务器忙");
                        }

                        // Replaces the current feed with the first page of results and keeps its
                        // next link.
                        setFeedData(540,
                                response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // The URL is captured first, so the reply can be checked against the state at arrival
        // time.
        final String nextUrl = getNextUrl();
        return mDefaultApiService.usersSearchWithUrl(nextUrl, mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<User>>>() {
                    @Override
                    public void onCompleted() {
                        onMoreDataLoadComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onMoreDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<User>> response) {
                        AvailableUtil.mustAvailable(FeedPresenterUserSearch.this);
                        mustForegroundOrThrow();

                        // check
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }

                        // The reply is ignored when the loading-more state has ended, for example
                        // after cancellation.
                        if (!isMoreLoading()) {
                            CommonLog.d(TAG + " onNext loadMoreData more loading status changed(may cancel).");
                            return;
                        }

                        // debug
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadMoreData(" + nextUrl + ") " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        // error
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            throw new SimpleMessageException("服务器忙");
                        }

                        // Appends the page to the items already shown, passing on its next link.
                        appendFeedData(540,
                                response.response.results, response.response.next);
                    }
                });
    }

}
