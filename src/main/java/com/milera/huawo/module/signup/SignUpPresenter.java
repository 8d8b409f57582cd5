/*
 * Drives a sign-up screen: it checks the phone, username, password, SMS code and terms checkbox
 * read from the view, requests an SMS code behind a 60-second resend countdown, and submits a
 * registration request on the io scheduler. Each click handler runs through runAfterInit and the
 * shared click tag before acting. Results are observed on the main thread, and a failed result is
 * thrown from onNext so that it reaches onError, which shows a toast and re-enables the button. On
 * success the returned token and phone go to a nested presenter whose view callbacks forward to
 * this presenter's view.
 */
package com.milera.huawo.module.signup;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.IOUtil;
import com.ixtenor.acommon.util.RegexUtil;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.module.signin.passport.continuetohuawo.PassportContinueToHuawoPresenter;
import com.milera.huawo.module.signin.passport.continuetohuawo.PassportContinueToHuawoView;
import com.milera.passport.api.ZcoolPassportApiServiceCompile;
import com.milera.passport.api.entity.RegisterResult;
import com.milera.passport.api.entity.RegisterResultHelper;
import com.milera.passport.api.entity.SimpleResult;

import java.io.IOException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignUpPresenter<T extends SignUpView> extends BasePresenter<T> {

    private static final String TAG = "SignUpPresenter";

    /**
     * Shared by every click handler, so one mark call decides for all of them; a handler acts only
     * when getSimpleEventTag().mark(mEventClick) returns true.
     */
    protected final EventTag mEventClick = EventTag.newTag();

    /**
     * Assigned in onInitBackground, so these stay null until initialisation has run.
     */
    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;
    private ZcoolPassportApiServiceCompile mZcoolPassportApiServiceCompile;
    /**
     * Separate holders keep the SMS request and the registration in their own slots, so setting
     * one never touches the other.
     */
    private SubscriptionHolder mSignUpSubscriptionHolder;
    private SubscriptionHolder mSendSmsCodeSubscriptionHolder;

    private SendSmsCodeCountDown mSendSmsCodeCountDown = new SendSmsCodeCountDown();

    /**
     * Each callback looks up this presenter's current view at call time and does nothing, or
     * returns false, once the view is gone.
     */
    private PassportContinueToHuawoPresenter mPassportContinueToHuawoPresenter = new PassportContinueToHuawoPresenter(
            new PassportContinueToHuawoView() {
                @Override
                public void setSubmitEnable(boolean enable) {
                    SignUpView view = (SignUpView) getView();
                    if (view != null) {
                        view.setSubmitEnable(enable);
                    }
                }

                @Override
                public boolean dispatchFixPhone(String token) {
                    SignUpView view = (SignUpView) getView();
                    if (view != null) {
                        return view.dispatchFixPhone(token);
                    }

                    return false;
                }

                @Override
                public boolean dispatchSignInSuccess() {
                    SignUpView view = (SignUpView) getView();
                    if (view != null) {
                        return view.dispatchSignInSuccess();
                    }

                    return false;
                }
            });

    public SignUpPresenter(T view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
        mZcoolPassportApiServiceCompile = ApiServiceManager.getInstance().getZcoolPassportApiServiceCompile();
        mSignUpSubscriptionHolder = new SubscriptionHolder();
        mSendSmsCodeSubscriptionHolder = new SubscriptionHolder();
    }

    /**
     * Hooks for subclasses; the base class sends a null third uid and an old user id of 0 to
     * register.
     */
    protected String getThirdUid() {
        return null;
    }

    protected int getOldUserId() {
        return 0;
    }

    public void onSignUpClick() {
        // The view and the click tag are checked inside the runnable, so a detached view or a
        // rejected click makes the tap do nothing.
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignUpView view = (SignUpView) getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    signUp();
                }
            }
        });
    }

    /**
     * Counts down 60 seconds in one-second ticks. mRunning is kept separately so that
     * onViewContentChanged can tell a live countdown apart and leave the SMS button alone.
     */
    private class SendSmsCodeCountDown extends CountDownTimer {

        private boolean mRunning;

        public SendSmsCodeCountDown() {
            // 60 * 1000 = 60000 ms in total with a 1000 ms interval; with 45000 ms left, onTick
            // shows 45 followed by the seconds suffix.
            super(60 * 1000, 1000);
        }

        public void startCountDown(SignUpView view) {
            // The flag is set before start() so that isRunning is already true for any
            // content-change event that follows.
            mRunning = true;
            view.setSendSmsCodeEnable(false);
            super.start();
        }

        public boolean isRunning() {
            return mRunning;
        }

        public void cancelCountDown(SignUpView view) {
            // A cancelled CountDownTimer never calls onFinish, so the button text and enabled
            // state are restored here directly.
            super.cancel();

            view.setSendSmsCodeText("获取验证码");
            view.setSendSmsCodeEnable(true);
            mRunning = false;
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Ticks can arrive after the view detaches, so each one re-reads the view and skips
            // the update when it is null.
            runAfterInit(true, new Runnable() {
                @Override
                public void run() {
                    SignUpView view = (SignUpView) getView();
                    if (view != null) {
                        view.setSendSmsCodeEnable(false);
                        view.setSendSmsCodeText(millisUntilFinished / 1000 + "秒");
                    }
                }
            });
        }

        @Override
        public void onFinish() {
            // Cleared outside the runnable so that isRunning becomes false even when no view is
            // attached.
            mRunning = false;

            runAfterInit(true, new Runnable() {
                @Override
                public void run() {
                    SignUpView view = (SignUpView) getView();
                    if (view != null) {
                        view.setSendSmsCodeEnable(true);
                        view.setSendSmsCodeText("获取验证码");
                    }
                }
            });
        }
    }

    public void onSendSmsCodeClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignUpView view = (SignUpView) getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    sendSmsCode();
                }
            }
        });
    }

    // 发送手机验证码
    private void sendSmsCode() {
        final SignUpView view = (SignUpView) getView();
        if (view == null) {
            return;
        }

        String phoneNumber = view.getPhone();
        // Only the phone is needed to request a code, so this uses the phone check alone and not
        // the full validate.
        if (!RegexUtil.isPhoneNumber(phoneNumber)) {
            ToastUtil.showMessage("手机号码无效");
            return;
        }

        // The countdown starts before the request is sent, and onError cancels it, which
        // re-enables the button straight away.
        mSendSmsCodeCountDown.startCountDown(view);

        // Kept apart from the holder used by signUp().
        mSendSmsCodeSubscriptionHolder.setSubscription(mZcoolPassportApiServiceCompile
                .sendSMSCode(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SimpleResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SignUpView view = (SignUpView) getView();
                        if (view != null) {
                            ToastUtil.showDefaultNetworkThrowableMessage(e);
                            mSendSmsCodeCountDown.cancelCountDown(view);
                        }
                    }

                    @Override
                    public void onNext(SimpleResult simpleResult) {
                        // A false result is turned into an exception so that the subscriber's
                        // onError shows the message and cancels the countdown; an empty server
                        // message falls back to a fixed text.
                        if (!simpleResult.result) {
                            if (!TextUtils.isEmpty(simpleResult.msg)) {
                                throw new SimpleMessageException(simpleResult.msg);
                            }
                            throw new SimpleMessageException("服务器忙，请稍后再试");
                        }

                    }
                }));
    }

    public void onCopyrightText1Click() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignUpView view = (SignUpView) getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.openWeb("http://m.site.example/copyright.do");
                }
            }
        });
    }

    public void onCopyrightText2Click() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignUpView view = (SignUpView) getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.openWeb("http://m.site.example/privacy.do");
                }
            }
        });
    }

    /**
     * 注册
     */
    private void signUp() {
        // validate(true) shows a toast only for the first check that fails, and sign-up stops
        // there.
        if (!validate(true)) {
            return;
        }

        final SignUpView view = (SignUpView) getView();
        if (view == null) {
            return;
        }

        // Disabled to block a second submit; onError turns it back on, while on success only the
        // nested presenter's setSubmitEnable callback can change it.
        view.setSubmitEnable(false);

        // Argument order is third uid, phone, old user id, username, password, SMS code; the first
        // and third come from the overridable hooks.
        mSignUpSubscriptionHolder.setSubscription(
                mZcoolPassportApiServiceCompile.register(
                        getThirdUid(),
                        view.getPhone(),
                        getOldUserId(),
                        view.getUsername(),
                        view.getPassword(),
                        view.getSmsCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterResultHelper>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SignUpView view = (SignUpView) getView();
                        if (view != null) {
                            ToastUtil.showDefaultNetworkThrowableMessage(e);
                            view.setSubmitEnable(true);
                        }
                    }

                    @Override
                    public void onNext(RegisterResultHelper registerResultHelper) {
                        // Anything thrown here, including the failed-result exception below, goes
                        // to onError, which toasts and re-enables submit.
                        AvailableUtil.mustAvailable(SignUpPresenter.this);
                        RegisterResult result = RegisterResult.create(registerResultHelper);
                        if (!result.result) {
                            String msg = result.msg;
                            if (TextUtils.isEmpty(msg)) {
                                msg = "注册失败";
                            }
                            throw new SimpleMessageException(msg);
                        }
                        // Reached only when result.result is true.
                        signUpSuccess(result);
                    }
                }));
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignUpView view = (SignUpView) getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

    private void signUpSuccess(final RegisterResult result) {
        SignUpView view = (SignUpView) getView();
        if (view == null) {
            return;
        }

        // The nested presenter carries on with the passport token and phone, and reports back
        // through the anonymous view's submit, fix-phone and sign-in-success callbacks.
        mPassportContinueToHuawoPresenter.signInHuawoWithPassport(result.TOKEN, result.phoneNum);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: with an empty phone and an
     * unchecked terms box, only the phone message appears. Returns false when no view is attached.
     */
    protected boolean validate(boolean alertWhenError) {
        boolean valid = false;

        SignUpView view = (SignUpView) getView();
        if (view != null) {
            if (TextUtils.isEmpty(view.getPhone())) {
                if (alertWhenError) {
                    ToastUtil.showMessage("需要手机号");
                }
            } else if (!RegexUtil.isPhoneNumber(view.getPhone())) {
                if (alertWhenError) {
                    ToastUtil.showMessage("手机号码无效");
                }
            } else if (TextUtils.isEmpty(view.getUsername())) {
                if (alertWhenError) {
                    ToastUtil.showMessage("需要用户名");
                }
            } else if (TextUtils.isEmpty(view.getPassword())) {
                if (alertWhenError) {
                    ToastUtil.showMessage("需要密码");
                }
            } else if (TextUtils.isEmpty(view.getSmsCode())) {
                if (alertWhenError) {
                    ToastUtil.showMessage("需要手机验证码");
                }
            } else if (!view.isCopyrightChecked()) {
                if (alertWhenError) {
                    ToastUtil.showMessage("需要接受条款");
                }
            } else {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Runs validate without toasts on each content change, so the submit button follows the form
     * state silently.
     */
    public void onViewContentChanged() {
        SignUpView view = (SignUpView) getView();
        if (view == null) {
            return;
        }

        boolean validate = false;
        if (validate(false)) {
            validate = true;
        }

        if (validate) {
            view.setSubmitEnable(true);
        } else {
            view.setSubmitEnable(false);
        }

        // Skipped while the countdown runs, so typing a valid phone cannot re-enable the SMS
        // button before the 60 seconds are up.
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
        // Closed quietly, so a failure here still lets the timer stop and super.close run.
        IOUtil.closeQuietly(mPassportContinueToHuawoPresenter);
        // Plain cancel() and not cancelCountDown, so closing stops the ticks without writing to
        // the view.
        mSendSmsCodeCountDown.cancel();
        super.close();
    }
}
