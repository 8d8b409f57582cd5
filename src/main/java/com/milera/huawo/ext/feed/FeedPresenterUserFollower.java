/*
 * Loads the followers of a user whose id the view supplies as an extra, and pages through them.
 * The initial request takes that id from getUserId plus the session's auth token, and fills the
 * list through setFeedData. Later pages are fetched from the next URL kept from the previous page
 * and added through appendFeedData, both with 540. Because paging follows the next URL, the user
 * id is read only for the first page. Responses are validated on the main thread, and any
 * exception thrown while handling one is delivered to onError.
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

public class FeedPresenterUserFollower extends FeedPresenter {

    private static final String TAG = "FeedPresenterUserFollower";

    public FeedPresenterUserFollower(FeedView view) {
        super(view);
    }

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        // Both subscription builders dereference these fields, so they depend on this method
        // having run first.
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
    }

    /**
     * 获取传递过来的 user id，如果不合法，则返回-1
     */
    private int getUserId() {
        // With no view there is no extra to read, so -1 is returned at once.
        FeedView view = getView();
        if (view == null) {
            return -1;
        }

        // String.valueOf turns a missing extra into the text "null" instead of passing null to the
        // parser; text that does not parse gives the default -1.
        int userId = ParseUtil.getInt(String.valueOf(view.getExtraParam("extra.USER_ID")), -1);
        // Zero and negative ids count as invalid; for example, "42" returns 42, while "0" is
        // logged and returns -1.
        if (userId <= 0) {
            CommonLog.e(TAG + " invalid user id " + userId);
            return -1;
        }

        return userId;
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // getUserId is evaluated once, when the subscription is built, and its value, including
        // -1, is sent as it is.
        return mDefaultApiService
                .usersFollower(
                        getUserId(),
                        mSessionManager.getAuth()
                )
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
                        // An exception from this check or the foreground check is caught by RxJava
                        // 1's subscribe wrapper and passed to onError, so the page reaches
                        // onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterUserFollower.this);
                        mustForegroundOrThrow();

                        // The response is serialised to JSON only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            // An invalid response becomes a SimpleMessageException with a fixed
                            // message, which also ends up in onError.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // 服务器忙
                            throw new SimpleMessageException("\u670d\u52a1\u5668\u5fd9");
                        }

                        // Replaces the follower list with the first page and keeps
                        // response.response.next for createMoreDataSubscription.
                        setFeedData(540, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Captured so the reply can be matched against the next URL that is current when it
        // arrives.
        final String nextUrl = getNextUrl();
        // Later pages need no user id, because the next URL returned with the previous page
        // already identifies the list.
        return mDefaultApiService
                .usersFollowerWithUrl(
                        nextUrl,
                        mSessionManager.getAuth()
                )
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
                        AvailableUtil.mustAvailable(FeedPresenterUserFollower.this);
                        mustForegroundOrThrow();
                        // This is a reference comparison; if another next URL was stored while the
                        // request was running, for example after a reload, the page is dropped.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }
                        // A page that arrives after more-loading has ended is dropped too, so a
                        // cancelled load does not append.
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

                        // Appends with the same 540 as the initial load and replaces the stored
                        // next link.
                        appendFeedData(540, response.response.results, response.response.next);
                    }
                });
    }

}
