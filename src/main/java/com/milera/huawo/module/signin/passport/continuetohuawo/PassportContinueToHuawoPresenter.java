/*
 * Finishes sign-in after a successful passport login. It receives the passport token and phone
 * number, and either exchanges the token with the default API for a session or, when the phone
 * number fails the phone pattern, hands the token to the view for a phone-number step. On a
 * successful exchange it saves the returned token and user in SessionManager and tells the view
 * that sign-in succeeded. The submit button stays disabled while the exchange runs and is
 * re-enabled on error or when the phone step is chosen. The API fields are set in
 * onInitBackground, and the public entry waits in runAfterInit before using them.
 */
package com.milera.huawo.module.signin.passport.continuetohuawo;

import android.text.TextUtils;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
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
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.passport.api.ZcoolPassportApiServiceCompile;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PassportContinueToHuawoPresenter extends BasePresenter<PassportContinueToHuawoView> {

    private static final String TAG = "PassportContinueToHuawoPresenter";

    public PassportContinueToHuawoPresenter(PassportContinueToHuawoView view) {
        super(view);
    }

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;
    private ZcoolPassportApiServiceCompile mZcoolPassportApiServiceCompile;
    /**
     * Holds the token-exchange subscription; it is null until onInitBackground has run.
     */
    private SubscriptionHolder mDefaultSubscriptionHolder;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
        mZcoolPassportApiServiceCompile = ApiServiceManager.getInstance().getZcoolPassportApiServiceCompile();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    /**
     * 通过 passport 登录返回的 token 登录
     */
    public void signInHuawoWithPassport(final String token, final String phoneNum) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PassportContinueToHuawoView view = getView();
                if (view == null) {
                    return;
                }

                // A number that matches the phone pattern goes straight to token sign-in with the
                // button disabled. A non-matching one takes the same token to the phone-fix step.
                if (RegexUtil.isPhoneNumber(phoneNum)) {
                    view.setSubmitEnable(false);
                    signInHuawoWithToken(token);
                } else {
                    // 跳转到下一页，进行手机号校验
                    view.dispatchFixPhone(token);
                    // The result of dispatchFixPhone is not checked. The button is re-enabled in
                    // either case so the user can act again.
                    view.setSubmitEnable(true);
                }
            }
        });
    }

    /**
     * 直接使用 passport 登录返回的 token 登录。一般此 token 是已经确定通过了 huawo server 的手机号验证之后的用户凭证。
     */
    private void signInHuawoWithToken(String token) {
        PassportContinueToHuawoView view = getView();
        if (view == null) {
            return;
        }

        view.setSubmitEnable(false);
        // The fixed client identifier is sent with every token exchange. The call runs on io, and
        // its callbacks run on the main thread.
        mDefaultSubscriptionHolder.setSubscription(mDefaultApiService.signInWithToken(token, "androidApp")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<TokenResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        PassportContinueToHuawoView view = getView();
                        if (view != null) {
                            if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                ToastUtil.showMessage("登录失败，请稍后再试");
                            }
                            // The button is re-enabled only here, so a successful exchange leaves
                            // it disabled while the view moves on.
                            view.setSubmitEnable(true);
                        }
                    }

                    @Override
                    public void onNext(ApiResponse<TokenResponse> response) {
                        AvailableUtil.mustAvailable(PassportContinueToHuawoPresenter.this);
                        // The full response is written to the log as JSON only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext signInWithToken " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // The server's err text is used as the message when present. With no
                            // response body or an empty err, a fixed server-busy message is used
                            // instead. RxJava delivers either throw to onError, which shows a
                            // toast and re-enables submit.
                            if (response.response != null && !TextUtils.isEmpty(response.response.err)) {
                                throw new SimpleMessageException(response.response.err);
                            } else {
                                throw new SimpleMessageException("服务器忙");
                            }
                        }

                        // Reached only when validateOrThrow did not throw. The session is saved
                        // before the view is notified of success.
                        mSessionManager.signIn(response.response.token, response.response.user);
                        signInSuccess();
                    }
                }));
    }

    private void signInSuccess() {
        PassportContinueToHuawoView view = getView();
        if (view == null) {
            return;
        }

        // The boolean returned by dispatchSignInSuccess is ignored here.
        view.dispatchSignInSuccess();
    }

}
