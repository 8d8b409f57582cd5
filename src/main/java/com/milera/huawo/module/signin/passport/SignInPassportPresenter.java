/*
 * Drives the passport sign-in screen: click handlers check the typed username and password, call
 * the passport login endpoint off the main thread, and hand the returned token and phone number to
 * an inner PassportContinueToHuawoPresenter, which either finishes sign-in or asks for a phone
 * number. The inner presenter reports back through an anonymous view that forwards each call to
 * this presenter's current view, so both presenters drive the same submit button. Every click
 * handler goes through runAfterInit and a shared click tag before acting. The service fields that
 * signIn needs are only set in onInitBackground, and close shuts the inner presenter before this
 * one.
 */
package com.milera.huawo.module.signin.passport;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.IOUtil;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.module.signin.passport.continuetohuawo.PassportContinueToHuawoPresenter;
import com.milera.huawo.module.signin.passport.continuetohuawo.PassportContinueToHuawoView;
import com.milera.passport.api.ZcoolPassportApiServiceCompile;
import com.milera.passport.api.entity.LoginResult;
import com.milera.passport.api.entity.LoginResultHelper;

import java.io.IOException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignInPassportPresenter extends BasePresenter<SignInPassportView> {

    private static final String TAG = "SignInPassportPresenter";

    public SignInPassportPresenter(SignInPassportView view) {
        super(view);
    }

    private DefaultApiService mDefaultApiService;
    private ZcoolPassportApiServiceCompile mZcoolPassportApiServiceCompile;
    private SessionManager mSessionManager;
    /**
     * Holds the passport login subscription that signIn sets; it is created in onInitBackground,
     * so it stays null until that has run.
     */
    private SubscriptionHolder mSignInPassportSubscriptionHolder;
    /**
     * Every click handler in this class passes this same tag to getSimpleEventTag().mark: sign-in,
     * forget-password and the three social buttons. When mark returns false, the handler exits
     * without doing anything.
     */
    private final EventTag TAG_EVENT_CLICK = EventTag.newTag();
    /**
     * Adapter view for the inner presenter. Each callback looks up this presenter's view at call
     * time. If that view is gone, setSubmitEnable does nothing and both dispatch methods return
     * false instead of failing.
     */
    private PassportContinueToHuawoPresenter mPassportContinueToHuawoPresenter = new PassportContinueToHuawoPresenter(new PassportContinueToHuawoView() {
        @Override
        public void setSubmitEnable(boolean enable) {
            SignInPassportView view = getView();
            if (view != null) {
                view.setSubmitEnable(enable);
            }
        }

        @Override
        public boolean dispatchFixPhone(final String token) {
            SignInPassportView view = getView();
            if (view == null) {
                return false;
            }
            return view.dispatchFixPhone(token);
        }

        @Override
        public boolean dispatchSignInSuccess() {
            SignInPassportView view = getView();
            if (view == null) {
                return false;
            }
            return view.dispatchSignInSuccess();
        }
    });

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        // signIn and its callbacks rely on these lookups and on the holder below, which is why
        // every click handler waits in runAfterInit before touching them.
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mZcoolPassportApiServiceCompile = ApiServiceManager.getInstance().getZcoolPassportApiServiceCompile();
        mSessionManager = SessionManager.getInstance();
        mSignInPassportSubscriptionHolder = new SubscriptionHolder();
    }

    public void onSignInClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignInPassportView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(TAG_EVENT_CLICK)) {
                    return;
                }

                signIn();
            }
        });
    }

    private void signIn() {
        SignInPassportView view = getView();
        if (view == null) {
            return;
        }

        // validate(true) shows a toast for the first empty field, checking the username before the
        // password. It returns before the button is disabled, so a failed check leaves the button
        // usable.
        if (!validate(true)) {
            // 验证不通过
            return;
        }

        // The button is disabled here and re-enabled by onError. On success the inner presenter
        // decides: it keeps the button off while it signs in with the token, or turns it back on
        // after dispatching to the phone step.
        view.setSubmitEnable(false);
        String username = view.getUsername();
        String password = view.getPassword();
        // The request runs on the io scheduler and its results arrive on the main thread, where
        // the view may be touched.
        mSignInPassportSubscriptionHolder.setSubscription(mZcoolPassportApiServiceCompile.login(username, password, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginResultHelper>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SignInPassportView view = getView();
                        if (view != null) {
                            // The generic failure toast appears only when the network helper
                            // reports that it showed no message for this throwable.
                            if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                ToastUtil.showMessage("登录失败，请稍后再试");
                            }
                            view.setSubmitEnable(true);
                        }
                    }

                    @Override
                    public void onNext(LoginResultHelper loginResultHelper) {
                        AvailableUtil.mustAvailable(SignInPassportPresenter.this);

                        // Converts the raw helper into the result flag, message, token and phone
                        // number that are read below.
                        LoginResult loginResult = LoginResult.create(loginResultHelper);
                        if (!loginResult.result) {
                            // RxJava's subscribe routes an exception thrown inside onNext to
                            // onError, which shows a toast and re-enables the submit button. The
                            // server's msg travels as the exception message.
                            throw new SimpleMessageException(loginResult.msg);
                        }

                        onPassportLoginSuccess(loginResult);
                    }
                }));
    }

    private void onPassportLoginSuccess(LoginResult loginResult) {
        SignInPassportView view = getView();
        if (view == null) {
            return;
        }

        // The phone number picks the next step inside the inner presenter: a number matching the
        // phone pattern leads to token sign-in, and anything else sends the token to the phone-fix
        // step.
        mPassportContinueToHuawoPresenter.signInHuawoWithPassport(loginResult.TOKEN, loginResult.phoneNum);
    }

    public void onForgetPasswordClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignInPassportView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(TAG_EVENT_CLICK)) {
                    return;
                }

                onForgetPassword();
            }
        });
    }

    private void onForgetPassword() {
        SignInPassportView view = getView();
        if (view == null) {
            return;
        }

        // Prefills the reset screen with whatever is currently typed as the username, without any
        // check, so an empty field is passed on as it is.
        String username = view.getUsername();
        view.openResetView(username);
    }

    private boolean validate(boolean showMessage) {
        SignInPassportView view = getView();
        if (view == null) {
            return false;
        }

        if (TextUtils.isEmpty(view.getUsername())) {
            if (showMessage) {
                ToastUtil.showMessage("登录帐号为空");
            }
            return false;
        }

        if (TextUtils.isEmpty(view.getPassword())) {
            if (showMessage) {
                ToastUtil.showMessage("密码为空");
            }
            return false;
        }

        return true;
    }

    /**
     * This handler and the Weibo and QQ handlers below only ask the view to start the matching
     * third-party authorization. None of them calls the passport API here.
     */
    public void onWeixinLoginClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignInPassportView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(TAG_EVENT_CLICK)) {
                    return;
                }

                view.requestWeixinAuth();
            }
        });
    }

    public void onWeiboLoginClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignInPassportView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(TAG_EVENT_CLICK)) {
                    return;
                }

                view.requestWeiboAuth();
            }
        });
    }

    public void onQQLoginClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignInPassportView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(TAG_EVENT_CLICK)) {
                    return;
                }

                view.requestQQAuth();
            }
        });
    }

    @Override
    public void close() throws IOException {
        // The inner presenter is closed first and quietly, so a failure there cannot stop this
        // presenter's own close.
        IOUtil.closeQuietly(mPassportContinueToHuawoPresenter);
        super.close();
    }
}
