/*
 * Loads the comments of one drawing into the feed, page by page. onInitBackground must run first,
 * because it fills the session and API service fields that both subscription builders dereference.
 * The initial load fetches the first page by drawing id and hands the results and the server's
 * next link to setFeedData under code 530. Each later load fetches from the current next URL and
 * appends its page under the same code. Network work runs on the io scheduler and every callback
 * runs on the Android main thread, so the feed is updated there.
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
import com.milera.huawo.ext.api.entity.Comment;
import com.milera.huawo.ext.api.entity.MessageResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 作品的评论列表
 */
public class FeedPresenterDrawingCommentList extends FeedPresenter {

    private static final String TAG = "FeedPresenterDrawingCommentList";

    public FeedPresenterDrawingCommentList(FeedView view) {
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

    /**
     * Reads the view's "extra.DRAWING_ID" extra through String.valueOf, so an extra of any type
     * can be parsed, with -1 as getInt's fallback. Every result at or below zero is logged and
     * collapsed to -1: an extra of "42" returns 42, while "0" or "-7" returns -1. The caller does
     * not check the result, so -1 is what the API call then receives.
     */
    private int getDrawingId() {
        int drawingId = ParseUtil.getInt(String.valueOf(getView().getExtraParam("extra.DRAWING_ID")), -1);
        if (drawingId <= 0) {
            CommonLog.e(TAG + " invalid drawing id " + drawingId);
            drawingId = -1;
        }
        return drawingId;
    }

    @Override
    protected Subscription createInitDataSubscription() {
        return mDefaultApiService.drawingCommentList(getDrawingId(), mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<Comment>>>() {
                    @Override
                    public void onCompleted() {
                        onInitDataLoadCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onInitDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<Comment>> response) {
                        // If either guard throws, RxJava's subscribe wrapper routes the exception
                        // to onError, so the page is discarded and onInitDataLoadError reports it.
                        AvailableUtil.mustAvailable(FeedPresenterDrawingCommentList.this);
                        mustForegroundOrThrow();

                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            // A failed validation becomes a generic "server busy" message, which
                            // likewise ends in onInitDataLoadError and never reaches setFeedData.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            throw new SimpleMessageException("服务器忙");
                        }

                        // setFeedData rather than appendFeedData because this is the first page;
                        // the server's next link is passed along with the results.
                        setFeedData(530, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Captured before the request starts, so onNext can tell whether the stored next URL
        // changed while this page was loading.
        final String nextUrl = getNextUrl();
        return mDefaultApiService.drawingCommentListWithUrl(nextUrl, mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<Comment>>>() {
                    @Override
                    public void onCompleted() {
                        onMoreDataLoadComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onMoreDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<Comment>> response) {
                        AvailableUtil.mustAvailable(FeedPresenterDrawingCommentList.this);
                        mustForegroundOrThrow();

                        // The comparison is by reference: the page is dropped unless getNextUrl
                        // still returns the very String object captured above.
                        if (nextUrl != getNextUrl()) {
                            CommonLog.e(TAG + " onNext loadMoreData next url changed.");
                            return;
                        }

                        // A load-more that is no longer in progress when the page arrives, for
                        // example one cancelled meanwhile, also drops the page instead of
                        // appending it.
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

                        // Adds this page after the existing comments, under the same 530 code as
                        // the initial load, and passes on the server's new next link.
                        appendFeedData(530, response.response.results, response.response.next);
                    }
                });
    }

}
