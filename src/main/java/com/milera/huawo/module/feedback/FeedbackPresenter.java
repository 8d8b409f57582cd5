/*
 * Handles the feedback screen's user actions and sends the form to the server. Each click handler
 * runs through runAfterInit and returns if the view is gone. It goes on only when
 * getSimpleEventTag().mark accepts the single mClickEvent tag, so back, type and submit clicks all
 * pass one shared gate. A submit validates the fields, shows a progress dialog and calls
 * sendFeedback on an io thread, with results observed on the main thread. On success it hides the
 * dialog, shows a thanks toast and closes the screen. The API service, session manager and
 * subscription holder are set in onInitBackground, and dispatchSubmitClick, reached only inside
 * runAfterInit, uses all three.
 */
package com.milera.huawo.module.feedback;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.SimpleMessage;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackPresenter extends BasePresenter<FeedbackView> {

    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    private SessionManager mSessionManager;

    /**
     * One tag is shared by all three click handlers, so they are gated together rather than each
     * one separately.
     */
    private EventTag mClickEvent = EventTag.newTag();

    public FeedbackPresenter(FeedbackView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        // Fills the API service, session and subscription holder fields that dispatchSubmitClick
        // later uses without null checks.
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();

        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        FeedbackView view = getView();
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                FeedbackView view = getView();
                if (view == null) {
                    return;
                }

                // When mark returns false the click is dropped silently; the type and submit
                // handlers use the same check on the same tag.
                if (!getSimpleEventTag().mark(mClickEvent)) {
                    return;
                }

                view.dispatchBack();
            }
        });
    }

    public void onTypeTextClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                FeedbackView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mClickEvent)) {
                    return;
                }

                view.showTypeSelector();
            }
        });
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                FeedbackView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mClickEvent)) {
                    return;
                }

                dispatchSubmitClick();
            }
        });
    }

    /**
     * Returns false when the view is gone or validation fails, and true once the request has
     * started; onSubmitClick ignores the result.
     */
    private boolean dispatchSubmitClick() {
        FeedbackView view = getView();
        if (view == null) {
            return false;
        }

        // The type is sent exactly as read, while the content is trimmed first; for example, "  hi
        // " goes out as "hi".
        String type = view.getFeedbackType();
        String content = view.getContentInput();
        if (content != null) {
            content = content.trim();
        }

        // validate reads both fields from the view again and shows a toast for the first check
        // that fails.
        if (!validate(true)) {
            return false;
        }

        view.showLoadingDialog("处理中，请稍后...");
        // The request subscribes on Schedulers.io and delivers on the Android main thread, so the
        // view and toast calls in the callbacks run on the UI thread; the subscription is handed
        // to the holder.
        mDefaultSubscriptionHolder.setSubscription(mDefaultApiService.sendFeedback(type, content, mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<SimpleMessage>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        FeedbackView view = getView();
                        if (view == null) {
                            return;
                        }

                        // A generic busy toast is shown only when the network-error helper returns
                        // false; after that the dialog is hidden.
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("服务器忙，请稍候再试");
                        }
                        view.hideLoadingDialog();
                    }

                    @Override
                    public void onNext(ApiResponse<SimpleMessage> response) {
                        FeedbackView view = getView();
                        if (view == null) {
                            return;
                        }

                        try {
                            // A response that fails validation becomes a SimpleMessageException
                            // carrying the server's message, or a generic busy message when the
                            // server sent none, and the success steps below do not run.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                                throw new SimpleMessageException(response.response.message);
                            } else {
                                throw new SimpleMessageException("服务器忙");
                            }
                        }

                        // The dialog is dismissed before closeSelf, so it is not left attached to
                        // a finishing activity.
                        view.hideLoadingDialog();
                        ToastUtil.showMessage("谢谢你的反馈");
                        view.closeSelf();
                    }
                }));

        return true;
    }

    /**
     * Returns true only when a type is set, the trimmed content is non-empty and has at
     * most 100 chars. showMessage controls toasts.
     */
    private boolean validate(boolean showMessage) {
        FeedbackView feedbackView = getView();
        if (feedbackView == null) {
            return false;
        }

        String type = feedbackView.getFeedbackType();
        if (TextUtils.isEmpty(type)) {
            if (showMessage) {
                ToastUtil.showMessage("请选择反馈类型");
            }
            return false;
        }

        String content = feedbackView.getContentInput();
        // Null content and whitespace-only content both count as empty; for example, "   " trims
        // to "" and fails here.
        if (TextUtils.isEmpty(content == null ? null : content.trim())) {
            if (showMessage) {
                ToastUtil.showMessage("请输入反馈内容");
            }
            return false;
        }

        // The limit applies to the trimmed length in chars, so 100 passes and 101 fails; content
        // cannot be null here because the check above already returned for null.
        if (content.trim().length() > 100) {
            if (showMessage) {
                ToastUtil.showMessage("反馈内容过长，最多只能100字");
            }
            return false;
        }

        return true;
    }

}
