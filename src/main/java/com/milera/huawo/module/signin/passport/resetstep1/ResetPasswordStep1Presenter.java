/*
 * Validates the username typed on the first reset-password screen and picks the next step. Each
 * text change re-runs validate without messages to toggle submit. A submit click runs it again
 * with messages. An email then triggers a server request before the email step opens, while a
 * phone number opens the phone step at once. The service and the subscription holder are set up in
 * onInitBackground, and click handlers run through runAfterInit behind a shared click event tag.
 */
package com.milera.huawo.module.signin.passport.resetstep1;

import android.text.TextUtils;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.RegexUtil;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.ext.SimpleGson;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.passport.api.ZcoolPassportApiServiceCompile;
import com.milera.passport.api.entity.SimpleResult;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPasswordStep1Presenter extends BasePresenter<ResetPasswordStep1View> {

    private static final String TAG = "ResetPasswordStep1Presenter";

    /**
     * Assigned in onInitBackground; sendResetEmail uses it and is reached only from a runnable
     * handed to runAfterInit.
     */
    private ZcoolPassportApiServiceCompile mZcoolPassportApiServiceCompile;

    public ResetPasswordStep1Presenter(ResetPasswordStep1View view) {
        super(view);
    }

    /**
     * Receives the subscription of each email request, alongside the service assigned in
     * onInitBackground.
     */
    private SubscriptionHolder mDefaultSubscriptionHolder;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mZcoolPassportApiServiceCompile = ApiServiceManager.getInstance().getZcoolPassportApiServiceCompile();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        // Sets the first submit state, so a prefilled valid username leaves submit enabled from
        // the start.
        ResetPasswordStep1View view = getView();
        if (view != null) {
            onViewContentChanged();
        }
    }

    /**
     * Shared by onBackClick and onSubmitClick, so both clicks pass through the same mark check.
     */
    private final EventTag mEventClick = EventTag.newTag();

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ResetPasswordStep1View view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onViewContentChanged() {
        ResetPasswordStep1View view = getView();
        if (view != null) {
            // Passing false keeps validation silent while typing; messages appear only on submit.
            if (validate(false)) {
                view.setSubmitEnable(true);
            } else {
                view.setSubmitEnable(false);
            }
        }
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ResetPasswordStep1View view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    onSubmit();
                }
            }
        });
    }

    private void onSubmit() {
        // Validates again, this time with messages, before acting on the username.
        if (validate(true)) {
            ResetPasswordStep1View view = getView();
            if (view != null) {
                String username = view.getUsername();
                // Email is checked first, so a string that both patterns accept is treated as an
                // email.
                if (RegexUtil.isEmail(username)) {
                    sendResetEmail(username);
                } else if (RegexUtil.isPhoneNumber(username)) {
                    view.openNextWithPhone(username);
                } else {
                    // Reached only if the username read here matches neither pattern, which
                    // validate had just ruled out for its own read; nothing is shown to the user.
                    CommonLog.e(TAG + " error status username " + username);
                }
            }
        }
    }

    private void sendResetEmail(final String email) {
        final ResetPasswordStep1View view = getView();
        if (view != null) {
            // Disabled while the request runs, so repeated clicks cannot start a second request;
            // onError and resetEmailSendSuccess turn it back on.
            view.setSubmitEnable(false);
            // The request runs on an io thread and its callbacks run on the main thread, where the
            // view calls are made.
            mDefaultSubscriptionHolder.setSubscription(mZcoolPassportApiServiceCompile
                    .validateSmsCode(email, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResult>() {
                        @Override
                        public void onCompleted() {
                            // do nothing
                        }

                        @Override
                        public void onError(Throwable e) {
                            ResetPasswordStep1View view = getView();
                            if (view != null) {
                                // Falls back to a generic server-busy message when the network
                                // helper shows nothing for this throwable.
                                if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                    ToastUtil.showMessage("服务器忙，请稍后再试");
                                }

                                view.setSubmitEnable(true);
                            }
                        }

                        @Override
                        public void onNext(SimpleResult response) {
                            AvailableUtil.mustAvailable(ResetPasswordStep1Presenter.this);
                            if (App.getBuildConfigAdapter().isDebug()) {
                                CommonLog.d(TAG + " onNext signInWithToken " + SimpleGson.getSimpleGson().toJson(response));
                            }

                            // A false result throws SimpleMessageException with the server
                            // message, or with a generic one when that message is empty. RxJava's
                            // subscribe wrapper routes an exception thrown from onNext to onError,
                            // which re-enables submit.
                            if (response.result) {
                                resetEmailSendSuccess(email);
                            } else {
                                if (!TextUtils.isEmpty(response.msg)) {
                                    throw new SimpleMessageException(response.msg);
                                }
                                throw new SimpleMessageException("服务器忙，请稍后再试");
                            }
                        }
                    }));
        }
    }

    private void resetEmailSendSuccess(String email) {
        ResetPasswordStep1View view = getView();
        if (view != null) {
            // Re-enables submit before leaving, so returning to this screen finds the button
            // usable.
            view.setSubmitEnable(true);
            view.openNextWithEmail(email);
        }
    }

    /**
     * Example: empty text gives false with the enter-phone-or-email message, and text that is
     * neither email nor phone gives false with the enter-valid message. A valid email gives true.
     * The result is false when no view is attached, and messages appear only when showMessage is
     * true.
     */
    protected boolean validate(boolean showMessage) {
        ResetPasswordStep1View view = getView();
        boolean result;
        if (view != null) {
            String username = view.getUsername();
            if (TextUtils.isEmpty(username)) {
                if (showMessage) {
                    ToastUtil.showMessage("请输入手机号或电子邮箱");
                }
                result = false;
            } else if (!RegexUtil.isEmail(username) &&
                    !RegexUtil.isPhoneNumber(username)) {
                if (showMessage) {
                    ToastUtil.showMessage("请输入有效的手机号或者电子邮箱");
                }
                result = false;
            } else {
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }
}
