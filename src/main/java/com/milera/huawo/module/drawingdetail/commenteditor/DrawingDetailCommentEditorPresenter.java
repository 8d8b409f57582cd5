/*
 * Drives comment submission for the editor screen: it reacts to back and submit clicks, checks the
 * text read from the view, posts it with the drawing id, target user id and session auth, and
 * reports the outcome back to the view. The API service, session manager and subscription holder
 * are created in onInitBackground, and the click handlers run their work through runAfterInit.
 * Both kinds of click share one event tag, which gates whether a click is acted on. The request
 * runs on the io scheduler and its results arrive on the Android main thread, where view methods
 * are called.
 */
package com.milera.huawo.module.drawingdetail.commenteditor;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.AvailableUtil;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.app.ApiBugReporter;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.Comment;
import com.milera.huawo.ext.api.entity.CommentResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DrawingDetailCommentEditorPresenter extends BasePresenter<DrawingDetailCommentEditorView> {

    private static final String TAG = "DrawingDetailCommentEditorPresenter";
    /**
     * One tag for both back and submit, so both click handlers pass through the same mark check.
     */
    private final EventTag mEventClick = EventTag.newTag();

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    public DrawingDetailCommentEditorPresenter(DrawingDetailCommentEditorView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDetailCommentEditorView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mEventClick)) {
                        view.dispatchBack();
                    }
                }
            }
        });
    }

    /**
     * Only marks the click and defers to submit; the network check happens in the activity before
     * this is called.
     */
    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDetailCommentEditorView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mEventClick)) {
                        submit();
                    }
                }
            }
        });
    }

    private void submit() {
        DrawingDetailCommentEditorView view = getView();
        if (view == null) {
            return;
        }

        // With an empty trimmed text, a view that allows auto close is simply finished; the editor
        // activity returns false, so the flow falls through to validate, which shows the
        // empty-content toast.
        if (TextUtils.isEmpty(view.getCommentContent()) && view.isAutoCloseIfEmptyContent()) {
            view.finishSelf();
            return;
        }

        if (validate(true)) {
            view.showLoadingConfirmDialog();

            // The values are copied into finals before the request, so the error reporter and the
            // callbacks see exactly what was sent even if the text changes in the meantime.
            final int drawingId = view.getDrawingId();
            final String commentContent = view.getCommentContent();
            final int toUserId = view.getToUserId();
            final String auth = mSessionManager.getAuth();
            // The holder keeps this request's subscription in place of any previous one.
            mDefaultSubscriptionHolder.setSubscription(mDefaultApiService
                    .publishDrawingComment(drawingId, commentContent, toUserId, auth)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiResponse<CommentResponse>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            DrawingDetailCommentEditorView view = getView();
                            if (view != null) {
                                ApiBugReporter.onApiPublishDrawingCommentFail(drawingId, commentContent, toUserId, auth, e);
                                view.hideLoadingConfirmDialog();
                                if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                    ToastUtil.showMessage("评论失败，请稍后再试");
                                }
                            }
                        }

                        @Override
                        public void onNext(ApiResponse<CommentResponse> response) {
                            DrawingDetailCommentEditorView view = getView();
                            if (view != null) {
                                AvailableUtil.mustAvailable(DrawingDetailCommentEditorPresenter.this);

                                // A response that fails validation is turned into a
                                // SimpleMessageException carrying the failure text, which is
                                // thrown out of onNext.
                                try {
                                    response.validateOrThrow();
                                } catch (Validator.ValidateException e) {
                                    throw new SimpleMessageException("评论失败，请稍后再试");
                                }

                                view.hideLoadingConfirmDialog();
                                // On success the created comment goes to the view, which sets
                                // RESULT_OK and finishes.
                                onDrawingCommentSuccess(response.response.comment);
                            }
                        }
                    }));
        }
    }

    private void onDrawingCommentSuccess(Comment comment) {
        DrawingDetailCommentEditorView view = getView();
        if (view != null) {
            view.finishWithComment(comment);
        }
    }

    /**
     * Returns true only when the view is live and the trimmed text is not empty; showTip controls
     * whether the empty-content toast appears.
     */
    private boolean validate(boolean showTip) {
        DrawingDetailCommentEditorView view = getView();
        if (view != null) {
            if (TextUtils.isEmpty(view.getCommentContent())) {
                if (showTip) {
                    ToastUtil.showMessage("评论内容不能为空");
                }
                return false;
            }
            return true;
        }
        return false;
    }
}
