/*
 * Runs a phone-binding sign-in. It checks the phone and SMS code, asks the server to send a code
 * for the token, locks the send button through a 60-second countdown, and posts the token, code
 * and phone to sign in. The submit, send-code and back handlers each run inside runAfterInit and
 * act only when getSimpleEventTag().mark(mEventClick) returns true. Network calls subscribe on the
 * io scheduler and deliver on the main thread, into holders created in onInitBackground. On
 * success the token and user go to SessionManager and the view is asked to navigate. close stops
 * the timer.
 */
package com.milera.huawo.module.signin.passport.continuetohuawo.fixphone;

import android.os.CountDownTimer;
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
import com.milera.huawo.ext.api.entity.SimpleMessage2;
import com.milera.huawo.ext.api.entity.TokenResponse;

import java.io.IOException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HuawoPassportFixPhonePresenter extends BasePresenter<HuawoPassportFixPhoneView> {
    private static final String TAG = "HuawoPassportFixPhonePresenter";

    public HuawoPassportFixPhonePresenter(HuawoPassportFixPhoneView view) {
        super(view);
    }

    /**
     * A CountDownTimer of 60000 ms that ticks every 1000 ms. It keeps its own mRunning flag
     * because the timer has no running query.
     */
    private class SendSmsCodeCountDown extends CountDownTimer {

        private boolean mRunning;

        public SendSmsCodeCountDown() {
            super(60 * 1000, 1000);
        }

        /**
         * Disables the send button before starting, so it cannot be tapped again while the request
         * and the countdown begin.
         */
        public void startCountDown(final HuawoPassportFixPhoneView view) {
            mRunning = true;
            view.setSendSmsCodeEnable(false);
            super.start();
        }

        public boolean isRunning() {
            return mRunning;
        }

        /**
         * Used when the code request fails. It restores the label and the button at once, so the
         * user can retry without waiting for onFinish.
         */
        public void cancelCountDown(final HuawoPassportFixPhoneView view) {
            super.cancel();
            view.setSendSmsCodeText("获取验证码");
            view.setSendSmsCodeEnable(true);
            mRunning = false;
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            runAfterInit(true, new Runnable() {
                @Override
                public void run() {
                    HuawoPassportFixPhoneView view = getView();
                    if (view != null) {
                        view.setSendSmsCodeEnable(false);
                        // Integer division sets the label: at 59400 ms left, 59400 / 1000 gives
                        // 59. The button is disabled again on every tick, which undoes any enable
                        // made in between.
                        view.setSendSmsCodeText(millisUntilFinished / 1000 + "秒");
                    }
                }
            });
        }

        @Override
        public void onFinish() {
            // Cleared before the posted runnable, so onViewContentChanged may take charge of the
            // send button straight away.
            mRunning = false;
            runAfterInit(true, new Runnable() {
                @Override
                public void run() {
                    HuawoPassportFixPhoneView view = getView();
                    if (view != null) {
                        view.setSendSmsCodeEnable(true);
                        view.setSendSmsCodeText("获取验证码");
                    }
                }
            });
        }
    }

    /**
     * One tag shared by all three click handlers, so they pass through the same mark check.
     */
    protected final EventTag mEventClick = EventTag.newTag();

    /**
     * Created in onInitBackground. submit and sendSmsCode run only inside runAfterInit, so these
     * holders are set by then.
     */
    private SubscriptionHolder mDefaultSubscriptionHolder;
    private SubscriptionHolder mSmsCodeSubscriptionHolder;

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    private SendSmsCodeCountDown mSendSmsCodeCountDown = new SendSmsCodeCountDown();

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
        mSmsCodeSubscriptionHolder = new SubscriptionHolder();
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                HuawoPassportFixPhoneView view = getView();
                if (view != null) {
                    // submit runs only when the mark succeeds, otherwise the tap is dropped.
                    if (getSimpleEventTag().mark(mEventClick)) {
                        submit();
                    }
                }
            }
        });
    }

    private void submit() {
        // validate(true) shows a toast for the first check that fails.
        if (!validate(true)) {
            return;
        }

        final HuawoPassportFixPhoneView view = getView();
        if (view == null) {
            return;
        }

        // Submit stays disabled while the request runs. Only onError enables it again, so after a
        // success it stays off.
        view.setSubmitEnable(false);
        // The SMS-code request is kept in its own holder, so the two requests do not replace each
        // other.
        mDefaultSubscriptionHolder.setSubscription(mDefaultApiService.signInWithTokenAndPhone(
                view.getToken(),
                view.getSmsCode(),
                view.getPhone(),
                "androidApp"
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<TokenResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        HuawoPassportFixPhoneView view = getView();
                        if (view != null) {
                            // The fixed fallback toast appears only when the network helper
                            // reports it showed nothing.
                            if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                ToastUtil.showMessage("登录失败，请稍后再试");
                            }
                            view.setSubmitEnable(true);
                        }
                    }

                    @Override
                    public void onNext(ApiResponse<TokenResponse> response) {
                        AvailableUtil.mustAvailable(HuawoPassportFixPhonePresenter.this);
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext signInWithToken " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        // A failed check becomes a SimpleMessageException carrying the server's
                        // err text, or a fixed text. RxJava's subscribe wrapper sends that
                        // exception to onError, which shows a toast and enables submit again.
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            if (response.response != null && !TextUtils.isEmpty(response.response.err)) {
                                throw new SimpleMessageException(response.response.err);
                            } else {
                                throw new SimpleMessageException("服务器忙");
                            }
                        }

                        // Reached only after validateOrThrow passes. The session is stored before
                        // the view is asked to navigate.
                        mSessionManager.signIn(response.response.token, response.response.user);
                        signInSuccess();
                    }
                }));
    }

    private void signInSuccess() {
        HuawoPassportFixPhoneView view = getView();
        if (view != null) {
            view.dispatchSignInSuccess();
        }
    }

    public void onSendSmsCodeClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                HuawoPassportFixPhoneView view = getView();
                if (view != null) {
                    // Shares mEventClick with submit and back.
                    if (getSimpleEventTag().mark(mEventClick)) {
                        sendSmsCode();
                    }
                }
            }
        });
    }

    private void sendSmsCode() {
        HuawoPassportFixPhoneView view = getView();
        if (view == null) {
            return;
        }

        String phoneNumber = view.getPhone();
        // Only the phone is checked here. The SMS code may still be empty when a code is
        // requested.
        if (!RegexUtil.isPhoneNumber(phoneNumber)) {
            ToastUtil.showMessage("手机号码无效");
            return;
        }

        // The countdown starts before the request, so the button locks at once. A success leaves
        // the countdown running.
        mSendSmsCodeCountDown.startCountDown(view);
        mSmsCodeSubscriptionHolder.setSubscription(mDefaultApiService.requestSmsCodeForToken(
                view.getToken(),
                phoneNumber).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<SimpleMessage2>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        HuawoPassportFixPhoneView view = getView();
                        if (view != null) {
                            ToastUtil.showDefaultNetworkThrowableMessage(e);
                            mSendSmsCodeCountDown.cancelCountDown(view);
                        }
                    }

                    @Override
                    public void onNext(ApiResponse<SimpleMessage2> response) {
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // This response nests the message in err.message, while the sign-in
                            // response carries err as a plain string.
                            if (response.response != null && response.response.err != null
                                    && !TextUtils.isEmpty(response.response.err.message)) {
                                throw new SimpleMessageException(response.response.err.message);
                            } else {
                                throw new SimpleMessageException("服务器忙，请稍后再试");
                            }
                        }
                    }
                }));
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                HuawoPassportFixPhoneView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mEventClick)) {
                        // If the mark fails, the back press is dropped and the activity stays
                        // open.
                        view.dispatchBack();
                    }
                }
            }
        });
    }

    /**
     * Checks run in order: phone empty, phone format, code empty. The code is only checked for
     * being non-empty. With uiTip false, nothing is shown.
     */
    private boolean validate(boolean uiTip) {
        HuawoPassportFixPhoneView view = getView();
        if (view == null) {
            return false;
        }

        if (TextUtils.isEmpty(view.getPhone())) {
            if (uiTip) {
                ToastUtil.showMessage("需要手机号");
            }
            return false;
        } else if (!RegexUtil.isPhoneNumber(view.getPhone())) {
            if (uiTip) {
                ToastUtil.showMessage("手机号码无效");
            }
            return false;
        }

        if (TextUtils.isEmpty(view.getSmsCode())) {
            if (uiTip) {
                ToastUtil.showMessage("需要手机验证码");
            }
            return false;
        }
        return true;
    }

    /**
     * Called on each edit. Submit is enabled exactly when validate(false) passes. For example, a
     * valid phone with an empty code disables submit and enables send.
     */
    public void onViewContentChanged() {
        HuawoPassportFixPhoneView view = getView();
        if (view == null) {
            return;
        }

        if (validate(false)) {
            view.setSubmitEnable(true);
        } else {
            view.setSubmitEnable(false);
        }

        // While the countdown runs, the timer owns the send button, so edits do not re-enable it
        // early.
        if (!mSendSmsCodeCountDown.isRunning()) {
            if (RegexUtil.isPhoneNumber(view.getPhone())) {
                view.setSendSmsCodeEnable(true);
            } else {
                view.setSendSmsCodeEnable(false);
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Plain cancel stops further ticks and onFinish without touching the view, unlike
        // cancelCountDown.
        mSendSmsCodeCountDown.cancel();
        super.close();
    }

}
