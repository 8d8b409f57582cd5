/*
 * Drives third-party sign-in for Weibo, QQ and Weixin. Each public auth callback defers its work
 * through runAfterInit and then calls the passport thirdLogin endpoint; Weixin first exchanges its
 * authorization code for a token. Depending on the result, the presenter either asks the view to
 * register with the third-party identity or hands the passport token to a nested
 * PassportContinueToHuawoPresenter to finish signing in. Network steps run on the io scheduler and
 * deliver on the Android main thread, and every step stores its subscription in one shared holder.
 * The nested presenter reports back through a view that forwards to whatever SignInView is
 * current, and close releases both.
 */
package com.milera.huawo.module.signin;

import com.ixtenor.acommon.lang.CommonLog;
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
import com.milera.huawo.ext.api.ThirdApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.WeixinToken;
import com.milera.huawo.module.signin.passport.continuetohuawo.PassportContinueToHuawoPresenter;
import com.milera.huawo.module.signin.passport.continuetohuawo.PassportContinueToHuawoView;
import com.milera.passport.api.ZcoolPassportApiServiceCompile;
import com.milera.passport.api.entity.ThirdLoginResult;
import com.milera.passport.api.entity.ThirdLoginResultHelper;

import java.io.IOException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignInPresenter extends BasePresenter<SignInView> {

    private static final String TAG = "SignInPresenter";

    /**
     * Tag marked on back clicks; the back action goes through only when marking it succeeds.
     */
    private final EventTag mEventClick = EventTag.newTag();

    /**
     * These stay null until onInitBackground assigns them; the sign-in steps that use them are
     * started from work the public callbacks queue through runAfterInit.
     */
    private DefaultApiService mDefaultApiService;
    private ThirdApiService mThirdApiService;
    private ZcoolPassportApiServiceCompile mZcoolPassportApiServiceCompile;
    private SessionManager mSessionManager;
    /**
     * One holder is shared by every network step, so each later step sets its subscription on the
     * same holder the earlier one used, and close clears it.
     */
    private SubscriptionHolder mSignInSubscriptionHolder;

    public SignInPresenter(SignInView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        // The base initialisation runs before the shared services, session manager and a fresh
        // subscription holder are looked up.
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mThirdApiService = ApiServiceManager.getInstance().getThirdApiService();
        mZcoolPassportApiServiceCompile = ApiServiceManager.getInstance().getZcoolPassportApiServiceCompile();
        mSessionManager = SessionManager.getInstance();
        mSignInSubscriptionHolder = new SubscriptionHolder();
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                // Nothing happens once the view is gone.
                SignInView view = getView();
                if (view == null) {
                    return;
                }

                // dispatchBack is reached only when mark returns true for this presenter's click
                // tag.
                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.dispatchBack();
            }
        });
    }

    public void onWeiboAuthSuccess(final String uid, final String expiresIn, final String accessToken) {
        // Only the uid and expiry are logged; the access token is kept out of the log.
        CommonLog.d(TAG + " onWeiboAuthSuccess uid " + uid + ", expiresIn " + expiresIn);
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                // 微博 token
                onWeiboTokenFetchSuccess(uid, expiresIn, accessToken);
            }
        });
    }

    /**
     * Shows a progress toast, then calls thirdLogin with fromType "2" and the Weibo uid as the
     * identifier.
     */
    private void onWeiboTokenFetchSuccess(final String uid, final String expiresIn, final String accessToken) {
        SignInView view = getView();
        if (view == null) {
            return;
        }

        ToastUtil.showMessage("微博授权成功, 正在登录站酷");

        mSignInSubscriptionHolder.setSubscription(
                mZcoolPassportApiServiceCompile.thirdLogin(uid, "2", uid, String.valueOf(expiresIn))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ThirdLoginResultHelper>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // If the view is gone, no message is shown.
                                SignInView view = getView();
                                if (view == null) {
                                    return;
                                }
                                // The helper's network message is used when it handles the
                                // throwable; otherwise a generic login failure toast appears.
                                if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                    ToastUtil.showMessage("登录失败，请稍后再试");
                                }
                            }

                            @Override
                            public void onNext(ThirdLoginResultHelper response) {
                                AvailableUtil.mustAvailable(SignInPresenter.this);

                                // RxJava's subscribe wraps this subscriber, so the exception
                                // thrown for a false result flag is caught and delivered to
                                // onError above. A rejected login therefore ends in the same toast
                                // path as a network failure.
                                ThirdLoginResult result = ThirdLoginResult.create(response);
                                if (!result.result) {
                                    throw new SimpleMessageException(result.msg);
                                }

                                onWeiboPassportSignInSuccess(result, uid, expiresIn, accessToken);
                            }
                        })
        );
    }

    public void onQQAuthSuccess(final String openId, final String expiresIn, final String accessToken) {
        CommonLog.d(TAG + " onQQAuthSuccess openId " + openId + ", expiresIn " + expiresIn);
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                // qq token
                onQQTokenFetchSuccess(openId, expiresIn, accessToken);
            }
        });
    }

    /**
     * Same flow as the Weibo path, with fromType "3" and the QQ openId as the identifier.
     */
    private void onQQTokenFetchSuccess(final String openId, final String expiresIn, final String accessToken) {
        SignInView view = getView();
        if (view == null) {
            return;
        }

        ToastUtil.showMessage("QQ授权成功, 正在登录站酷");

        mSignInSubscriptionHolder.setSubscription(
                mZcoolPassportApiServiceCompile.thirdLogin(openId, "3", openId, String.valueOf(expiresIn))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ThirdLoginResultHelper>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                SignInView view = getView();
                                if (view == null) {
                                    return;
                                }
                                if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                    ToastUtil.showMessage("登录失败，请稍后再试");
                                }
                            }

                            @Override
                            public void onNext(ThirdLoginResultHelper response) {
                                AvailableUtil.mustAvailable(SignInPresenter.this);

                                ThirdLoginResult result = ThirdLoginResult.create(response);
                                if (!result.result) {
                                    throw new SimpleMessageException(result.msg);
                                }

                                onQQPassportSignInSuccess(result, openId, expiresIn, accessToken);
                            }
                        })
        );
    }

    public void onWeixinAuthCodeFetchSuccess(final String code) {
        CommonLog.d(TAG + " onWeixinAuthCodeFetchSuccess");
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                // 微信 code, 去获取 token
                fetchWeixinUid(code);
            }
        });
    }

    /**
     * Exchanges the authorization code for a WeixinToken through ThirdApiService before any
     * passport call is made.
     */
    private void fetchWeixinUid(String code) {
        SignInView view = getView();
        if (view == null) {
            return;
        }

        mSignInSubscriptionHolder.setSubscription(
                mThirdApiService.getWeixinAccessToken("YOUR_WEIXIN_APP_ID"
                        , "YOUR_WEIXIN_APP_SECRET"
                        , code)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<WeixinToken>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                SignInView view = getView();
                                if (view == null) {
                                    return;
                                }
                                if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                    ToastUtil.showMessage("微信授权失败，请稍后再试");
                                }
                            }

                            @Override
                            public void onNext(WeixinToken response) {
                                AvailableUtil.mustAvailable(SignInPresenter.this);

                                try {
                                    // A token that fails validation is replaced by a
                                    // SimpleMessageException with a fixed Weixin failure text,
                                    // which then reaches onError.
                                    response.validateOrThrow();
                                } catch (Validator.ValidateException e) {
                                    throw new SimpleMessageException("微信授权失败");
                                }

                                onWeixinTokenFetchSuccess(response);
                            }
                        })
        );
    }

    /**
     * Logs in with the unionid as the account id and the openid as the second argument, using
     * fromType "6" and the token's expires_in converted to text.
     */
    private void onWeixinTokenFetchSuccess(WeixinToken token) {
        SignInView view = getView();
        if (view == null) {
            return;
        }

        ToastUtil.showMessage("微信授权成功, 正在登录站酷");

        mSignInSubscriptionHolder.setSubscription(
                mZcoolPassportApiServiceCompile.thirdLogin(token.unionid, "6", token.openid, String.valueOf(token.expires_in))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ThirdLoginResultHelper>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                SignInView view = getView();
                                if (view == null) {
                                    return;
                                }
                                if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                    ToastUtil.showMessage("登录失败，请稍后再试");
                                }
                            }

                            @Override
                            public void onNext(ThirdLoginResultHelper response) {
                                AvailableUtil.mustAvailable(SignInPresenter.this);

                                ThirdLoginResult result = ThirdLoginResult.create(response);
                                if (!result.result) {
                                    throw new SimpleMessageException(result.msg);
                                }

                                onWeixinPassportSignInSuccess(result, token);
                            }
                        })
        );
    }

    private void onWeixinPassportSignInSuccess(ThirdLoginResult result, WeixinToken token) {
        SignInView view = getView();
        if (view == null) {
            return;
        }

        // Registration is needed when the passport returns no positive userId or flags third as
        // "1". For example, userId 0 leads to dispatchPassportRegisterWithThird(0, unionid, "6"),
        // while userId 42 with third "0" signs in directly.
        if (result.userId <= 0 || "1".equals(result.third)) {
            view.dispatchPassportRegisterWithThird(result.userId, token.unionid, "6");
        } else {
            // 直接登录
            onPassportSignInSuccess(result);
        }
    }

    private void onQQPassportSignInSuccess(ThirdLoginResult result, String openId, String expiresIn, String accessToken) {
        SignInView view = getView();
        if (view == null) {
            return;
        }

        // Same rule as the Weixin branch; the QQ openId is passed as the registration token.
        if (result.userId <= 0 || "1".equals(result.third)) {
            view.dispatchPassportRegisterWithThird(result.userId, openId, "3");
        } else {
            // 直接登录
            onPassportSignInSuccess(result);
        }
    }

    private void onWeiboPassportSignInSuccess(ThirdLoginResult result, String uid, String expiresIn, String accessToken) {
        SignInView view = getView();
        if (view == null) {
            return;
        }

        // Same rule again, with the Weibo uid as the registration token.
        if (result.userId <= 0 || "1".equals(result.third)) {
            view.dispatchPassportRegisterWithThird(result.userId, uid, "2");
        } else {
            // 直接登录
            onPassportSignInSuccess(result);
        }
    }

    /**
     * Continues into Huawo with the passport TOKEN and phone number; the outcome comes back
     * through the nested presenter's view callbacks below.
     */
    private void onPassportSignInSuccess(ThirdLoginResult result) {
        mPassportContinueToHuawoPresenter.signInHuawoWithPassport(result.TOKEN, result.phoneNum);
    }

    /**
     * Built as a field initializer, so it exists from construction onward. Its callbacks look up
     * getView() on each call, forwarding to the current SignInView and doing nothing or returning
     * false once it is gone.
     */
    private PassportContinueToHuawoPresenter mPassportContinueToHuawoPresenter = new PassportContinueToHuawoPresenter(new PassportContinueToHuawoView() {
        @Override
        public void setSubmitEnable(boolean enable) {
            SignInView view = getView();
            if (view != null) {
                view.setSubmitEnable(enable);
            }
        }

        @Override
        public boolean dispatchFixPhone(String token) {
            SignInView view = getView();
            return view != null && view.dispatchFixPhone(token);
        }

        @Override
        public boolean dispatchSignInSuccess() {
            SignInView view = getView();
            return view != null && view.dispatchSignInSuccess();
        }
    });

    @Override
    public void close() throws IOException {
        // The nested presenter is closed first with any IOException swallowed, then pending
        // sign-in requests are cleared before the base class closes.
        IOUtil.closeQuietly(mPassportContinueToHuawoPresenter);
        mSignInSubscriptionHolder.clear();
        super.close();
    }
}
