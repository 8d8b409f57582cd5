/*
 * Drives a sign-in screen that uses a phone number and an SMS code, working through the view
 * interface. It reads the phone and code from the view, validates them, and turns the send-code
 * and submit buttons on or off. Sending a code starts a 60-second countdown that keeps the send
 * button disabled, and a failed request cancels it. Signing in posts the code, the phone and a
 * fixed client string, then stores the returned token and user in the session manager before
 * telling the view. The API service and the subscription holder are set in onInitBackground, and
 * every click path reaches them through runAfterInit.
 */
package com.milera.huawo.module.signin.huawowithsmscode;

import android.os.CountDownTimer;
import android.support.annotation.CallSuper;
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
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.SimpleGson;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.SimpleMessage;
import com.milera.huawo.ext.api.entity.TokenResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignInHuawoWithSmscodePresenter extends BasePresenter<SignInHuawoWithSmscodeView> {
    private static final String TAG = "SignInHuawoWithSmscodePresenter";

    private DefaultApiService mDefaultApiService;

    /**
     * One tag shared by the submit, send-code and back clicks; each handler acts only when
     * getSimpleEventTag().mark returns true for this tag.
     */
    protected final EventTag mEventClick = EventTag.newTag();

    private SessionManager mSessionManager;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    /**
     * Created together with the presenter rather than in init. onViewContentChanged reads its
     * running flag so it leaves the send button alone while a countdown is active.
     */
    private SendSmsCodeCountDown mSendSmsCodeCountDown = new SendSmsCodeCountDown();

    /**
     * Counts down 60 seconds in one-second ticks. CountDownTimer has no public running flag, so
     * mRunning tracks that state: it is set on start and cleared on cancel or finish.
     */
    private class SendSmsCodeCountDown extends CountDownTimer {
        private boolean mRunning;

        public SendSmsCodeCountDown() {
            super(60 * 1000, 1000);
        }

        /**
         * Disables the send button before the timer starts, so the button is already off before
         * the first tick arrives.
         */
        public void startCountDown(SignInHuawoWithSmscodeView view) {
            mRunning = true;
            view.setSendSmsCodeEnable(false);
            super.start();
        }

        public boolean isRunning() {
            return mRunning;
        }

        /**
         * Stops the timer and restores the default label and enabled state at once, without
         * waiting for onFinish; sendSmsCode calls this when the request fails.
         */
        public void cancelCountDown(SignInHuawoWithSmscodeView view) {
            super.cancel();
            view.setSendSmsCodeText("获取验证码");
            view.setSendSmsCodeEnable(true);
            mRunning = false;
        }

        /**
         * Each tick is posted through runAfterInit and checks the view again, because the view may
         * be gone by then. The label shows whole seconds by integer division: 59,400 ms left shows
         * 59.
         */
        @Override
        public void onTick(final long millisUntilFinished) {
            runAfterInit(true, new Runnable() {
                @Override
                public void run() {
                    SignInHuawoWithSmscodeView view = getView();
                    if (view != null) {
                        view.setSendSmsCodeEnable(false);
                        view.setSendSmsCodeText(millisUntilFinished / 1000 + "秒");
                    }
                }
            });
        }

        @Override
        public void onFinish() {
            // Cleared before the posted view update runs, so onViewContentChanged may take control
            // of the send button again from this point.
            mRunning = false;
            runAfterInit(true, new Runnable() {
                @Override
                public void run() {
                    SignInHuawoWithSmscodeView view = getView();
                    if (view != null) {
                        view.setSendSmsCodeEnable(true);
                        view.setSendSmsCodeText("获取验证码");
                    }
                }
            });
        }
    }

    public SignInHuawoWithSmscodePresenter(SignInHuawoWithSmscodeView view) {
        super(view);
    }

    /**
     * Loads the API service and the session manager and creates the subscription holder; these
     * fields stay null until this method has run.
     */
    @CallSuper
    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    /**
     * Brings the button states in line with the initial field contents once the view exists.
     */
    @CallSuper
    @Override
    public void onPrepared() {
        SignInHuawoWithSmscodeView view = getView();
        if (view == null) {
            return;
        }

        onViewContentChanged();
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignInHuawoWithSmscodeView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    signIn();
                }
            }
        });
    }

    public void onSendSmsCodeClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignInHuawoWithSmscodeView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    sendSmsCode();
                }
            }
        });
    }

    /**
     * Needs a well-formed phone number; otherwise it shows a toast and sends no request. The
     * countdown starts before the request, so the button is disabled immediately.
     */
    private void sendSmsCode() {
        SignInHuawoWithSmscodeView view = getView();
        if (view == null) {
            return;
        }

        final String phoneNumber = view.getPhone();
        if (!RegexUtil.isPhoneNumber(phoneNumber)) {
            ToastUtil.showMessage("手机号码无效");
            return;
        }

        mSendSmsCodeCountDown.startCountDown(view);
        Subscription subscription = mDefaultApiService.getAuthSmscode(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<SimpleMessage>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SignInHuawoWithSmscodeView view = getView();
                        if (view == null) {
                            return;
                        }

                        // The network message is shown, then the countdown is cancelled so the
                        // user can retry at once.
                        ToastUtil.showDefaultNetworkThrowableMessage(e);
                        mSendSmsCodeCountDown.cancelCountDown(view);
                    }

                    @Override
                    public void onNext(ApiResponse<SimpleMessage> response) {
                        // The presenter must still be available before the response is handled.
                        AvailableUtil.mustAvailable(SignInHuawoWithSmscodePresenter.this);
                        // A response that fails validation becomes a SimpleMessageException that
                        // carries the server's message field, or a generic text when that field is
                        // empty. In RxJava 1 an exception thrown from onNext is passed to onError,
                        // which shows it and cancels the countdown.
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            e.printStackTrace();
                            if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                                throw new SimpleMessageException(response.response.message);
                            } else {
                                throw new SimpleMessageException("服务器忙，请稍后再试");
                            }
                        }
                    }
                });
        // Sign-in stores its subscription in the same holder, so the two requests share it.
        mDefaultSubscriptionHolder.setSubscription(subscription);
    }

    /**
     * Validates with messages shown, then disables submit while the request is pending. It sends
     * the code, the phone and the fixed client string "androidApp".
     */
    private void signIn() {
        if (!validate(true)) {
            return;
        }

        SignInHuawoWithSmscodeView view = getView();
        if (view == null) {
            return;
        }

        view.setSubmitEnable(false);
        Subscription subscription = mDefaultApiService.signInWithSmscode(
                view.getSmsCode(),
                view.getPhone(),
                "androidApp")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<TokenResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SignInHuawoWithSmscodeView view = getView();
                        if (view == null) {
                            return;
                        }

                        // Shows the generic failure toast only when the shared helper returns
                        // false, which means it showed no network message.
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("登录失败，请稍后再试");
                        }
                        // Submit is turned back on only on error; after a successful sign-in it
                        // stays disabled.
                        view.setSubmitEnable(true);
                    }

                    @Override
                    public void onNext(ApiResponse<TokenResponse> response) {
                        AvailableUtil.mustAvailable(SignInHuawoWithSmscodePresenter.this);
                        // The full response is logged as JSON only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext signInWithToken " + SimpleGson.getSimpleGson().toJson(response));
                        }
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // This reads the server's err field, while sendSmsCode reads message.
                            if (response.response != null && !TextUtils.isEmpty(response.response.err)) {
                                throw new SimpleMessageException(response.response.err);
                            } else {
                                throw new SimpleMessageException("服务器忙");
                            }
                        }
                        // Reached only when validateOrThrow did not throw. The session is stored
                        // before the view is told, so it already exists when navigation starts.
                        mSessionManager.signIn(response.response.token, response.response.user);
                        signInSuccess();
                    }
                });
        mDefaultSubscriptionHolder.setSubscription(subscription);
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignInHuawoWithSmscodeView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

    /**
     * Does nothing if the view has already gone.
     */
    private void signInSuccess() {
        SignInHuawoWithSmscodeView view = getView();
        if (view == null) {
            return;
        }

        view.dispatchSignInSuccess();
    }

    /**
     * Checks in order: view present, phone non-empty, phone accepted by RegexUtil.isPhoneNumber,
     * SMS code non-empty. The first failing check ends the loop with false and, when showMessage
     * is true, shows only its own toast. The do/while(false) lets each check break out to the
     * single return. Example: with phone and code both empty, only the phone-required message
     * appears.
     */
    protected boolean validate(boolean showMessage) {
        boolean result;
        do {
            SignInHuawoWithSmscodeView view = getView();
            if (view == null) {
                result = false;
                break;
            }

            if (TextUtils.isEmpty(view.getPhone())) {
                if (showMessage) {
                    ToastUtil.showMessage("需要手机号");
                }
                result = false;
                break;
            }

            if (!RegexUtil.isPhoneNumber(view.getPhone())) {
                if (showMessage) {
                    ToastUtil.showMessage("手机号码无效");
                }
                result = false;
                break;
            }

            if (TextUtils.isEmpty(view.getSmsCode())) {
                if (showMessage) {
                    ToastUtil.showMessage("需要手机验证码");
                }
                result = false;
                break;
            }

            result = true;
        } while (false);
        return result;
    }

    /**
     * Called from onPrepared and on each field change. The submit button follows validate(false),
     * so no toasts appear here.
     */
    public void onViewContentChanged() {
        SignInHuawoWithSmscodeView view = getView();
        if (view == null) {
            return;
        }

        if (validate(false)) {
            view.setSubmitEnable(true);
        } else {
            view.setSubmitEnable(false);
        }

        // During a countdown the timer controls the send button. Otherwise the button follows
        // whether the phone is well formed.
        if (!mSendSmsCodeCountDown.isRunning()) {
            // 不是倒计时状态中
            if (RegexUtil.isPhoneNumber(view.getPhone())) {
                view.setSendSmsCodeEnable(true);
            } else {
                view.setSendSmsCodeEnable(false);
            }
        }
    }
}
