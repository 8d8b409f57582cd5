/*
 * Validates the phone and SMS code for the reset flow, requests a code with a 60-second countdown
 * on the send button, and checks the code against the passport API before telling the view to move
 * to the next step. Services and both subscription holders are null until onInitBackground runs,
 * and each click handler does its work inside runAfterInit. Submit, send and back all pass through
 * the same mEventClick mark check. Requests run on the io scheduler and are observed on the main
 * thread. An exception thrown in a subscriber's onNext is passed by RxJava to that subscriber's
 * onError, which shows the toast and restores the buttons.
 */
package com.milera.huawo.module.signin.passport.resetstep2;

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
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.passport.api.ZcoolPassportApiServiceCompile;
import com.milera.passport.api.entity.SimpleResult;

import java.io.IOException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPasswordStep2Presenter extends BasePresenter<ResetPasswordStep2View> {

    private static final String TAG = "ResetPasswordStep2Presenter";

    private ZcoolPassportApiServiceCompile mZcoolPassportApiServiceCompile;
    private SessionManager mSessionManager;
    private SubscriptionHolder mDefaultSubscriptionHolder;
    private SubscriptionHolder mSendSmsCodeSubscriptionHolder;

    public ResetPasswordStep2Presenter(ResetPasswordStep2View v) {
        super(v);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mZcoolPassportApiServiceCompile = ApiServiceManager.getInstance().getZcoolPassportApiServiceCompile();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
        mSendSmsCodeSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        ResetPasswordStep2View view = getView();
        if (view != null) {
            onViewContentChanged();
        }
    }

    /**
     * A single tag shared by submit, send-code and back, so all three pass the same
     * getSimpleEventTag().mark check.
     */
    protected final EventTag mEventClick = EventTag.newTag();

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ResetPasswordStep2View view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mEventClick)) {
                        submit();
                    }
                }
            }
        });
    }

    /**
     * Counts down on the send button after a code request; mRunning lets onViewContentChanged
     * leave the button alone while the countdown is active.
     */
    private class SendSmsCodeCountDown extends CountDownTimer {

        private boolean mRunning;

        public SendSmsCodeCountDown() {
            // 60 000 ms in total, ticking every 1 000 ms.
            super(1000L * 60, 1000L);
        }

        public void startCountDown(ResetPasswordStep2View view) {
            mRunning = true;
            view.setSendSmsCodeEnable(false);
            super.start();
        }

        public boolean isRunning() {
            return mRunning;
        }

        public void cancelCountDown(ResetPasswordStep2View view) {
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
                    ResetPasswordStep2View v = getView();
                    if (v != null) {
                        v.setSendSmsCodeEnable(false);
                        // Integer division gives whole seconds left, e.g. 42 700 ms shows 42.
                        v.setSendSmsCodeText((millisUntilFinished / 1000L) + "秒");
                    }
                }
            });
        }

        @Override
        public void onFinish() {
            // Cleared before the UI reset is posted, so a text change in between can already
            // re-enable the button.
            mRunning = false;
            runAfterInit(true, new Runnable() {
                @Override
                public void run() {
                    ResetPasswordStep2View v = getView();
                    if (v != null) {
                        v.setSendSmsCodeEnable(true);
                        v.setSendSmsCodeText("获取验证码");
                    }
                }
            });
        }
    }

    private SendSmsCodeCountDown mSendSmsCodeCountDown = new SendSmsCodeCountDown();

    public void onSendSmsCodeClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ResetPasswordStep2View view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mEventClick)) {
                        sendSmsCode();
                    }
                }
            }
        });
    }

    /**
     * Checks the phone, then starts the countdown before the request so the button is disabled at
     * once; a failed request cancels the countdown and restores the label.
     */
    private void sendSmsCode() {
        ResetPasswordStep2View view = getView();
        if (view != null) {
            String phoneNumber = view.getPhone();
            if (!RegexUtil.isPhoneNumber(phoneNumber)) {
                ToastUtil.showMessage("手机号码无效");
                return;
            }

            mSendSmsCodeCountDown.startCountDown(view);
            // Send uses its own subscription holder, separate from submit.
            mSendSmsCodeSubscriptionHolder.setSubscription(mZcoolPassportApiServiceCompile.sendSMSCode(phoneNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResult>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ResetPasswordStep2View v = getView();
                            if (v != null) {
                                ToastUtil.showDefaultNetworkThrowableMessage(e);
                                mSendSmsCodeCountDown.cancelCountDown(v);
                            }
                        }

                        @Override
                        public void onNext(SimpleResult response) {
                            AvailableUtil.mustAvailable(ResetPasswordStep2Presenter.this);
                            // A false result throws with the server message, or a fixed fallback
                            // when it is empty; onError then shows it and resets the countdown.
                            if (!response.result) {
                                if (!TextUtils.isEmpty(response.msg)) {
                                    throw new SimpleMessageException(response.msg);
                                }
                                throw new SimpleMessageException("服务器忙，请稍后再试");
                            }
                        }
                    }));
        }
    }

    /**
     * Shows a message for the first failing check, otherwise disables submit for the request; only
     * onError re-enables it, so after success it stays disabled while the next screen opens.
     */
    private void submit() {
        if (!validate(true)) {
            return;
        }

        ResetPasswordStep2View view = getView();
        if (view != null) {
            view.setSubmitEnable(false);
            final String phone = view.getPhone();
            final String smscode = view.getSmsCode();
            mDefaultSubscriptionHolder.setSubscription(mZcoolPassportApiServiceCompile.validateSmsCode(phone, smscode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResult>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ResetPasswordStep2View v = getView();
                            if (v != null) {
                                // The fixed fallback toast is shown only when
                                // showDefaultNetworkThrowableMessage returns false.
                                if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                    ToastUtil.showMessage("服务器忙，请稍后再试");
                                }
                                v.setSubmitEnable(true);
                            }
                        }

                        @Override
                        public void onNext(SimpleResult response) {
                            AvailableUtil.mustAvailable(ResetPasswordStep2Presenter.this);
                            if (App.getBuildConfigAdapter().isDebug()) {
                                CommonLog.d(TAG + " onNext signInWithToken " + SimpleGson.getSimpleGson().toJson(response));
                            }
                            if (response.result) {
                                // The arguments go in as (smscode, phone) to match
                                // smscodeValidateSuccess's parameter order, which passes them on
                                // to the view as (phone, smsCode).
                                smscodeValidateSuccess(smscode, phone);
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

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ResetPasswordStep2View view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mEventClick)) {
                        view.dispatchBack();
                    }
                }
            }
        });
    }

    private void smscodeValidateSuccess(String smscode, String phone) {
        ResetPasswordStep2View view = getView();
        if (view != null) {
            view.dispatchValidateSuccess(phone, smscode);
        }
    }

    /**
     * Checks in order: phone empty, phone failing the regex, code empty; the first failure decides
     * the toast. Passing false checks silently, for button enabling.
     */
    protected boolean validate(boolean showMessage) {
        boolean result = false;
        ResetPasswordStep2View view = getView();
        if (view != null) {
            if (TextUtils.isEmpty(view.getPhone())) {
                if (showMessage) {
                    ToastUtil.showMessage("需要手机号");
                }
            } else if (!RegexUtil.isPhoneNumber(view.getPhone())) {
                if (showMessage) {
                    ToastUtil.showMessage("手机号码无效");
                }
            } else if (TextUtils.isEmpty(view.getSmsCode())) {
                if (showMessage) {
                    ToastUtil.showMessage("需要手机验证码");
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Submit is enabled exactly when validate(false) passes; the send button follows the phone
     * regex only while no countdown is running, so typing cannot re-enable it mid-countdown.
     */
    public void onViewContentChanged() {
        ResetPasswordStep2View view = getView();
        if (view != null) {
            if (validate(false)) {
                view.setSubmitEnable(true);
            } else {
                view.setSubmitEnable(false);
            }

            if (!mSendSmsCodeCountDown.isRunning()) {
                if (RegexUtil.isPhoneNumber(view.getPhone())) {
                    view.setSendSmsCodeEnable(true);
                } else {
                    view.setSendSmsCodeEnable(false);
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Uses plain cancel rather than cancelCountDown, so closing stops pending ticks without
        // touching the view.
        mSendSmsCodeCountDown.cancel();
        super.close();
    }

}
