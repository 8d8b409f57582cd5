/*
 * Drives a drawing's detail screen: first the drawing itself, then its comments on demand. The
 * initial load fetches the drawing by id, sets an empty 530 list and then shows the drawing under
 * 520, passing the literal "next" as the next marker when the drawing has a non-empty drawing URL.
 * createMoreDataSubscription treats that marker as a request for the first comment page and
 * fetches it by id. Any other next URL goes to the inherited comment paging. The fields and
 * getDrawingId are redeclared here because the parent's copies are private.
 */
package com.milera.huawo.ext.feed;

import android.text.TextUtils;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.rx.SubscriptionHolder;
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
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.DrawingResponse;
import com.milera.huawo.ext.api.entity.MessageResponse;

import java.util.Arrays;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 作品详情页面
 */
public class FeedPresenterDrawingDetail extends FeedPresenterDrawingCommentList {

    private static final String TAG = "FeedPresenterDrawingDetail";

    public FeedPresenterDrawingDetail(FeedView view) {
        super(view);
    }

    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;

    private SubscriptionHolder mDefaultSubscriptionHolder;

    @Override
    protected void onInitBackground() {
        // The parent's hook must run too: the inherited createMoreDataSubscription uses the
        // parent's own private service and session fields, and only that hook fills them.
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();

        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    /**
     * Same rules as the parent's private copy, which this class cannot reach: any id at or below
     * zero, such as "0", is logged under this class's TAG and returned as -1.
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
        return mDefaultApiService.drawingDetail(getDrawingId(), mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<DrawingResponse>>() {
                    @Override
                    public void onCompleted() {
                        onInitDataLoadCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onInitDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<DrawingResponse> response) {
                        // Unlike the list loads, this path calls neither mustForegroundOrThrow nor
                        // the debug-build response log.
                        AvailableUtil.mustAvailable(FeedPresenterDrawingDetail.this);

                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // A validation failure becomes a detail-specific retry message,
                            // delivered to onInitDataLoadError because RxJava routes exceptions
                            // thrown in onNext to onError.
                            throw new SimpleMessageException("详情信息载入失败，请稍后重试");
                        }

                        Drawing drawing = response.response.drawing;

                        // TextUtils.isEmpty is true for both null and "", so in those cases next
                        // stays null and the drawing is shown with no marker; otherwise it is set
                        // to the literal that createMoreDataSubscription compares getNextUrl
                        // against.
                        String next = null;
                        if (!TextUtils.isEmpty(drawing.getDrawingUrl())) {
                            next = "next";
                        }

                        // 先创建一个空的评论列表
                        setFeedData(530, null, null);

                        // 再创建详情
                        setFeedData(520, Arrays.asList(drawing), next);

                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Compared with equals, so only the exact literal "next" selects the first-page branch; a
        // real URL, or null, is handed to the parent's URL-based paging.
        if (!"next".equals(getNextUrl())) {
            return super.createMoreDataSubscription();
        }

        // Fetches comment page one by drawing id, not by URL, because the "next" marker carries no
        // URL to follow.
        return mDefaultApiService.drawingCommentList(getDrawingId(), mSessionManager.getAuth())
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
                        AvailableUtil.mustAvailable(FeedPresenterDrawingDetail.this);
                        // Unlike the parent's load-more, this branch does not check the captured
                        // next URL or the loading state before using the page.
                        mustForegroundOrThrow();

                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            throw new SimpleMessageException("服务器忙");
                        }

                        // setFeedData, as in the initial load, fills the 530 section that was
                        // created empty there, and passes the server's next link along for later
                        // paging.
                        setFeedData(530, response.response.results, response.response.next);
                    }
                });
    }
}
