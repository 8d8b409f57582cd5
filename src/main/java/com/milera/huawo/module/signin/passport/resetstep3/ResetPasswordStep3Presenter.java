/*
 * Validates the reset form and sends the password reset request for the phone and SMS code given
 * to the screen. onInitBackground obtains the API service and a subscription holder used by
 * submit. Submit clicks and form edits both go through validate. Submit disables the button, calls
 * resetPassword on an IO thread, and handles the result on the main thread. A true result hands
 * the phone and password to the view for sign-in, and any failure shows a toast and re-enables the
 * button. Back and submit share one event tag checked before each acts.
 */
package com.milera.huawo.module.signin.passport.resetstep3;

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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPasswordStep3Presenter extends BasePresenter<ResetPasswordStep3View> {
    private static final String TAG = "ResetPasswordStep3Presenter";

    private SessionManager mSessionManager;
    private ZcoolPassportApiServiceCompile mZcoolPassportApiServiceCompile;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    public ResetPasswordStep3Presenter(ResetPasswordStep3View view) {
        super(view);
    }

    /**
     * Submit uses mZcoolPassportApiServiceCompile and mDefaultSubscriptionHolder, which stay null
     * until this method has run.
     */
    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mZcoolPassportApiServiceCompile = ApiServiceManager.getInstance().getZcoolPassportApiServiceCompile();

        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        ResetPasswordStep3View view = getView();
        if (view == null) {
            return;
        }

        onViewContentChanged();
    }

    /**
     * Submit and back both mark this tag, and a click is dropped whenever mark reports false.
     */
    protected final EventTag mEventClick = EventTag.newTag();

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ResetPasswordStep3View view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                submit();
            }
        });
    }

    private void submit() {
        if (!validate(true)) {
            return;
        }

        ResetPasswordStep3View view = getView();
        if (view == null) {
            return;
        }

        // The button is disabled before sending so the form cannot be resubmitted mid-request.
        // Only onError enables it again. After a successful reset it stays disabled.
        view.setSubmitEnable(false);
        final String phone = view.getPhone();
        final String smscode = view.getSmsCode();
        final String password = view.getPassword();
        // The holder keeps the current subscription. Work runs on Schedulers.io and the callbacks
        // run on the Android main thread, so view calls inside them are on the UI thread.
        mDefaultSubscriptionHolder.setSubscription(mZcoolPassportApiServiceCompile
                // 提交重置密码请求
                .resetPassword(phone, password, smscode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SimpleResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ResetPasswordStep3View view = getView();
                        if (view == null) {
                            return;
                        }

                        // If the network helper shows no message, a generic "服务器忙，请稍后再试" toast is
                        // shown instead. Exceptions thrown from onNext below are routed here by
                        // RxJava's subscriber wrapping, so a false result also ends in a toast and
                        // a re-enabled button.
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("服务器忙，请稍后再试");
                        }
                        view.setSubmitEnable(true);
                    }

                    @Override
                    public void onNext(SimpleResult response) {
                        AvailableUtil.mustAvailable(ResetPasswordStep3Presenter.this);

                        // The full response is logged as JSON only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext signInWithToken " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        // A false result throws with the server's msg, or with the generic text
                        // when msg is empty, and that exception takes the onError path.
                        if (response.result) {
                            resetSuccess(phone, password);
                        } else {
                            if (!TextUtils.isEmpty(response.msg)) {
                                throw new SimpleMessageException(response.msg);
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
                ResetPasswordStep3View view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.dispatchBack();
            }
        });
    }

    private void resetSuccess(String phone, String password) {
        ResetPasswordStep3View view = getView();
        if (view != null) {
            view.dispatchResetSuccess(phone, password);
        }
    }

    /**
     * Checks run in a fixed order: phone present, phone pattern, SMS code present, password
     * present, repeat present, then equality. Only the first failure is reported. For example,
     * password "abc" with repeat "abd" passes all the presence checks and fails only the last one,
     * toasting "两次密码输入不一致".
     */
    protected boolean validate(boolean showMessage) {
        ResetPasswordStep3View view = getView();
        if (view == null) {
            return false;
        }

        String phone = view.getPhone();
        if (TextUtils.isEmpty(phone)) {
            // 需要手机号
            if (showMessage) {
                ToastUtil.showMessage("需要手机号");
            }
            return false;
        }

        if (!RegexUtil.isPhoneNumber(view.getPhone())) {
            // 手机号码无效
            if (showMessage) {
                ToastUtil.showMessage("手机号码无效");
            }
            return false;
        }

        if (TextUtils.isEmpty(view.getSmsCode())) {
            // 需要手机验证码
            if (showMessage) {
                ToastUtil.showMessage("需要手机验证码");
            }
            return false;
        }

        String password = view.getPassword();
        if (TextUtils.isEmpty(password)) {
            if (showMessage) {
                ToastUtil.showMessage("需要输入密码");
            }
            return false;
        }

        String passwordRepeat = view.getPasswordRepeat();
        if (TextUtils.isEmpty(passwordRepeat)) {
            if (showMessage) {
                ToastUtil.showMessage("需要确认密码");
            }
            return false;
        }

        // password cannot be null here because the earlier isEmpty check returned false for it.
        if (!password.equals(passwordRepeat)) {
            if (showMessage) {
                ToastUtil.showMessage("两次密码输入不一致");
            }
            return false;
        }
        return true;
    }

    /**
     * Called from onPrepared and from every text change in the two password fields.
     */
    public void onViewContentChanged() {
        ResetPasswordStep3View view = getView();
        if (view == null) {
            return;
        }

        if (validate(false)) {
            view.setSubmitEnable(true);
        } else {
            view.setSubmitEnable(false);
        }
    }

}
