/*
 * Loads, page by page, the users that one user follows and shows them in the feed. Both loads call
 * the API on an io thread and handle the reply on the Android main thread, reporting through the
 * inherited completion and error hooks. The first page replaces the feed through setFeedData, and
 * later pages are added through appendFeedData, using the URL that getNextUrl returns. The two
 * service fields are only set in onInitBackground, so it must run before either subscription
 * method.
 */
package com.milera.huawo.ext.feed;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.ParseUtil;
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

public class FeedPresenterUserFollowing extends FeedPresenter {

    private static final String TAG = "FeedPresenterUserFollowing";

    public FeedPresenterUserFollowing(FeedView view) {
        super(view);
    }

    /**
     * Stays null until onInitBackground runs; the subscription methods read it without a check.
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
     * Reads the user id from the view's "extra.USER_ID" extra; adding "" turns any object, null
     * included, into text, which is parsed with -1 as the fallback. Any value not above zero, such
     * as "0" or "-5", is logged and returned as -1, and -1 is also returned when there is no view.
     */
    private int getUserId() {
        FeedView view = getView();
        if (view == null) {
            return -1;
        }

        int userId = ParseUtil.getInt(view.getExtraParam("extra.USER_ID") + "", -1);
        if (userId <= 0) {
            CommonLog.e(TAG + " invalid user id " + userId);
            userId = -1;
        }

        return userId;
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // The id and the auth value are read once, when subscribing, so changing the extra later
        // does not affect a request already started.
        return mDefaultApiService.usersFollowing(getUserId(), mSessionManager.getAuth())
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
                        // With subscribe(Subscriber), RxJava sends an exception thrown in onNext
                        // to onError, so a failure in these checks or in validation ends in
                        // onInitDataLoadError instead of crashing.
                        AvailableUtil.mustAvailable(FeedPresenterUserFollowing.this);
                        mustForegroundOrThrow();

                        // debug
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        // error
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // The validation detail is dropped, so the error hook only sees this
                            // fixed message.
                            throw new SimpleMessageException("服务器忙");
                        }

                        // The constant 540 is passed through unchanged, together with the page's
                        // results and its next link.
                        setFeedData(540,
                                response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // The URL is captured before the request so that the reply can be compared with the
        // presenter's state when it arrives.
        final String nextUrl = getNextUrl();
        return mDefaultApiService.usersFollowingWithUrl(nextUrl, mSessionManager.getAuth())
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
                        AvailableUtil.mustAvailable(FeedPresenterUserFollowing.this);
                        mustForegroundOrThrow();

                        // check
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }

                        // If loading more has ended in the meantime, for example by cancellation,
                        // the reply is logged and nothing is appended.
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

                        // Adds this page after the items already shown instead of replacing them.
                        appendFeedData(540,
                                response.response.results, response.response.next);
                    }
                });
    }

}
