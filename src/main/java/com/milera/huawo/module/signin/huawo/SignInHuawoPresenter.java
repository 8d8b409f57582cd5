/*
 * Drives password sign-in: it validates the phone and password read from a SignInHuawoView and
 * sends them to the API service. It then stores the returned token and user in the SessionManager
 * and tells the view to move on. Both click entry points run through runAfterInit, and
 * onInitBackground assigns the API service, session manager and subscription holder that signIn
 * uses. Both clicks mark the same mEventClick tag, and a click is dropped when mark returns false.
 * The request runs on the io scheduler and its result is handled on the main thread, where a
 * failure re-enables the submit button.
 */
package com.milera.huawo.module.signin.huawo;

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
import com.milera.huawo.ext.api.entity.SignInInfo;
import com.milera.huawo.ext.api.entity.TokenResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignInHuawoPresenter extends BasePresenter<SignInHuawoView> {

    private static final String TAG = "SignInHuawoPresenter";

    public SignInHuawoPresenter(SignInHuawoView view) {
        super(view);
    }

    /**
     * Shared by the sign-in and forgot-password clicks, so both pass through the same mark check.
     */
    private final EventTag mEventClick = EventTag.newTag();

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;
    private SubscriptionHolder mSignInHuawoSubscriptionHolder;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();

        // Holds the current sign-in request's subscription; each signIn call replaces it through
        // setSubscription.
        mSignInHuawoSubscriptionHolder = new SubscriptionHolder();
    }

    public void onSignInClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignInHuawoView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                signIn();
            }
        });
    }

    public void onForgetPasswordClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SignInHuawoView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                onForgetPassword();
            }
        });
    }

    private void onForgetPassword() {
        SignInHuawoView view = getView();
        if (view == null) {
            return;
        }

        // The username text goes to the SMS-code screen unchecked, even when empty.
        String phone = view.getUsername();
        view.openSignInWithSmsCode(phone);
    }

    /**
     * Checks in order: username non-empty, username passes RegexUtil.isPhoneNumber, password
     * non-empty. The first failure shows its toast when showMessage is true and returns false. For
     * example, an empty username with an empty password shows only the empty-phone message.
     */
    private boolean validate(boolean showMessage) {
        SignInHuawoView view = getView();
        if (view == null) {
            return false;
        }

        if (TextUtils.isEmpty(view.getUsername())) {
            if (showMessage) {
                ToastUtil.showMessage("手机号为空");
            }
            return false;
        }

        if (!RegexUtil.isPhoneNumber(view.getUsername())) {
            if (showMessage) {
                ToastUtil.showMessage("无效的手机号");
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

    private void signIn() {
        SignInHuawoView view = getView();
        if (view == null) {
            return;
        }

        if (!validate(true)) {
            return;
        }

        // Disabled before the request starts; onError is the only path here that enables it again.
        view.setSubmitEnable(false);
        final String phone = view.getUsername();
        final String password = view.getPassword();

        // The call runs on the io scheduler and is delivered on the main thread, because the
        // callbacks touch views and toasts.
        mSignInHuawoSubscriptionHolder.setSubscription(mDefaultApiService.signIn(SignInInfo.create(phone, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<TokenResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SignInHuawoView view = getView();
                        if (view == null) {
                            return;
                        }

                        // Falls back to the generic retry-later message only when
                        // showDefaultNetworkThrowableMessage reports that it showed nothing for
                        // this throwable.
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("登录失败，请稍后再试");
                        }
                        view.setSubmitEnable(true);
                    }

                    @Override
                    public void onNext(ApiResponse<TokenResponse> response) {
                        AvailableUtil.mustAvailable(SignInHuawoPresenter.this);

                        // The whole response is logged as JSON only in debug builds.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext signIn " + SimpleGson.getSimpleGson().toJson(response));
                        }

                        try {
                            // A response that fails validation becomes a SimpleMessageException
                            // carrying the server's err text, or a server-busy message when err is
                            // missing. RxJava's subscribe passes an exception thrown from onNext
                            // to onError, which shows a message and re-enables submit.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {

                            if (response.response != null && !TextUtils.isEmpty(response.response.err)) {
                                throw new SimpleMessageException(response.response.err);
                            }
                            throw new SimpleMessageException("服务器忙");
                        }


                        // Reached only after validation passes, so response.response is used here
                        // without a null check.
                        mSessionManager.signIn(response.response.token, response.response.user);
                        signInSuccess();
                    }
                }));
    }

    /**
     * Re-checks the view because it may have been detached while the request was in flight.
     */
    private void signInSuccess() {
        SignInHuawoView view = getView();
        if (view == null) {
            return;
        }

        view.dispatchSignInSuccess();
    }

}
