/*
 * Runs the sign-in-and-bind flow. It checks the username and password, sends them with the
 * third-party uid and platform to the passport login API, and passes the token and phone number
 * from a successful result to an embedded PassportContinueToHuawoPresenter. The services and the
 * subscription holder are set in onInitBackground, so signIn is reached only through runAfterInit
 * in onSignInClick. The embedded presenter sees the screen only through an adapter view that
 * forwards to getView, so its dispatches return false once no view is attached. close releases the
 * embedded presenter and the pending login before the base close.
 */
package com.milera.huawo.module.signin.passport.signinandbind;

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

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PassportSignInAndBindPresenter extends BasePresenter<PassportSignInAndBindView> {

    private static final String TAG = "PassportSignInAndBindPresenter";

    /**
     * Passed to getSimpleEventTag().mark on each click; signIn runs only when mark returns true
     * for it.
     */
    private final EventTag mEventClick = EventTag.newTag();

    private DefaultApiService mDefaultApiService;
    private ZcoolPassportApiServiceCompile mZcoolPassportApiServiceCompile;
    private SessionManager mSessionManager;

    /**
     * Receives each new login subscription in signIn and is cleared in close.
     */
    private SubscriptionHolder mSignInPassportSubscriptionHolder;

    /**
     * Adapter view: it forwards submit enabling, fix-phone and success navigation to the current
     * view and returns false from a dispatch when no view is attached.
     */
    private PassportContinueToHuawoPresenter mPassportContinueToHuawoPresenter = new PassportContinueToHuawoPresenter(new PassportContinueToHuawoView() {
        @Override
        public void setSubmitEnable(boolean enable) {
            PassportSignInAndBindView view = getView();
            if (view != null) {
                view.setSubmitEnable(enable);
            }
        }

        @Override
        public boolean dispatchFixPhone(String token) {
            PassportSignInAndBindView view = getView();
            if (view == null) {
                return false;
            }
            return view.dispatchFixPhone(token);
        }

        @Override
        public boolean dispatchSignInSuccess() {
            PassportSignInAndBindView view = getView();
            if (view == null) {
                return false;
            }
            return view.dispatchSignInSuccess();
        }
    });

    public PassportSignInAndBindPresenter(PassportSignInAndBindView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        // Fields used by signIn stay null until this initialization has run.
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mZcoolPassportApiServiceCompile = ApiServiceManager.getInstance().getZcoolPassportApiServiceCompile();
        mSessionManager = SessionManager.getInstance();

        mSignInPassportSubscriptionHolder = new SubscriptionHolder();
    }

    public void onSignInClick() {
        // Click work goes through runAfterInit because signIn depends on the fields assigned in
        // onInitBackground.
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PassportSignInAndBindView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mEventClick)) {
                        signIn();
                    }
                }
            }
        });
    }

    private void signIn() {
        PassportSignInAndBindView view = getView();
        if (view == null) {
            return;
        }

        // A failed check shows its toast and returns before submit is disabled, so the button
        // stays usable.
        if (!validate(true)) {
            return;
        }

        // onError re-enables submit; onNext does not, so on success the embedded flow decides when
        // it comes back through the adapter view.
        view.setSubmitEnable(false);

        String thirdUid = view.getThirdUid();
        String thirdPlatform = view.getThirdPlatform();
        String username = view.getUsername();
        String password = view.getPassword();
        // The request runs on the IO scheduler and results come back on the main thread, so the
        // callbacks can touch views directly.
        mSignInPassportSubscriptionHolder.setSubscription(mZcoolPassportApiServiceCompile.login(username, password, thirdUid, thirdPlatform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginResultHelper>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        PassportSignInAndBindView view = getView();
                        if (view == null) {
                            return;
                        }

                        Throwable newThrowable = e;
                        // A 401 is replaced by a message exception carrying the wrong-credentials
                        // text; when showDefaultNetworkThrowableMessage returns false for any
                        // error, the generic try-later toast is shown instead.
                        if (newThrowable instanceof HttpException
                                && ((HttpException) newThrowable).code() == 401) {
                            // 用户名或密码错误
                            newThrowable = new SimpleMessageException("用户名或密码错误");
                        }
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(newThrowable)) {
                            ToastUtil.showMessage("登录失败，请稍后再试");
                        }
                        view.setSubmitEnable(true);
                    }

                    @Override
                    public void onNext(LoginResultHelper loginResultHelper) {
                        // A result with result false is thrown as SimpleMessageException; RxJava's
                        // subscribe wrapper sends an exception thrown from onNext to onError
                        // above, which shows a toast and re-enables submit.
                        AvailableUtil.mustAvailable(PassportSignInAndBindPresenter.this);
                        LoginResult result = LoginResult.create(loginResultHelper);
                        if (result.result) {
                            onPassportLoginSuccess(result);
                        } else {
                            throw new SimpleMessageException(result.msg);
                        }
                    }
                }));
    }

    /**
     * 通行证登录成功，该使用 token 登录华窝并处理相关流程了
     */
    private void onPassportLoginSuccess(LoginResult loginResult) {
        PassportSignInAndBindView view = getView();
        if (view != null) {
            // The view is checked only as a guard; the embedded presenter reaches the screen
            // through its adapter view instead.
            mPassportContinueToHuawoPresenter.signInHuawoWithPassport(loginResult.TOKEN, loginResult.phoneNum);
        }
    }

    /**
     * With showMessage set, only the first failing field is reported: if both are empty, only the
     * account-empty toast appears. Null counts as empty.
     */
    private boolean validate(boolean showMessage) {
        PassportSignInAndBindView view = getView();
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

    @Override
    public void close() throws IOException {
        // The embedded presenter and the pending login are released before the base presenter
        // closes.
        IOUtil.closeQuietly(mPassportContinueToHuawoPresenter);
        mSignInPassportSubscriptionHolder.clear();
        super.close();
    }
}
